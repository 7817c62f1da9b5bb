/*
 * Names a room as the escaped text of a whichapp "whichappleaveroom" element; the room JID is set
 * with setRoomJid before toXML writes it.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class LeaveRoomExtension implements PacketExtension {
    /**
     * No constructor sets this, so it stays null until setRoomJid is called.
     */
    private String roomJid;

    @Override
    public final String getElementName() {
        return "whichappleaveroom";
    }

    @Override
    public final String getNamespace() {
        return "whichapp";
    }

    public final String getRoomJid() {
        return roomJid;
    }

    public final void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    @Override
    public final CharSequence toXML() {
        return "<whichappleaveroom xmlns=\"whichapp\">" + StringUtils.escapeForXML(roomJid) + "</whichappleaveroom>";
    }

}
