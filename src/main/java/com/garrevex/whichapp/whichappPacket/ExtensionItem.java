/*
 * Holds one name and body pair for CommandExtension, which reads these getters when writing each
 * item child; the namespace is fixed at construction and has no setter.
 */
package com.garrevex.whichapp.whichappPacket;

public final class ExtensionItem {

    private String nameSpace;
    private String name;
    private String body;

    /**
     * Because of this assignment, every item serializes under the whichapp namespace.
     */
    public ExtensionItem() {
        nameSpace = "whichapp";
    }

    public final String getBody() {
        return body;
    }

    public final String getName() {
        return name;
    }

    public final String getNameSpace() {
        return nameSpace;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return "Item{" +
                "nameSpace='" + nameSpace + '\'' +
                ", name='" + name + '\'' +
                ", body='" + body + '\'' +
                '}';
    }

}
