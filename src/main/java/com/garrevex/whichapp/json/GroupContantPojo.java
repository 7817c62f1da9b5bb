/*
 * Describes one group member through jabberid, nickname, pincode and isAdmin strings;
 * ContactDataPojo keeps a list of these as its participants.
 */
package com.garrevex.whichapp.json;

public class GroupContantPojo extends Response {

    String jabberid;
    String nickname;
    String pincode;
    /**
     * A String rather than a boolean, so callers must compare its text and handle null.
     */
    String isAdmin;

    public String getIsAdmin() {
        return isAdmin;
    }

    public String getJabberid() {
        return jabberid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPincode() {
        return pincode;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setJabberid(String jabberid) {
        this.jabberid = jabberid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}
