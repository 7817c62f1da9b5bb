/*
 * Reply carrying the account's jid and nickname alongside the code inherited from Response.
 */
package com.garrevex.whichapp.json;

public class RegTwo extends Response {

    String jid;
    String nickname;

    public String getJid() {
        return jid;
    }

    public String getNickname() {
        return nickname;
    }
}
