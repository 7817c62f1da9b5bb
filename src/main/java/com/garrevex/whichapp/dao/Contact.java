/*
 * Contact record: name, nickname, birthday, city, status text, category, sex, number, pin,
 * photo-like count and two foreign-key style Long fields. Only picture is resolved into an object,
 * a ProfilePicture loaded through the DaoSession set by __setDaoSession. Reading it on an entity
 * without a session throws DaoException. location stays a plain value here.
 */
package com.garrevex.whichapp.dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class Contact {

    private String jid;
    private String firstName;
    private String lastName;
    private String nickName;
    private Date birthday;
    private String city;
    private String status_text;
    private Integer category;
    private String sex;
    /**
     * Primary key. It is null until the contact has been stored.
     */
    private Long id;
    /**
     * Id of the ProfilePicture row that getProfilePicture loads.
     */
    private Long picture;
    /**
     * Plain numeric value. This class resolves no object for it.
     */
    private Long location;
    private String number;
    private String pin;
    private Integer photoLike;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;
    private ProfilePicture profilePicture;
    /**
     * Key the cached profilePicture belongs to. getProfilePicture compares it with picture to
     * decide whether to reload.
     */
    private Long profilePictureId;

    public Contact() {
    }

    /**
     * Parameters are positional and do not follow field declaration order. For example, photoLike
     * comes right after category and before sex, so callers must keep exactly this order.
     */
    public Contact(Long id, String jid, String firstName, String lastName, String nickName, Date birthday, Integer category, Integer photoLike, String sex, String number, String status_text, String pin, String city, Long picture, Long location) {
        this.id = id;
        this.jid = jid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nickName = nickName;
        this.birthday = birthday;
        this.category = category;
        this.photoLike = photoLike;
        this.sex = sex;
        this.number = number;
        this.status_text = status_text;
        this.pin = pin;
        this.city = city;
        this.picture = picture;
        this.location = location;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Without this session, getProfilePicture throws DaoException instead of querying.
        this.daoSession = daoSession;
    }

    public Date getBirthday() {
        return birthday;
    }

    /**
     * Stores the given Date reference as is.
     */
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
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

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Long getLocation() {
        return location;
    }

    public void setLocation(Long location) {
        this.location = location;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Integer getPhotoLike() {
        return photoLike;
    }

    public void setPhotoLike(Integer photoLike) {
        this.photoLike = photoLike;
    }

    public Long getPicture() {
        return picture;
    }

    public void setPicture(Long picture) {
        this.picture = picture;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ProfilePicture getProfilePicture() {
        Long __key = this.picture;
        // Queries only when nothing is cached or picture has changed since the last load. For
        // example, changing picture from 3 to 9 makes the next call load row 9. While picture is
        // null, the cache key also stays null, so every call takes this branch.
        if (profilePictureId == null || !profilePictureId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProfilePictureDao targetDao = daoSession.getProfilePictureDao();
            ProfilePicture profilePictureNew = targetDao.load(__key);
            // Sets the object and its key together under the lock, so another thread reading
            // through this method sees a pair that belongs together.
            synchronized (this) {
                profilePicture = profilePictureNew;
                profilePictureId = __key;
            }
        }
        return profilePicture;
    }

    /**
     * Sets the object, picture and the cache key together, so the next getProfilePicture call
     * returns this object without a query. Passing null clears all three.
     */
    public void setProfilePicture(ProfilePicture profilePicture) {
        synchronized (this) {
            this.profilePicture = profilePicture;
            // picture takes the given picture's id, so a ProfilePicture that has not been stored
            // yet, with a null id, leaves picture null.
            picture = profilePicture == null ? null : profilePicture.getId();
            profilePictureId = picture;
        }
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

}
