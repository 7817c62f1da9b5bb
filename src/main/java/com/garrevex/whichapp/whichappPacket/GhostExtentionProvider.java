/*
 * Parses a ghost extension by stepping parser events until a ghost start tag, whose lifeInSeconds
 * attribute is stored as the raw string. It also stops when the document ends or at an end tag at
 * or above the starting depth.
 */
package com.garrevex.whichapp.whichappPacket;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GhostExtentionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) {
        GhostExtension ghostExtension = new GhostExtension();
        boolean done = false;
        int initialDepth = parser.getDepth();
        while (!done) {
            int eventType;
            // Any XmlPullParserException or IOException ends the loop instead of propagating,
            // which is why the method declares no checked exceptions.
            try {
                eventType = parser.getEventType();
            } catch (XmlPullParserException e) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG && "ghost".equals(parser.getName())) {
                // Example: <ghost lifeInSeconds="30"/> stores "30" unparsed; without the attribute
                // the stored value is null.
                String lifeInSeconds = parser.getAttributeValue(null, "lifeInSeconds");
                ghostExtension.setLifeInSeconds(lifeInSeconds);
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
        return ghostExtension;
    }


}
