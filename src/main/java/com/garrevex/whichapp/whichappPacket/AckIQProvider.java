/*
 * Reads an ack IQ by stepping through parser events until an ack start tag, whose text becomes the
 * ack message. It stops without a message at the end of the document or at an end tag no deeper
 * than the starting depth.
 */
package com.garrevex.whichapp.whichappPacket;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AckIQProvider implements IQProvider {
    public AckIQProvider()
    {
    }

    public IQ parseIQ(XmlPullParser parser)
            throws IOException, XmlPullParserException
    {
        AckIQ ackIQ = new AckIQ();
        boolean done = false;
        // Example: starting at depth 2, a closing tag at depth 2 or less ends the search, so ack
        // tags outside the starting element are not read.
        int initialDepth = parser.getDepth();

        while (!done)
        {
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG && "ack".equals(parser.getName()))
            {
                // nextText leaves the parser on the ack end tag and throws if ack holds child
                // elements.
                ackIQ.setAckMessage(parser.nextText());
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
        return ackIQ;
    }
}
