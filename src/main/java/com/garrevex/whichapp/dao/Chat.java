/*
 * Chat row model for the CHAT table: its plain nullable fields match the table's columns, so a SQL
 * NULL stays null here. It also resolves two relations on demand, the list of Message rows for
 * this chat and one ProfilePicture. Both go through a DaoSession that ChatDao attaches, and an
 * entity without a session throws DaoException when either relation is read.
 */
package com.garrevex.whichapp.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class Chat {

    private String jidTo;
    private Boolean isGroupChat;
    private String chatName;
    private Boolean banned;
    private String img_110;
    private String img_200;
    private String img_original;
    private String admin;
    private String hashImage;
    private Integer toReadMessages;
    private String lastMessagePacketId;
    /**
     * Primary key. It is null until the row is inserted, when ChatDao.updateKeyAfterInsert sets
     * it.
     */
    private Long id;
    private Long createdTimeStamp;
    /**
     * Id of the ProfilePicture row. getProfilePicture loads the picture by this value.
     */
    private Long picture;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;
    /**
     * Once set, getMessageList keeps returning this same list, so messages written to the database
     * later do not show up in it.
     */
    private List<Message> messageList;
    private ProfilePicture profilePicture;
    /**
     * Key the cached profilePicture was loaded for. It is compared with picture to tell whether
     * the cache is still current.
     */
    private Long profilePictureId;

    public Chat() {
    }

    /**
     * Parameter order differs from field declaration order and follows the CHAT column order that
     * ChatDao.readEntity passes in.
     */
    public Chat(Long id, String jidTo, Long createdTimeStamp, String lastMessagePacketId, Boolean isGroupChat, Integer toReadMessages, String chatName, String admin, String hashImage, Boolean banned, String img_110, String img_200, String img_original, Long picture) {
        this.id = id;
        this.jidTo = jidTo;
        this.createdTimeStamp = createdTimeStamp;
        this.lastMessagePacketId = lastMessagePacketId;
        this.isGroupChat = isGroupChat;
        this.toReadMessages = toReadMessages;
        this.chatName = chatName;
        this.admin = admin;
        this.hashImage = hashImage;
        this.banned = banned;
        this.img_110 = img_110;
        this.img_200 = img_200;
        this.img_original = img_original;
        this.picture = picture;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public Boolean getBanned() {
        return banned;
    }

    public void setBanned(Boolean banned) {
        this.banned = banned;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public Long getCreatedTimeStamp() {
        return createdTimeStamp;
    }

    public void setCreatedTimeStamp(Long createdTimeStamp) {
        this.createdTimeStamp = createdTimeStamp;
    }

    public String getHashImage() {
        return hashImage;
    }

    public void setHashImage(String hashImage) {
        this.hashImage = hashImage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImg_110() {
        return img_110;
    }

    public void setImg_110(String img_110) {
        this.img_110 = img_110;
    }

    public String getImg_200() {
        return img_200;
    }

    public void setImg_200(String img_200) {
        this.img_200 = img_200;
    }

    public String getImg_original() {
        return img_original;
    }

    public void setImg_original(String img_original) {
        this.img_original = img_original;
    }

    public Boolean getIsGroupChat() {
        return isGroupChat;
    }

    public void setIsGroupChat(Boolean isGroupChat) {
        this.isGroupChat = isGroupChat;
    }

    public String getJidTo() {
        return jidTo;
    }

    public void setJidTo(String jidTo) {
        this.jidTo = jidTo;
    }

    public String getLastMessagePacketId() {
        return lastMessagePacketId;
    }

    public void setLastMessagePacketId(String lastMessagePacketId) {
        this.lastMessagePacketId = lastMessagePacketId;
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Message> getMessageList() {
        // Checks without a lock, runs the query outside the lock, then checks again inside it. Two
        // threads racing on first access therefore end up sharing one list, and the other query
        // result is discarded.
        if (messageList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageDao targetDao = daoSession.getMessageDao();
            // Loads the messages linked to this chat's id.
            List<Message> messageListNew = targetDao._queryChat_MessageList(id);
            synchronized (this) {
                if (messageList == null) {
                    messageList = messageListNew;
                }
            }
        }
        return messageList;
    }

    public Long getPicture() {
        return picture;
    }

    public void setPicture(Long picture) {
        this.picture = picture;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ProfilePicture getProfilePicture() {
        Long __key = this.picture;
        // Reloads when nothing is cached yet or picture has changed since the last load. For
        // example, after picture goes from 5 to 7, profilePictureId 5 no longer equals 7, so row 7
        // is loaded. While picture is null, profilePictureId also stays null, so every call takes
        // this branch.
        if (profilePictureId == null || !profilePictureId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProfilePictureDao targetDao = daoSession.getProfilePictureDao();
            ProfilePicture profilePictureNew = targetDao.load(__key);
            synchronized (this) {
                profilePicture = profilePictureNew;
                profilePictureId = __key;
            }
        }
        return profilePicture;
    }

    public void setProfilePicture(ProfilePicture profilePicture) {
        synchronized (this) {
            this.profilePicture = profilePicture;
            // Keeps the picture key and the cache key in step, so the next getProfilePicture
            // returns this object without a query. Passing null clears both.
            picture = profilePicture == null ? null : profilePicture.getId();
            profilePictureId = picture;
        }
    }

    public Integer getToReadMessages() {
        return toReadMessages;
    }

    public void setToReadMessages(Integer toReadMessages) {
        this.toReadMessages = toReadMessages;
    }

}
