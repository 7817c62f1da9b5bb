/*
 * Wraps one text value, set through setLocked, as a whichapp "blocked" element for Smack to append
 * to an outgoing packet.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class BlockedExtension implements PacketExtension {

    private String locked;

    public BlockedExtension() {}

    @Override
    public final String getElementName() {
        return "blocked";
    }

    @Override
    public final String getNamespace() {
        return "whichapp";
    }

    public final void setLocked(String locked) {
        this.locked = locked;
    }

    @Override
    public final CharSequence toXML() {
        // The element and namespace written here must match getElementName and getNamespace, and
        // the value becomes the element's escaped text content.
        return "<blocked xmlns=\"whichapp\">" + StringUtils.escapeForXML(locked) + "</blocked>";
    }

}
