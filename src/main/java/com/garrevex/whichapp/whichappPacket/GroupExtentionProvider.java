/*
 * Reads a sender element into a SenderExtension. Parser events are stepped until a sender start
 * tag, whose text becomes the jid, or until the document ends or an end tag at or above the
 * starting depth closes the search.
 */
package com.garrevex.whichapp.whichappPacket;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroupExtentionProvider implements PacketExtensionProvider
{

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        SenderExtension senderExtension = new SenderExtension();
        boolean done = false;
        int initialDepth = parser.getDepth();

        while (!done)
        {
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG && "sender".equals(parser.getName()))
            {
                // Example: <sender>a@b</sender> sets jid "a@b" and leaves the parser on the sender
                // end tag; nextText throws if sender has child elements.
                senderExtension.setJid(parser.nextText());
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
        return senderExtension;
    }
}
