/*
 * Wraps a single jabberid string for one group entry, with no other logic.
 */
package com.garrevex.whichapp.json;

public class GroupJsnElementPojo {

    String jabberid;

    public String getJabberid() {
        return jabberid;
    }

    public void setJabberid(String jabberid) {
        this.jabberid = jabberid;
    }
}
