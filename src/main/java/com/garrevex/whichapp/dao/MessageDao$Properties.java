package com.garrevex.whichapp.dao;

import de.a.a.f;

/**
 * Column descriptors for MessageDao. The first argument follows the same 0 to 28 numbering as the
 * createTable column comments and the readEntity offsets. The last argument is the exact column
 * name used in SQL, including the LONGITURE and LATIDUDE spellings.
 */
public class MessageDao$Properties {
    
        /**
         * Only Id passes true, matching _id, the one PRIMARY KEY column.
         */
        public final static f Id = new f(0, Long.class, "id", true, "_id");
        public final static f PacketId = new f(1, String.class, "packetId", false, "PACKET_ID");
        public final static f Incoming = new f(2, Boolean.class, "incoming", false, "INCOMING");
        public final static f Read = new f(3, Boolean.class, "read", false, "READ");
        public final static f Status = new f(4, Integer.class, "status", false, "STATUS");
        public final static f Type = new f(5, Integer.class, "type", false, "TYPE");
        public final static f IsGhost = new f(6, Boolean.class, "isGhost", false, "IS_GHOST");
        public final static f LifeInSecond = new f(7, Integer.class, "lifeInSecond", false, "LIFE_IN_SECOND");
        public final static f MimeType = new f(8, String.class, "mimeType", false, "MIME_TYPE");
        public final static f FilePath = new f(9, String.class, "filePath", false, "FILE_PATH");
        public final static f FileName = new f(10, String.class, "fileName", false, "FILE_NAME");
        public final static f FileDownloadUrl = new f(11, String.class, "fileDownloadUrl", false, "FILE_DOWNLOAD_URL");
        public final static f IsLocation = new f(12, Boolean.class, "isLocation", false, "IS_LOCATION");
        public final static f Longiture = new f(13, String.class, "longiture", false, "LONGITURE");
        public final static f Latidude = new f(14, String.class, "latidude", false, "LATIDUDE");
        public final static f Body = new f(15, String.class, "body", false, "BODY");
        public final static f Locale = new f(16, String.class, "locale", false, "LOCALE");
        public final static f Original = new f(17, String.class, "original", false, "ORIGINAL");
        public final static f Receipt = new f(18, String.class, "receipt", false, "RECEIPT");
        public final static f Sender = new f(19, String.class, "sender", false, "SENDER");
        public final static f Name = new f(20, String.class, "name", false, "NAME");
        public final static f RoomName = new f(21, String.class, "roomName", false, "ROOM_NAME");
        public final static f From = new f(22, String.class, "from", false, "FROM");
        public final static f To = new f(23, String.class, "to", false, "TO");
        public final static f SentTimeStamp = new f(24, Long.class, "sentTimeStamp", false, "SENT_TIME_STAMP");
        public final static f ReceivedTimeStamp = new f(25, Long.class, "receivedTimeStamp", false, "RECEIVED_TIME_STAMP");
        public final static f DelayStamp = new f(26, String.class, "delayStamp", false, "DELAY_STAMP");
        public final static f GhostRemoved = new f(27, Boolean.class, "ghostRemoved", false, "GHOST_REMOVED");
        /**
         * Declared as long.class rather than a wrapper, in line with the NOT NULL CHAT_ID column
         * and the unconditional bind of getChatId.
         */
        public final static f ChatId = new f(28, long.class, "chatId", false, "CHAT_ID");

}
