/*
 * Maps Contact objects to rows of the fifteen-column CONTACT table through greenDAO's AbstractDao.
 * createTable and dropTable issue the schema SQL; bindValues copies an entity's fields into an
 * insert or update statement, and the two readEntity methods rebuild fields from a cursor row. All
 * four rely on one column order, the ordinal in Properties, so a column that is added or moved
 * must be changed in Properties, createTable, bindValues and both readers together. After an
 * insert, the generated row id is written back into the entity's id.
 */
package com.garrevex.whichapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONTACT".
 */
public class ContactDao extends AbstractDao<Contact, Long> {

    /**
     * createTable and dropTable spell out the quoted table name instead of using this constant, so
     * renaming the table means changing all three.
     */
    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Jid = new Property(1, String.class, "jid", false, "JID");
        public final static Property FirstName = new Property(2, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(3, String.class, "lastName", false, "LAST_NAME");
        public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
        /**
         * Declared as a Date but stored in an INTEGER column as milliseconds; bindValues and both
         * readers do the conversion.
         */
        public final static Property Birthday = new Property(5, java.util.Date.class, "birthday", false, "BIRTHDAY");
        public final static Property Category = new Property(6, Integer.class, "category", false, "CATEGORY");
        public final static Property PhotoLike = new Property(7, Integer.class, "photoLike", false, "PHOTO_LIKE");
        public final static Property Sex = new Property(8, String.class, "sex", false, "SEX");
        public final static Property Number = new Property(9, String.class, "number", false, "NUMBER");
        public final static Property Status_text = new Property(10, String.class, "status_text", false, "STATUS_TEXT");
        public final static Property Pin = new Property(11, String.class, "pin", false, "PIN");
        public final static Property City = new Property(12, String.class, "city", false, "CITY");
        public final static Property Picture = new Property(13, Long.class, "picture", false, "PICTURE");
        public final static Property Location = new Property(14, Long.class, "location", false, "LOCATION");
    };

    private DaoSession daoSession;

    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY makes the column SQLite's rowid, so a row inserted with a null
        // id gets a generated key.
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'JID' TEXT," + // 1: jid
                "'FIRST_NAME' TEXT," + // 2: firstName
                "'LAST_NAME' TEXT," + // 3: lastName
                "'NICK_NAME' TEXT," + // 4: nickName
                "'BIRTHDAY' INTEGER," + // 5: birthday
                "'CATEGORY' INTEGER," + // 6: category
                "'PHOTO_LIKE' INTEGER," + // 7: photoLike
                "'SEX' TEXT," + // 8: sex
                "'NUMBER' TEXT," + // 9: number
                "'STATUS_TEXT' TEXT," + // 10: status_text
                "'PIN' TEXT," + // 11: pin
                "'CITY' TEXT," + // 12: city
                "'PICTURE' INTEGER," + // 13: picture
                "'LOCATION' INTEGER);"); // 14: location
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Contact entity) {
        super.attachEntity(entity);
        // Each entity is given the session as it is attached, after the base class has handled the
        // attach.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // Statements are reused, and the null fields below are skipped rather than bound. Without
        // clearing, a field that is null now would keep the value bound for the previous entity
        // instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, and so NULL, which lets SQLite assign the key on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(2, jid);
        }

        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(3, firstName);
        }

        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(4, lastName);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }

        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            // Stored as epoch milliseconds: a birthday one second after the epoch binds 1000.
            stmt.bindLong(6, birthday.getTime());
        }

        Integer category = entity.getCategory();
        if (category != null) {
            stmt.bindLong(7, category);
        }

        Integer photoLike = entity.getPhotoLike();
        if (photoLike != null) {
            stmt.bindLong(8, photoLike);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(9, sex);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(10, number);
        }

        String status_text = entity.getStatus_text();
        if (status_text != null) {
            stmt.bindString(11, status_text);
        }

        String pin = entity.getPin();
        if (pin != null) {
            stmt.bindString(12, pin);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(13, city);
        }

        Long picture = entity.getPicture();
        if (picture != null) {
            stmt.bindLong(14, picture);
        }

        Long location = entity.getLocation();
        if (location != null) {
            stmt.bindLong(15, location);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first Contact column; a NULL there gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Each column index is offset plus the Property ordinal, so offset 0 reads columns 0 to 14
        // and offset 3 reads columns 3 to 17. An SQL NULL becomes a Java null rather than 0 or an
        // empty string.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // firstName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickName
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // birthday
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // category
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // photoLike
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sex
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // number
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // status_text
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // pin
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // city
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // picture
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // location
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Overwrites every field of an existing entity, id included, from the same column
        // positions as the constructor form; a NULL column sets the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBirthday(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setCategory(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPhotoLike(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSex(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNumber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus_text(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPin(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCity(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPicture(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setLocation(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // Copies the row id from the insert into the entity, so later updates and deletes address
        // the same row; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True lets this DAO update existing rows as well as insert new ones.
        return true;
    }

}
