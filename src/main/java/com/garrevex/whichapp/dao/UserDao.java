/*
 * Maps User objects to the 18-column USER table for greenDAO and gives each attached User a
 * reference to the owning DaoSession. createTable and dropTable manage the table, and bindValues
 * copies fields into statement parameters 1 to 18. The two readEntity methods build or refill a
 * User from cursor columns offset to offset plus 17. A missing value is skipped when binding and
 * read back as null. Birthday is the only converted value: it is stored as its millisecond count
 * and rebuilt as a Date on read.
 */
package com.garrevex.whichapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset plus n and statement parameter n plus 1. For example,
         * Picture, ordinal 17, is read at offset plus 17 and bound at parameter 18.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
        public final static Property Jid = new Property(2, String.class, "jid", false, "JID");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Surname = new Property(5, String.class, "surname", false, "SURNAME");
        /**
         * UserImage holds raw bytes as a BLOB, while Picture is a Long stored as INTEGER; they are
         * separate columns and neither is derived from the other here.
         */
        public final static Property UserImage = new Property(6, byte[].class, "userImage", false, "USER_IMAGE");
        public final static Property Pin = new Property(7, String.class, "pin", false, "PIN");
        public final static Property PinId = new Property(8, String.class, "pinId", false, "PIN_ID");
        public final static Property Number = new Property(9, String.class, "number", false, "NUMBER");
        public final static Property Resource = new Property(10, String.class, "resource", false, "RESOURCE");
        public final static Property Sex = new Property(11, String.class, "sex", false, "SEX");
        public final static Property StatusText = new Property(12, String.class, "statusText", false, "STATUS_TEXT");
        /**
         * Birthday is declared as a Date but stored in an INTEGER column; bindValues and
         * readEntity convert it.
         */
        public final static Property Birthday = new Property(13, java.util.Date.class, "birthday", false, "BIRTHDAY");
        public final static Property City = new Property(14, String.class, "city", false, "CITY");
        public final static Property PictureLink = new Property(15, String.class, "pictureLink", false, "PICTURE_LINK");
        public final static Property Base64PictureString = new Property(16, String.class, "base64PictureString", false, "BASE64_PICTURE_STRING");
        public final static Property Picture = new Property(17, Long.class, "picture", false, "PICTURE");
    };

    /**
     * Kept so attachEntity can pass this session to each User it attaches.
     */
    private DaoSession daoSession;

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id carries a constraint; no column is UNIQUE or NOT NULL, so rows with the same
        // jid or number are accepted. A NULL _id on insert is filled by SQLite with a new rowid.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USERID' TEXT," + // 1: userid
                "'JID' TEXT," + // 2: jid
                "'NICKNAME' TEXT," + // 3: nickname
                "'NAME' TEXT," + // 4: name
                "'SURNAME' TEXT," + // 5: surname
                "'USER_IMAGE' BLOB," + // 6: userImage
                "'PIN' TEXT," + // 7: pin
                "'PIN_ID' TEXT," + // 8: pinId
                "'NUMBER' TEXT," + // 9: number
                "'RESOURCE' TEXT," + // 10: resource
                "'SEX' TEXT," + // 11: sex
                "'STATUS_TEXT' TEXT," + // 12: statusText
                "'BIRTHDAY' INTEGER," + // 13: birthday
                "'CITY' TEXT," + // 14: city
                "'PICTURE_LINK' TEXT," + // 15: pictureLink
                "'BASE64_PICTURE_STRING' TEXT," + // 16: base64PictureString
                "'PICTURE' INTEGER);"); // 17: picture
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(User entity) {
        // After the base class has attached the entity, the User receives the session this DAO was
        // built with.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused and null fields are skipped below. Clearing first makes each
        // skipped parameter bind as NULL instead of keeping the previous User's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }

        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(3, jid);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String surname = entity.getSurname();
        if (surname != null) {
            stmt.bindString(6, surname);
        }

        byte[] userImage = entity.getUserImage();
        if (userImage != null) {
            stmt.bindBlob(7, userImage);
        }

        String pin = entity.getPin();
        if (pin != null) {
            stmt.bindString(8, pin);
        }

        String pinId = entity.getPinId();
        if (pinId != null) {
            stmt.bindString(9, pinId);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(10, number);
        }

        String resource = entity.getResource();
        if (resource != null) {
            stmt.bindString(11, resource);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(12, sex);
        }

        // Bound at parameter 13 to match StatusText, ordinal 12, although the entity's accessor is
        // named getStatus_text.
        String statusText = entity.getStatus_text();
        if (statusText != null) {
            stmt.bindString(13, statusText);
        }

        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            // Stores the millisecond value from getTime(). For example, a Date whose getTime() is
            // 1000 is stored as 1000, and readEntity rebuilds it as new Date(1000).
            stmt.bindLong(14, birthday.getTime());
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(15, city);
        }

        String pictureLink = entity.getPictureLink();
        if (pictureLink != null) {
            stmt.bindString(16, pictureLink);
        }

        String base64PictureString = entity.getBase64PictureString();
        if (base64PictureString != null) {
            stmt.bindString(17, base64PictureString);
        }

        // Bound as a long at parameter 18; a null Picture leaves the parameter NULL because of the
        // clearBindings call above.
        Long picture = entity.getPicture();
        if (picture != null) {
            stmt.bindLong(18, picture);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User through the 18-argument constructor in column order. A NULL column
        // passes null for that argument, so no primitive default such as 0 appears.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // jid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // surname
            cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6), // userImage
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pin
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // pinId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // number
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // resource
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // sex
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // statusText
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // birthday
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // city
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // pictureLink
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // base64PictureString
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // picture
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing User in place, overwriting every field, so a column that is NULL
        // clears any value the object held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSurname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserImage(cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6));
        entity.setPin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPinId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNumber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setResource(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSex(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus_text(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // A NULL BIRTHDAY sets null; otherwise the stored millisecond count becomes a new Date
        // object.
        entity.setBirthday(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setCity(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPictureLink(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBase64PictureString(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPicture(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY and so holds the rowid; writing it back gives the User the
        // key it was stored under.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks User entities as writable, so the base class may store values into
        // them, such as the key after insert.
        return true;
    }

}
