/*
 * Carries a command name plus a list of named text items as a whichapp "command" element. Callers
 * set the action with setCommandValue and append items with addItem. toXML then writes the action
 * as an attribute and each item, in insertion order, as an item child.
 */
package com.garrevex.whichapp.whichappPacket;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class CommandExtension implements PacketExtension {

    private String commandValue;
    private ArrayList<ExtensionItem> items;

    public CommandExtension() {
        items = new ArrayList<>();
    }

    public final void addItem(String name, String body) {
        ExtensionItem item = new ExtensionItem();
        item.setName(name);
        item.setBody(body);
        items.add(item);
    }

    public final String getCommandValue() {
        return this.commandValue;
    }

    @Override
    public final String getElementName() {
        return "command";
    }

    /**
     * Returns the live list, so changes made through it show up in later toXML output.
     */
    public final ArrayList<ExtensionItem> getItems() {
        return items;
    }

    @Override
    public final String getNamespace() {
        return "whichapp";
    }

    public final void setCommandValue(String commandValue) {
        this.commandValue = commandValue;
    }

    @Override
    public final String toString() {
        return "CommandExtention{" +
                "commandValue='" + commandValue + '\'' +
                ", items=" + items +
                '}';
    }

    @Override
    public final CharSequence toXML() {
        StringBuilder xml = new StringBuilder();
        // For example, action "join" with one item named "room" and body "abc" gives <command
        // xmlns="whichapp" action="join" ><item xmlns="whichapp" name="room"
        // >abc</item></command>.
        xml.append("<command xmlns=\"whichapp\" action=\"" + StringUtils.escapeForXML(commandValue) + "\" >");
        for(ExtensionItem item: items) {
            xml.append("<item xmlns=\"" + StringUtils.escapeForXML(item.getNameSpace()) + "\" name=\"" + StringUtils.escapeForXML(item.getName()) + "\" >" + StringUtils.escapeForXML(item.getBody()) + "</item>");
        }
        xml.append("</command>");
        return xml.toString();
    }

}
