/*
 * Holds a stored picture as a raw byte array under an optional Long id; User points to it through
 * its picture field and loads it in getProfilePicture.
 */
package com.garrevex.whichapp.dao;

public class ProfilePicture {

    private Long id;
    private byte[] picture;

    public ProfilePicture() {
    }

    public ProfilePicture(Long id, byte[] picture) {
        this.id = id;
        this.picture = picture;
    }

    public Long getId() {
        return id;
    }

    public byte[] getPicture() {
        return picture;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPicture(byte[] picture) {
        this.picture = picture;
    }

}
