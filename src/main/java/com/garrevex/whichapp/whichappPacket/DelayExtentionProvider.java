/*
 * Parses a delay extension, taking its from and stamp attributes from the delay start tag. Parser
 * events are stepped until that tag, the end of the document, or an end tag at or above the
 * starting depth.
 */
package com.garrevex.whichapp.whichappPacket;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DelayExtentionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) {
        DelayExtension delayExtension = new DelayExtension();
        boolean done = false;
        int initialDepth = parser.getDepth();
        while (!done) {
            int eventType;
            // Parser errors are swallowed rather than thrown: a failing getEventType or next ends
            // the loop, and the extension is returned with whatever was set, possibly nothing.
            try {
                eventType = parser.getEventType();
            } catch (XmlPullParserException e) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG && "delay".equals(parser.getName())) {
                // getAttributeValue returns null for a missing attribute, so either field may be
                // null; the parser stays on the delay start tag.
                String from = parser.getAttributeValue(null, "from");
                String stamp = parser.getAttributeValue(null, "stamp");
                delayExtension.setFrom(from);
                delayExtension.setStamp(stamp);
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
        return delayExtension;
    }


}
