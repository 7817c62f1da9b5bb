/*
 * Attaches a lifetime to a packet as an empty whichapp "ghost" element whose lifeInSeconds
 * attribute carries the string set through setLifeInSeconds.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class GhostExtension implements PacketExtension {

    private String lifeInSeconds;

    public GhostExtension() {}

    @Override
    public final String getElementName() {
        return "ghost";
    }

    public final String getLifeInSeconds() {
        return lifeInSeconds;
    }

    @Override
    public final String getNamespace() {
        return "whichapp";
    }

    public final void setLifeInSeconds(String lifeInSeconds) {
        this.lifeInSeconds = lifeInSeconds;
    }

    @Override
    public final CharSequence toXML() {
        // The lifetime is kept as a string and written unchanged apart from escaping, so nothing
        // here checks that it is a number.
        return "<ghost xmlns='whichapp' lifeInSeconds='" + StringUtils.escapeForXML(lifeInSeconds) + "'/>";
    }
}
