package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Screenshot element whose text defaults to "WHICHAPP:OK" until setWhichappok replaces it.
 */
public final class ScreenshotExtension implements PacketExtension {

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
     * No xmlns is written, so the element takes the enclosing default namespace.
     */
    @Override
    public final CharSequence toXML() {
        return "<screenshot>" + StringUtils.escapeForXML(okMessage) + "</screenshot>";
    }

}
