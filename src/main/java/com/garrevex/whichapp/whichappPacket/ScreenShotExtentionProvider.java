/*
 * Detects a screenshot element. Parser events are stepped until a screenshot start tag, which sets
 * the extension's whichappok value to a fixed string, or until the document ends or an end tag at
 * or above the starting depth.
 */
package com.garrevex.whichapp.whichappPacket;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScreenShotExtentionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) {
        ScreenshotExtension screenshotExtension = new ScreenshotExtension();
        boolean done = false;
        int initialDepth = parser.getDepth();
        while (!done) {
            int eventType;
            // Parser errors end the loop instead of propagating, so a malformed stream returns an
            // extension without the value set.
            try {
                eventType = parser.getEventType();
            } catch (XmlPullParserException e) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG && "screenshot".equals(parser.getName())) {
                // Only the presence of the tag matters; its attributes and text are not read, and
                // the parser is left on the start tag.
                screenshotExtension.setWhichappok("WHICHAPP:OK");
                done = true;
            } else if (eventType == XmlPullParser.END_DOCUMENT
                    || (eventType == XmlPullParser.END_TAG && parser.getDepth() <= initialDepth)) {
                done = true;
            } else {
                try {
                    parser.next();
                } catch (XmlPullParserException e) {
                    done = true;
                } catch (IOException e) {
                    done = true;
                }
            }
        }
        return screenshotExtension;
    }


}
