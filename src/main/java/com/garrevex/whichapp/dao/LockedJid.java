/*
 * Holds one row of the LOCKED_JID table as three nullable fields. LockedJidDao builds it with the
 * three-argument constructor when reading, and reads it through the getters when binding.
 */
package com.garrevex.whichapp.dao;

/**
 * Entity mapped to table "LOCKED_JID".
 */
public class LockedJid {

    private Long id;
    private String jid;
    private String nickName;

    /**
     * Leaves every field null, including id, which stays null until LockedJidDao writes the new
     * row id back after an insert.
     */
    public LockedJid() {
    }

    public LockedJid(Long id, String jid, String nickName) {
        this.id = id;
        this.jid = jid;
        this.nickName = nickName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

}
