/*
 * Parses a command extension by walking parser events and logging each one. A command start tag
 * supplies the action attribute, and each item start tag adds its name attribute with the text
 * right after it. The method returns at the command end tag.
 */
package com.garrevex.whichapp.whichappPacket;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.garrevex.whichapp.util.AppLogger;

public class CommandProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
        CommandExtension commandExtension = new CommandExtension();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
                AppLogger.logD("CommandProvider", "Start document", CommandProvider.class);
            } else if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                AppLogger.logD("CommandProvider", "Start tag "+name, CommandProvider.class);
                // Example: <command action="a"><item name="k">v</item></command> gives command
                // value "a" and one item k to v, and returns on the closing command tag.
                if (name.equals("command")) {
                    commandExtension.setCommandValue(parser.getAttributeValue(null, "action"));
                }
                if (name.equals("item")) {
                    String key = parser.getAttributeValue(null, "name");
                    // Steps onto the item's first content event; together with the next() at the
                    // loop's end this skips that text event, so the next event seen is the item
                    // end tag.
                    parser.next();
                    String value = parser.getText();
                    commandExtension.addItem(key, value);

                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String name = parser.getName();
                AppLogger.logD("CommandProvider", "End tag "+name, CommandProvider.class);
                if (name.equals("command")) {
                    return commandExtension;
                }
            } else if (eventType == XmlPullParser.TEXT) {
                AppLogger.logD("CommandProvider", "Text "+parser.getText(), CommandProvider.class);
            }
            eventType = parser.next();
        }
        // Reached only if no command end tag comes before the end of the document, so the parse
        // can run past the element it started in.
        return commandExtension;
    }

}
