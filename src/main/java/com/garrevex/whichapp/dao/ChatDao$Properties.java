package com.garrevex.whichapp.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity Chat.
 */
public class ChatDao$Properties {
    /**
     * Each ordinal must equal the column's position in ChatDao.createTable and readEntity. Each
     * property name must match the Chat field and each column name the SQL column. Id is the only
     * primary key and maps to the "_id" column.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property JidTo = new Property(1, String.class, "jidTo", false, "JID_TO");
    public final static Property CreatedTimeStamp = new Property(2, Long.class, "createdTimeStamp", false, "CREATED_TIME_STAMP");
    public final static Property LastMessagePacketId = new Property(3, String.class, "lastMessagePacketId", false, "LAST_MESSAGE_PACKET_ID");
    public final static Property IsGroupChat = new Property(4, Boolean.class, "isGroupChat", false, "IS_GROUP_CHAT");
    public final static Property ToReadMessages = new Property(5, Integer.class, "toReadMessages", false, "TO_READ_MESSAGES");
    public final static Property ChatName = new Property(6, String.class, "chatName", false, "CHAT_NAME");
    public final static Property Admin = new Property(7, String.class, "admin", false, "ADMIN");
    public final static Property HashImage = new Property(8, String.class, "hashImage", false, "HASH_IMAGE");
    public final static Property Banned = new Property(9, Boolean.class, "banned", false, "BANNED");
    public final static Property Img_110 = new Property(10, String.class, "img_110", false, "IMG_110");
    public final static Property Img_200 = new Property(11, String.class, "img_200", false, "IMG_200");
    public final static Property Img_original = new Property(12, String.class, "img_original", false, "IMG_ORIGINAL");
    public final static Property Picture = new Property(13, Long.class, "picture", false, "PICTURE");
};
