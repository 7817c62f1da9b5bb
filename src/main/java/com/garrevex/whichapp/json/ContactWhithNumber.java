/*
 * Plain holder for a jid, a nickame and a tel string; unlike most classes in this package it does
 * not extend Response and has no logic.
 */
package com.garrevex.whichapp.json;

public class ContactWhithNumber {

    String jid;
    String nickame;
    String tel;

    public String getJid() {
        return jid;
    }

    public String getNickame() {
        return nickame;
    }

    public String getTel() {
        return tel;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setNickame(String nickame) {
        this.nickame = nickame;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
