/*
 * Maps ProfilePicture objects, each an id plus one picture byte array, to the PROFILE_PICTURE
 * table for greenDAO. createTable and dropTable manage the table. bindValues writes id and picture
 * into statement parameters 1 and 2, and readKey and readEntity read them back from cursor columns
 * offset and offset plus 1. The picture is kept as a BLOB and passed through unchanged; no size
 * limit is applied here.
 */
package com.garrevex.whichapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PROFILE_PICTURE".
 */
public class ProfilePictureDao extends AbstractDao<ProfilePicture, Long> {

    public static final String TABLENAME = "PROFILE_PICTURE";

    /**
     * Properties of entity ProfilePicture.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * byte[] maps to the BLOB column; a null array is stored as NULL.
         */
        public final static Property Picture = new Property(1, byte[].class, "picture", false, "PICTURE");
    };

    public ProfilePictureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Passing ifNotExists as true makes the call a no-op when the table already exists;
        // passing false makes the statement fail in that case.
        db.execSQL("CREATE TABLE " + constraint + "'PROFILE_PICTURE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PICTURE' BLOB);"); // 1: picture
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROFILE_PICTURE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ProfilePicture entity) {
        // Clearing first makes a null picture bind as NULL, rather than the bytes bound for the
        // previous entity on this reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        byte[] picture = entity.getPicture();
        if (picture != null) {
            stmt.bindBlob(2, picture);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ProfilePicture readEntity(Cursor cursor, int offset) {
        ProfilePicture entity = new ProfilePicture( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1) // picture
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProfilePicture entity, int offset) {
        // Overwrites both fields of an existing instance in place, setting picture to null when
        // the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPicture(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ProfilePicture entity, long rowId) {
        // The returned rowId also serves as the key, since an INTEGER PRIMARY KEY column holds the
        // rowid.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ProfilePicture entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks entities of this type as writable, so the base class may store
        // values into them, as updateKeyAfterInsert does.
        return true;
    }

}
