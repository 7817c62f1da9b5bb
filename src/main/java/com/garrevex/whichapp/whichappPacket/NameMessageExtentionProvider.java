/*
 * Parses a name extension by stepping parser events until a name start tag, whose text is stored
 * as the name. It also stops when the document ends or at an end tag at or above the starting
 * depth, leaving no name set.
 */
package com.garrevex.whichapp.whichappPacket;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NameMessageExtentionProvider implements PacketExtensionProvider
{

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        NameExtension nameExtension = new NameExtension();
        boolean done = false;
        int initialDepth = parser.getDepth();

        while (!done)
        {
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG && "name".equals(parser.getName()))
            {
                // Only the first name start tag reached is read; the loop stops there, and parser
                // exceptions propagate through the throws clause.
                nameExtension.setName(parser.nextText());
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
        return nameExtension;
    }
}
