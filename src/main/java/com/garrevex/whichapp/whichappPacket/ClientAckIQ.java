/*
 * Serializes an acknowledgement IQ by hand: toXML writes the iq envelope from the packet's own
 * type, id and addressing, then one whichappClientAck child holding the text given to
 * setAckMessage.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class ClientAckIQ extends IQ {

    private String ackMessage;

    /**
     * Returns null because toXML below builds the whole stanza itself and never calls this method.
     */
    @Override
    public String getChildElementXML() {
        return null;
    }

    public void setAckMessage(String ackMessage) {
        this.ackMessage = ackMessage;
    }

    @Override
    public String toXML() {
        // Create a StringBuilder where we can easily build our xml packet
        StringBuilder buf = new StringBuilder();

        buf.append("<iq ");

        // Add the attributes of the iq element
        buf.append("type=\"").append(getType() + "\" ");
        // Each optional attribute is written only when it is set, so an IQ with no id or addresses
        // still gets a well-formed start tag.
        if (getPacketID() != null) {
            buf.append("id=\"").append(StringUtils.escapeForXML(getPacketID())).append("\" ");
        }
        if (getTo() != null) {
            buf.append("to=\"").append(StringUtils.escapeForXML(getTo())).append("\" ");
        }
        if (getFrom() != null) {
            buf.append("from=\"").append(StringUtils.escapeForXML(getFrom())).append("\" ");
        }
        buf.append(">");

        buf.append("<x xmlns=\"whichappClientAck\">").append(StringUtils.escapeForXML(ackMessage)).append("</x>");
        buf.append("</iq>");
        return buf.toString();
    }

}
