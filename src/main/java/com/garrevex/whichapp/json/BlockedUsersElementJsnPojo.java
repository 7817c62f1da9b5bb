/*
 * Holds one blocked user's jabberid and nickname as plain strings; it extends Response and adds
 * nothing beyond getters and setters.
 */
package com.garrevex.whichapp.json;

public class BlockedUsersElementJsnPojo extends Response {


    String jabberid;
    String nickname;

    public String getJabberid() {
        return jabberid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setJabberid(String jabberid) {
        this.jabberid = jabberid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
