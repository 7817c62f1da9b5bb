/*
 * Holds a user's profile data in plain fields and resolves a to-one link to a ProfilePicture
 * through a DaoSession. The picture field stores the key of the linked ProfilePicture.
 * getProfilePicture compares that key with cachedPictureId and loads through ProfilePictureDao
 * only when the key has changed since the last load. __setDaoSession must be called before that
 * lookup, or the lookup throws a DaoException.
 */
package com.garrevex.whichapp.dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class User {

    private Long id;
    private String userid;
    private String jid;
    private String nickname;
    private String name;
    private String surname;
    private byte[] userImage;
    private String pin;
    private String pinId;
    private String number;
    private String resource;
    private String sex;
    private String statusText;
    private Date birthday;
    private String city;
    private String pictureLink;
    private String base64PictureString;
    /**
     * Key of the linked ProfilePicture; changing it makes the next getProfilePicture call reload.
     */
    private Long picture;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Result of the last load, valid while cachedPictureId equals picture.
     */
    private ProfilePicture profilePicture;
    /**
     * Key that the cached profilePicture was loaded for; null means nothing has been loaded yet.
     */
    private Long cachedPictureId;


    public User() {
    }

    /**
     * Does not set daoSession, so an object built here cannot resolve its picture until
     * __setDaoSession is called.
     */
    public User(Long id, String userid, String jid, String nickname, String name, String surname, byte[] userImage, String pin, String pinId, String number, String resource, String sex, String statusText, Date birthday, String city, String pictureLink, String base64PictureString, Long picture) {
        this.id = id;
        this.userid = userid;
        this.jid = jid;
        this.nickname = nickname;
        this.name = name;
        this.surname = surname;
        this.userImage = userImage;
        this.pin = pin;
        this.pinId = pinId;
        this.number = number;
        this.resource = resource;
        this.sex = sex;
        this.statusText = statusText;
        this.birthday = birthday;
        this.city = city;
        this.pictureLink = pictureLink;
        this.base64PictureString = base64PictureString;
        this.picture = picture;
    }

    /**
     * Attaches the session that getProfilePicture uses to reach ProfilePictureDao.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getBase64PictureString() {
        return base64PictureString;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public Long getId() {
        return id;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNumber() {
        return number;
    }

    public Long getPicture() {
        return picture;
    }

    public String getPictureLink() {
        return pictureLink;
    }

    public String getPin() {
        return pin;
    }

    public String getPinId() {
        return pinId;
    }

    /** To-one relationship, resolved on first access. */
    public ProfilePicture getProfilePicture() {
        Long __key = this.picture;
        // Reloads when nothing is cached yet or when picture no longer equals the cached key; for
        // example, a cached 5 with picture set to 7 triggers a load of 7. If picture is null,
        // cachedPictureId stays null after the load, so every call goes through the load path
        // again.
        if (cachedPictureId == null || !cachedPictureId .equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProfilePictureDao targetDao = daoSession.getProfilePictureDao();
            // The load runs outside the lock, and only the update of the cached pair is
            // synchronized so that both fields change together.
            ProfilePicture profilePictureNew = targetDao.load(__key);
            synchronized (this) {
                profilePicture = profilePictureNew;
            	cachedPictureId = __key;
            }
        }
        return profilePicture;
    }

    public String getResource() {
        return resource;
    }

    public String getSex() {
        return sex;
    }

    public String getStatus_text() {
        return statusText;
    }

    public String getSurname() {
        return surname;
    }

    public byte[] getUserImage() {
        return userImage;
    }

    public String getUserid() {
        return userid;
    }

    public void setBase64PictureString(String base64PictureString) {
        this.base64PictureString = base64PictureString;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPicture(Long picture) {
        this.picture = picture;
    }

    public void setPictureLink(String pictureLink) {
        this.pictureLink = pictureLink;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPinId(String pinId) {
        this.pinId = pinId;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStatus_text(String status_text) {
        this.statusText = status_text;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUserImage(byte[] userImage) {
        this.userImage = userImage;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
