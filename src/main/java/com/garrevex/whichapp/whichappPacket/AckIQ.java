/*
 * Custom IQ that writes its own stanza. The iq element carries its type, plus the packet id and
 * escaped recipient when set, and wraps an ack element in the whichapp namespace whose text is the
 * escaped ack message; no from attribute is written.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class AckIQ extends IQ
{
    private String ackMessage;

    public String getAckMessage()
    {
        return ackMessage;
    }

    public void setAckMessage(String ackMessage)
    {
        this.ackMessage = ackMessage;
    }

    @Override
    public String getChildElementXML()
    {
        // the child element is written by toXML()
        return null;
    }

    @Override
    public String toXML()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("<iq ");

        // Unlike the recipient, the type and packet id are written without XML escaping.
        sb.append("type=\"" + getType() + "\" ");

        if (getPacketID() != null)
        {
            sb.append("id=\"" + getPacketID() + "\" ");
        }

        if (getTo() != null)
        {
            sb.append("to=\"").append(StringUtils.escapeForXML(getTo())).append("\" ");
        }

        sb.append(">");

        sb.append("<ack xmlns=\"whichapp\">")
                .append(StringUtils.escapeForXML(ackMessage))
                .append("</ack>");

        sb.append("</iq>");

        return sb.toString();
    }
}
