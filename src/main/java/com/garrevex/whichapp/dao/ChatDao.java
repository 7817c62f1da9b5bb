/*
 * Maps Chat objects to and from the SQLite CHAT table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema. bindValues writes an entity into a prepared insert or update
 * statement, and the two readEntity methods build a new Chat or refill an existing one from a
 * cursor row. The key hooks tie the _id column to Chat.id, and attachEntity hands each managed
 * entity the DaoSession that its relation getters need.
 */
package com.garrevex.whichapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CHAT".
 */
public class ChatDao extends AbstractDao<Chat, Long> {

    /**
     * Only names the table. createTable and dropTable spell 'CHAT' separately, so changing this
     * constant alone does not change their SQL.
     */
    public static final String TABLENAME = "CHAT";

    /**
     * Properties of entity Chat.
     */
    public static class Properties {
        /**
         * The first argument is the column's position as used by the cursor offsets, the fourth
         * marks the primary key, and the last is the SQL column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property JidTo = new Property(1, String.class, "jidTo", false, "JID_TO");
        public final static Property CreatedTimeStamp = new Property(2, Long.class, "createdTimeStamp", false, "CREATED_TIME_STAMP");
        public final static Property LastMessagePacketId = new Property(3, String.class, "lastMessagePacketId", false, "LAST_MESSAGE_PACKET_ID");
        /**
         * Boolean properties are stored as INTEGER 0 or 1. A null Boolean is stored as NULL.
         */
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

    /**
     * Session given to each entity in attachEntity so its relations can query other DAOs.
     */
    private DaoSession daoSession;

    public ChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Column order here must match the 1-based bind indices in bindValues, the 0-based offsets
        // in readEntity and the ordinals in ChatDao.Properties. JID_TO is UNIQUE, so inserting a
        // second chat with the same non-null jidTo fails. SQLite allows several NULLs in a UNIQUE
        // column.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is declared INTEGER PRIMARY KEY, so it aliases SQLite's rowid, and inserting with a
        // null id gets a new id assigned.
        db.execSQL("CREATE TABLE " + constraint + "'CHAT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'JID_TO' TEXT UNIQUE ," + // 1: jidTo
                "'CREATED_TIME_STAMP' INTEGER," + // 2: createdTimeStamp
                "'LAST_MESSAGE_PACKET_ID' TEXT," + // 3: lastMessagePacketId
                "'IS_GROUP_CHAT' INTEGER," + // 4: isGroupChat
                "'TO_READ_MESSAGES' INTEGER," + // 5: toReadMessages
                "'CHAT_NAME' TEXT," + // 6: chatName
                "'ADMIN' TEXT," + // 7: admin
                "'HASH_IMAGE' TEXT," + // 8: hashImage
                "'BANNED' INTEGER," + // 9: banned
                "'IMG_110' TEXT," + // 10: img_110
                "'IMG_200' TEXT," + // 11: img_200
                "'IMG_ORIGINAL' TEXT," + // 12: img_original
                "'PICTURE' INTEGER);"); // 13: picture
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHAT'";
        db.execSQL(sql);
    }

    /* @inheritdoc */
    @Override
    protected void attachEntity(Chat entity) {
        super.attachEntity(entity);
        // Without this session, Chat.getMessageList and getProfilePicture throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    /* @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Chat entity) {
        // Clears bindings first because null fields are skipped below. A skipped parameter is then
        // bound as NULL instead of keeping the previous entity's value. For example, a chat with a
        // null chatName written after one named "Team" stores NULL, not "Team".
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite picks the rowid, which updateKeyAfterInsert
            // then copies back.
            stmt.bindLong(1, id);
        }

        String jidTo = entity.getJidTo();
        if (jidTo != null) {
            stmt.bindString(2, jidTo);
        }

        Long createdTimeStamp = entity.getCreatedTimeStamp();
        if (createdTimeStamp != null) {
            stmt.bindLong(3, createdTimeStamp);
        }

        String lastMessagePacketId = entity.getLastMessagePacketId();
        if (lastMessagePacketId != null) {
            stmt.bindString(4, lastMessagePacketId);
        }

        Boolean isGroupChat = entity.getIsGroupChat();
        if (isGroupChat != null) {
            // true binds 1 and false binds 0. null skips the bind, which stores NULL, so all three
            // states survive a round trip.
            stmt.bindLong(5, isGroupChat ? 1L : 0L);
        }

        Integer toReadMessages = entity.getToReadMessages();
        if (toReadMessages != null) {
            // The Integer is widened to long for the INTEGER column.
            stmt.bindLong(6, toReadMessages);
        }

        String chatName = entity.getChatName();
        if (chatName != null) {
            stmt.bindString(7, chatName);
        }

        String admin = entity.getAdmin();
        if (admin != null) {
            stmt.bindString(8, admin);
        }

        String hashImage = entity.getHashImage();
        if (hashImage != null) {
            stmt.bindString(9, hashImage);
        }

        Boolean banned = entity.getBanned();
        if (banned != null) {
            stmt.bindLong(10, banned ? 1L : 0L);
        }

        String img_110 = entity.getImg_110();
        if (img_110 != null) {
            stmt.bindString(11, img_110);
        }

        String img_200 = entity.getImg_200();
        if (img_200 != null) {
            stmt.bindString(12, img_200);
        }

        String img_original = entity.getImg_original();
        if (img_original != null) {
            stmt.bindString(13, img_original);
        }

        Long picture = entity.getPicture();
        if (picture != null) {
            stmt.bindLong(14, picture);
        }
    }

    /* @inheritdoc */
    @Override
    public Long getKey(Chat entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /* @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO call updateKeyAfterInsert, so inserted Chat objects receive
        // their new id.
        return true;
    }

    /* @inheritdoc */
    @Override
    public Chat readEntity(Cursor cursor, int offset) {
        // offset is where the CHAT columns start in the row, which lets a query read them after
        // other columns. Each column is checked with isNull first, so NULL becomes null instead of
        // a primitive default. Any non-zero flag value reads as true.
        Chat entity = new Chat(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jidTo
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // createdTimeStamp
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastMessagePacketId
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isGroupChat
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // toReadMessages
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // chatName
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // admin
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // hashImage
                cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // banned
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // img_110
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // img_200
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // img_original
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // picture
        );
        return entity;
    }

    /* @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Chat entity, int offset) {
        // Refills an existing object in place with the same mapping. The relation caches are not
        // reset: a cached message list stays, and a cached profile picture is kept until picture
        // differs from its cache key.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJidTo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatedTimeStamp(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLastMessagePacketId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsGroupChat(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setToReadMessages(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setChatName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAdmin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHashImage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBanned(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setImg_110(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImg_200(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setImg_original(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPicture(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
    }

    /* @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column, at the same offset readEntity uses.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /* @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Chat entity, long rowId) {
        // Copies the rowid returned by the insert into the entity. Because _id aliases rowid, this
        // is the stored primary key.
        entity.setId(rowId);
        return rowId;
    }

}
