/*
 * Wraps a name string, set through setName, as the escaped text of a whichapp "name" element
 * attached to an outgoing packet.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class NameExtension implements PacketExtension {

    /**
     * Has no getter; only toXML reads the value.
     */
    private String name;

    public NameExtension() {}

    @Override
    public final String getElementName() {
        return "name";
    }

    @Override
    public final String getNamespace() {
        return "whichapp";
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final CharSequence toXML() {
        return "<name xmlns=\"whichapp\">" + StringUtils.escapeForXML(name) + "</name>";
    }

}
