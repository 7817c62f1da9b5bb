/*
 * Puts a locale string into a whichapp "msglocale" element as escaped text content; setLocale
 * stores it and getLocale reads it back.
 */
package com.garrevex.whichapp.whichappPacket;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class LocaleExtension implements PacketExtension {

    private String locale;

    public LocaleExtension() {}

    @Override
    public final String getElementName() {
        return "msglocale";
    }

    public final String getLocale() {
        return locale;
    }

    @Override
    public final String getNamespace() {
        return "whichapp";
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public final CharSequence toXML() {
        // The tag name written here must stay equal to getElementName, which returns msglocale
        // rather than locale.
        return "<msglocale xmlns=\"whichapp\">" + StringUtils.escapeForXML(locale) + "</msglocale>";
    }

}
