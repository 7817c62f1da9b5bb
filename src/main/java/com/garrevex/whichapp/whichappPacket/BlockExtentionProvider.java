/*
 * Parses a blocked extension. Parser events are stepped until a blocked start tag, whose text is
 * stored with setLocked, or until the document ends or an end tag closes the starting depth, which
 * leaves the value unset.
 */
package com.garrevex.whichapp.whichappPacket;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BlockExtentionProvider implements PacketExtensionProvider
{

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        BlockedExtension blockExtension = new BlockedExtension();
        boolean done = false;
        // Example: entered at depth 3, an end tag at depth 3 or shallower stops the loop, so
        // nothing past the enclosing element is read.
        int initialDepth = parser.getDepth();

        while (!done)
        {
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG && "blocked".equals(parser.getName()))
            {
                // nextText moves the parser onto the blocked end tag, where it stays when the
                // extension is returned.
                blockExtension.setLocked(parser.nextText());
                done = true;
            }
            else if (eventType == XmlPullParser.END_DOCUMENT
                    || (eventType == XmlPullParser.END_TAG && parser.getDepth() <= initialDepth))
            {
                done = true;
            }
            else
            {
                parser.next();
            }
        }
        return blockExtension;
    }
}
