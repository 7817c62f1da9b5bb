/*
 * Carries one text value inside a whichapp "original_message" element: setOriginalMessage stores
 * it, getOriginalMessage returns it and toXML writes it as escaped text.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class OriginalMessageExtension implements PacketExtension {

    private String originalMessage;

    public OriginalMessageExtension() {}

    @Override
    public final String getElementName() {
        return "original_message";
    }

    @Override
    public final String getNamespace() {
        return "whichapp";
    }

    public final String getOriginalMessage() {
        return originalMessage;
    }

    public final void setOriginalMessage(String originalMessage) {
        this.originalMessage = originalMessage;
    }

    @Override
    public final CharSequence toXML() {
        // Escaping the content lets the value contain characters such as < or & without breaking
        // the enclosing stanza.
        return "<original_message xmlns=\"whichapp\">" + StringUtils.escapeForXML(originalMessage) + "</original_message>";
    }
}
