/*
 * Carries the fields of one notification: action and prior as ints, ghost as a boolean, and
 * message, sender and title as strings, with accessors only.
 */
package com.garrevex.whichapp.json;

public class NotificationMessageJsn extends Response{

    /**
     * If Gson fills this object and a key is missing, action and prior stay 0 and ghost stays
     * false, so an absent value cannot be told from an explicit zero or false.
     */
    int action;
    boolean ghost;
    String message;
    int prior;
    String sender;
    String title;

    public int getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public int getPrior() {
        return prior;
    }

    public String getSender() {
        return sender;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGhost() {
        return ghost;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setGhost(boolean ghost) {
        this.ghost = ghost;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPrior(int prior) {
        this.prior = prior;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
