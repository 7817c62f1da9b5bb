/*
 * Maps ToReSendOperations objects to the TO_RE_SEND_OPERATIONS table for greenDAO's AbstractDao,
 * which calls these hooks to insert, update and read rows. Each of the five Properties has an
 * ordinal equal to its column position in createTable. bindValues writes field i to statement slot
 * i+1, and readEntity reads field i from cursor position offset+i. After an insert,
 * updateKeyAfterInsert copies the new row id into the object.
 */
package com.garrevex.whichapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ToReSendOperationsDao extends AbstractDao<ToReSendOperations, Long> {

    public static final String TABLENAME = "TO_RE_SEND_OPERATIONS";

    public static class Properties {

        /**
         * Id is the only primary-key property and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property ForeingKey = new Property(3, Long.class, "foreingKey", false, "FOREING_KEY");
        public final static Property ForeingKeyValue = new Property(4, String.class, "foreingKeyValue", false, "FOREING_KEY_VALUE");

    }

    public ToReSendOperationsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, IF NOT EXISTS means creating a table that already exists does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // VALUE, FOREING_KEY and FOREING_KEY_VALUE are each UNIQUE on their own. A new row that
        // repeats a non-null value already present in any one of these columns fails to insert,
        // though each column may hold NULL in many rows.
        db.execSQL("CREATE TABLE " + constraint + "'TO_RE_SEND_OPERATIONS' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' INTEGER," + // 1: type
                "'VALUE' TEXT UNIQUE ," + // 2: value
                "'FOREING_KEY' INTEGER UNIQUE ," + // 3: foreingKey
                "'FOREING_KEY_VALUE' TEXT UNIQUE );"); // 4: foreingKeyValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TO_RE_SEND_OPERATIONS'";
        db.execSQL(sql);
    }



    @Override
    protected void bindValues(SQLiteStatement stmt, ToReSendOperations entity) {
        // Clears earlier bindings so that a null field below leaves its slot NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so SQLite assigns the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
 
        Long foreingKey = entity.getForeingKey();
        if (foreingKey != null) {
            stmt.bindLong(4, foreingKey);
        }
 
        String foreingKeyValue = entity.getForeingKeyValue();
        if (foreingKeyValue != null) {
            stmt.bindString(5, foreingKeyValue);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column, so it is read at offset itself.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }    

    /** @inheritdoc */
    @Override
    public ToReSendOperations readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order, and each NULL column gives a null field.
        ToReSendOperations entity = new ToReSendOperations(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // foreingKey
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // foreingKeyValue
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ToReSendOperations entity, int offset) {
        // Uses the same mapping as the constructor version, applied to an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setForeingKey(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setForeingKeyValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ToReSendOperations entity, long rowId) {
        // Stores the assigned row id in the entity so that later updates target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ToReSendOperations entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

}
