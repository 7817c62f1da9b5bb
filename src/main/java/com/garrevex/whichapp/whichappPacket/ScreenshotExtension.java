/*
 * Writes a whichapp "screenshot" element whose text is WHICHAPP:OK by default, or the string last
 * passed to setWhichappok.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class ScreenshotExtension implements PacketExtension {

    /**
     * The field starts with this value, so an extension created without calling the setter still
     * serializes with non-empty content.
     */
    private String okMessage = "WHICHAPP:OK";

    public ScreenshotExtension() {}

    @Override
    public final String getElementName() {
        return "screenshot";
    }

    @Override
    public final String getNamespace() {
        return "whichapp";
    }

    public final void setWhichappok(String okMessage) {
        this.okMessage = okMessage;
    }

    /**
     * Written in the whichapp namespace, under which ScreenShotExtentionProvider is registered.
     */
    @Override
    public final CharSequence toXML() {
        return "<screenshot xmlns=\"whichapp\">" + StringUtils.escapeForXML(okMessage) + "</screenshot>";
    }

}
