/*
 * Builds a message delivery receipt in the urn:xmpp:receipts namespace whose id attribute names
 * the message being acknowledged.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class ReceivedExtension implements PacketExtension {

    /**
     * Only the constructor sets this, since the class has no setter, so each instance refers to
     * exactly one id.
     */
    private final String receivedId;

    public ReceivedExtension(String receivedId) {
        this.receivedId = receivedId;
    }

    @Override
    public final String getElementName() {
        return "received";
    }

    @Override
    public final String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public final CharSequence toXML() {
        return "<received xmlns='urn:xmpp:receipts' id='" + StringUtils.escapeForXML(receivedId) + "'/>";
    }

}
