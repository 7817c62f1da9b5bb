/*
 * Describes a delayed-delivery element in the urn:xmpp:delay namespace, writing the sender and
 * timestamp set through setFrom and setStamp as attributes of an empty delay tag.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class DelayExtension implements PacketExtension {

    private String from;
    private String stamp;

    public DelayExtension() {}

    @Override
    public final String getElementName() {
        return "delay";
    }

    @Override
    public final String getNamespace() {
        return "urn:xmpp:delay";
    }

    /**
     * Only the stamp can be read back; the from value is read only by toXML.
     */
    public final String getStamp() {
        return stamp;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setStamp(String stamp) {
        this.stamp = stamp;
    }

    @Override
    public final CharSequence toXML() {
        return "<delay xmlns=\"urn:xmpp:delay\" from=\"" +  StringUtils.escapeForXML(from) + "\" stamp=\"" + StringUtils.escapeForXML(stamp) + "\"/>";
    }

}
