/*
 * Maps LockedJid objects to the LOCKED_JID table for greenDAO. The static methods create or drop
 * the table, bindValues copies an entity's fields into a prepared statement, and readKey and
 * readEntity turn a cursor row back into a key or an entity. All of them share the same column
 * positions: id, jid and nickName are cursor columns offset, offset plus 1 and offset plus 2, and
 * statement parameters 1, 2 and 3.
 */
package com.garrevex.whichapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LOCKED_JID".
 */
public class LockedJidDao extends AbstractDao<LockedJid, Long> {

    public static final String TABLENAME = "LOCKED_JID";

    /**
     * Properties of entity LockedJid.
     */
    public static class Properties {
        /**
         * The ordinals here match the column order in createTable and the cursor offsets used when
         * reading.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Jid = new Property(1, String.class, "jid", false, "JID");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
    };

    public LockedJidDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The UNIQUE on JID makes an insert fail when its jid equals an existing row's. SQLite
        // treats NULLs as distinct, so several rows may still have a null jid.
        db.execSQL("CREATE TABLE " + constraint + "'LOCKED_JID' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'JID' TEXT UNIQUE ," + // 1: jid
                "'NICK_NAME' TEXT);"); // 2: nickName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOCKED_JID'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LockedJid entity) {
        // The statement is reused between entities and null fields are skipped below. Clearing
        // first makes a skipped parameter bind as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(2, jid);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 0 the id is read
        // from column 0, and a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LockedJid readEntity(Cursor cursor, int offset) {
        LockedJid entity = new LockedJid( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // nickName
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LockedJid entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LockedJid entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so it holds the SQLite rowid. Writing rowId back gives
        // the entity the key it was stored under.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(LockedJid entity) {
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
        return true;
    }

}
