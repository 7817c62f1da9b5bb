/*
 * Maps Message objects to rows of the MESSAGE SQLite table for greenDAO's AbstractDao base class,
 * which calls these hooks to insert, update and read rows. Properties gives each of the 29 fields
 * an ordinal that is also its column position. createTable lays the columns out in that order,
 * bindValues writes field i to statement slot i+1, and both readEntity overloads read field i from
 * cursor position offset+i, so all four must change together. After an insert, the base class
 * calls updateKeyAfterInsert to copy the new row id back. _queryChat_MessageList keeps one lazily
 * built query for fetching the messages of a chat.
 */
package com.garrevex.whichapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Keys are Long values taken from the _id column. A null id on insert lets SQLite assign one,
 * since _id is declared INTEGER PRIMARY KEY.
 */
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * Matches the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Each Property carries an ordinal, a Java type, a field name, a primary-key flag and a column
     * name. Query conditions such as ChatId.eq are built on the column name, and each ordinal must
     * equal the column's position in createTable.
     */
    public static class Properties {

        /**
         * Id is the only property flagged as primary key, and it maps to SQLite's conventional _id
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PacketId = new Property(1, String.class, "packetId", false, "PACKET_ID");
        public final static Property Incoming = new Property(2, Boolean.class, "incoming", false, "INCOMING");
        public final static Property Read = new Property(3, Boolean.class, "read", false, "READ");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property IsGhost = new Property(6, Boolean.class, "isGhost", false, "IS_GHOST");
        public final static Property LifeInSecond = new Property(7, Integer.class, "lifeInSecond", false, "LIFE_IN_SECOND");
        public final static Property MimeType = new Property(8, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property FilePath = new Property(9, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileName = new Property(10, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileDownloadUrl = new Property(11, String.class, "fileDownloadUrl", false, "FILE_DOWNLOAD_URL");
        public final static Property IsLocation = new Property(12, Boolean.class, "isLocation", false, "IS_LOCATION");
        public final static Property Longiture = new Property(13, String.class, "longiture", false, "LONGITURE");
        public final static Property Latidude = new Property(14, String.class, "latidude", false, "LATIDUDE");
        public final static Property Body = new Property(15, String.class, "body", false, "BODY");
        public final static Property Locale = new Property(16, String.class, "locale", false, "LOCALE");
        public final static Property Original = new Property(17, String.class, "original", false, "ORIGINAL");
        public final static Property Receipt = new Property(18, String.class, "receipt", false, "RECEIPT");
        public final static Property Sender = new Property(19, String.class, "sender", false, "SENDER");
        public final static Property Name = new Property(20, String.class, "name", false, "NAME");
        public final static Property RoomName = new Property(21, String.class, "roomName", false, "ROOM_NAME");
        public final static Property From = new Property(22, String.class, "from", false, "FROM");
        public final static Property To = new Property(23, String.class, "to", false, "TO");
        public final static Property SentTimeStamp = new Property(24, Long.class, "sentTimeStamp", false, "SENT_TIME_STAMP");
        public final static Property ReceivedTimeStamp = new Property(25, Long.class, "receivedTimeStamp", false, "RECEIVED_TIME_STAMP");
        public final static Property DelayStamp = new Property(26, String.class, "delayStamp", false, "DELAY_STAMP");
        public final static Property GhostRemoved = new Property(27, Boolean.class, "ghostRemoved", false, "GHOST_REMOVED");
        /**
         * Unlike the boxed types above, ChatId uses primitive long, which is why it is bound and
         * read without a null check.
         */
        public final static Property ChatId = new Property(28, long.class, "chatId", false, "CHAT_ID");

    }

    /**
     * Built once, on first use, by _queryChat_MessageList. Each thread then works on its own copy
     * obtained through forCurrentThread.
     */
    private Query<Message> chatMessagesQuery;

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'MESSAGE', so
        // calling it against an existing table does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PACKET_ID is UNIQUE, so inserting a second row with the same non-null packetId fails,
        // while SQLite still allows many rows whose packetId is NULL. Boolean fields are stored as
        // INTEGER 0 or 1. CHAT_ID is NOT NULL, matching its primitive field.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PACKET_ID' TEXT UNIQUE ," + // 1: packetId
                "'INCOMING' INTEGER," + // 2: incoming
                "'READ' INTEGER," + // 3: read
                "'STATUS' INTEGER," + // 4: status
                "'TYPE' INTEGER," + // 5: type
                "'IS_GHOST' INTEGER," + // 6: isGhost
                "'LIFE_IN_SECOND' INTEGER," + // 7: lifeInSecond
                "'MIME_TYPE' TEXT," + // 8: mimeType
                "'FILE_PATH' TEXT," + // 9: filePath
                "'FILE_NAME' TEXT," + // 10: fileName
                "'FILE_DOWNLOAD_URL' TEXT," + // 11: fileDownloadUrl
                "'IS_LOCATION' INTEGER," + // 12: isLocation
                "'LONGITURE' TEXT," + // 13: longiture
                "'LATIDUDE' TEXT," + // 14: latidude
                "'BODY' TEXT," + // 15: body
                "'LOCALE' TEXT," + // 16: locale
                "'ORIGINAL' TEXT," + // 17: original
                "'RECEIPT' TEXT," + // 18: receipt
                "'SENDER' TEXT," + // 19: sender
                "'NAME' TEXT," + // 20: name
                "'ROOM_NAME' TEXT," + // 21: roomName
                "'FROM' TEXT," + // 22: from
                "'TO' TEXT," + // 23: to
                "'SENT_TIME_STAMP' INTEGER," + // 24: sentTimeStamp
                "'RECEIVED_TIME_STAMP' INTEGER," + // 25: receivedTimeStamp
                "'DELAY_STAMP' TEXT," + // 26: delayStamp
                "'GHOST_REMOVED' INTEGER," + // 27: ghostRemoved
                "'CHAT_ID' INTEGER NOT NULL );"); // 28: chatId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Uses the same quoting as createTable. With ifExists false, dropping a table that does
        // not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MESSAGE'";
        db.execSQL(sql);
    }



    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // The statement is reused from call to call. Without this clear, any slot skipped below
        // for a null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        // SQLite parameters are 1-based, so each slot number is the Property ordinal plus one; for
        // example, Status has ordinal 4 and goes to slot 5. A null id leaves slot 1 NULL, so
        // SQLite picks the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packetId = entity.getPacketId();
        if (packetId != null) {
            stmt.bindString(2, packetId);
        }
 
        Boolean incoming = entity.getIncoming();
        if (incoming != null) {
            // Booleans are stored as 1 or 0, the reverse of the getShort != 0 test in readEntity.
            stmt.bindLong(3, incoming ? 1L: 0L);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(4, read ? 1L: 0L);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
 
        Boolean isGhost = entity.getIsGhost();
        if (isGhost != null) {
            stmt.bindLong(7, isGhost ? 1L: 0L);
        }
 
        Integer lifeInSecond = entity.getLifeInSecond();
        if (lifeInSecond != null) {
            stmt.bindLong(8, lifeInSecond);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(9, mimeType);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(10, filePath);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(11, fileName);
        }
 
        String fileDownloadUrl = entity.getFileDownloadUrl();
        if (fileDownloadUrl != null) {
            stmt.bindString(12, fileDownloadUrl);
        }
 
        Boolean isLocation = entity.getIsLocation();
        if (isLocation != null) {
            stmt.bindLong(13, isLocation ? 1L: 0L);
        }
 
        String longiture = entity.getLongiture();
        if (longiture != null) {
            stmt.bindString(14, longiture);
        }
 
        String latidude = entity.getLatidude();
        if (latidude != null) {
            stmt.bindString(15, latidude);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(16, body);
        }
 
        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(17, locale);
        }
 
        String original = entity.getOriginal();
        if (original != null) {
            stmt.bindString(18, original);
        }
 
        String receipt = entity.getReceipt();
        if (receipt != null) {
            stmt.bindString(19, receipt);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(20, sender);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(21, name);
        }
 
        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(22, roomName);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(23, from);
        }
 
        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(24, to);
        }
 
        Long sentTimeStamp = entity.getSentTimeStamp();
        if (sentTimeStamp != null) {
            stmt.bindLong(25, sentTimeStamp);
        }
 
        Long receivedTimeStamp = entity.getReceivedTimeStamp();
        if (receivedTimeStamp != null) {
            stmt.bindLong(26, receivedTimeStamp);
        }
 
        String delayStamp = entity.getDelayStamp();
        if (delayStamp != null) {
            stmt.bindString(27, delayStamp);
        }
 
        Boolean ghostRemoved = entity.getGhostRemoved();
        if (ghostRemoved != null) {
            stmt.bindLong(28, ghostRemoved ? 1L: 0L);
        }
        // Bound without a null check, matching the primitive long property and the NOT NULL
        // CHAT_ID column.
        stmt.bindLong(29, entity.getChatId());
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the AbstractDao base that Message rows may be updated, not only
        // inserted and read.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so it is read at offset itself; a
        // NULL there yields a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Builds a new Message through its all-field constructor, whose argument order must match
        // the ordinals. Offset is where this entity's columns begin in the cursor row, so the same
        // code can read columns that start later in the row. Any nonzero stored flag reads as
        // true: 1 gives true, 0 gives false and NULL gives null.
        Message entity = new Message(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packetId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // incoming
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // read
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isGhost
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // lifeInSecond
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mimeType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // filePath
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fileName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // fileDownloadUrl
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isLocation
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // longiture
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // latidude
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // body
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // locale
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // original
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // receipt
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // sender
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // name
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // roomName
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // from
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // to
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // sentTimeStamp
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // receivedTimeStamp
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // delayStamp
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0, // ghostRemoved
            cursor.getLong(offset + 28) // chatId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Refills an existing Message in place with the same column mapping as the constructor
        // version, so any change to one overload must also be made in the other.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPacketId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIncoming(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setRead(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setIsGhost(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setLifeInSecond(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMimeType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFilePath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFileName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFileDownloadUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsLocation(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setLongiture(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLatidude(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBody(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLocale(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setOriginal(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setReceipt(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSender(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setRoomName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setFrom(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setTo(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setSentTimeStamp(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setReceivedTimeStamp(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setDelayStamp(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setGhostRemoved(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        // chatId is read with no null check, as in the constructor version.
        entity.setChatId(cursor.getLong(offset + 28));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // Writes the SQLite row id back into the entity after an insert. A Message inserted with a
        // null id then carries its assigned key, so later updates or deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Internal query for the messages of one chat. */
    public List<Message> _queryChat_MessageList(long chatId) {
        // Locking on the DAO makes two threads that arrive together build only one shared query.
        synchronized (this) {
            if (chatMessagesQuery == null) {
                QueryBuilder<Message> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real chatId is filled in on each call
                // below.
                queryBuilder.where(Properties.ChatId.eq(null));
                chatMessagesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a Query instance belonging to the calling thread, so setting
        // parameter 0 here cannot change the value another thread is using.
        Query<Message> query = chatMessagesQuery.forCurrentThread();
        query.setParameter(0, chatId);
        // Runs the query and returns every Message whose CHAT_ID equals chatId, or an empty list
        // if there are none.
        return query.list();
    }

}
