/*
 * Names a sender JID as the escaped text of a whichapp "sender" element; setJid stores it, getJid
 * returns it and toXML writes it.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class SenderExtension implements PacketExtension {

    private String jid;

    public SenderExtension() {}

    @Override
    public final String getElementName() {
        return "sender";
    }

    public final String getJid() {
        return jid;
    }

    @Override
    public final String getNamespace() {
        return "whichapp";
    }

    public final void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * Builds a new string on every call, so a later setJid call changes the next serialization.
     */
    @Override
    public final CharSequence toXML() {
        return "<sender xmlns=\"whichapp\">" + StringUtils.escapeForXML(jid) + "</sender>";
    }

}
