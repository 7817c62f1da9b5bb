/*
 * Custom IQ whose stanza is always written with type set and any recipient and sender escaped. The
 * stanza holds a whichapp-namespaced x element containing the removeCommand string.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class RemoveIQ extends IQ
{
    /**
     * No setter exists, so every RemoveIQ sends this same command text, and it is written
     * unescaped.
     */
    private String removeCommand = "RIMUOVI";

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

        // The type is fixed here, so a type set on the object through IQ does not reach the
        // output.
        sb.append("type=\"" + IQ.Type.SET + "\" ");

        if (getPacketID() != null)
        {
            sb.append("id=\"" + getPacketID() + "\" ");
        }

        if (getTo() != null)
        {
            sb.append("to=\"").append(StringUtils.escapeForXML(getTo())).append("\" ");
        }

        if (getFrom() != null)
        {
            sb.append("from=\"").append(StringUtils.escapeForXML(getFrom())).append("\" ");
        }

        sb.append(">");

        sb.append("<x xmlns=\"whichapp\">")
                .append(removeCommand)
                .append("</x>");

        sb.append("</iq>");

        return sb.toString();
    }
}
