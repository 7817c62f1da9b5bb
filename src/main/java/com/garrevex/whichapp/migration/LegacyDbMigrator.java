/*
 * Moves an existing local SQLite file, whichapp.db, into the storage kept by DatabaseManager, then
 * deletes the old file. makeMigrations drives the run. It opens the file through this helper and
 * calls migrateAccount, which reads the account row, fetches the profile over HTTP and stores a
 * User. Only if that succeeds does it walk the messages table, handing each row to migrateMessage.
 * That method builds a Message, moves any attached file into a per-type folder, and links the
 * message to a chat that findOrCreateChat finds or creates. Progress is broadcast under the
 * "MIGRATION" action throughout.
 */
package com.garrevex.whichapp.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.json.ContactJsn;
import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.DateUtils;
import com.garrevex.whichapp.util.FileUtils;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.SpecialMessages;

import it.whichapp.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Used only to open an existing file for reading. The schema callbacks below create and change
 * nothing.
 */
public class LegacyDbMigrator extends SQLiteOpenHelper
{

    /**
     * Static, so it outlives any instance. Each call to migrateAccount replaces it with the
     * account just read.
     */
    private static User user;

    public LegacyDbMigrator(Context context)
    {
        // The name must match the one makeMigrations checks for and deletes. A null factory gives
        // default cursors. Version 1 is the version the opened file is compared against.
        super(context, "whichapp.db", null, 1);
    }

    /**
     * Strips the resource from the jid before the lookup, so "a@h/phone" and "a@h" resolve to the
     * same chat. A chat is written back only when it was just created or a name was supplied; a
     * found chat with a null chatName comes back untouched.
     */
    private static Chat findOrCreateChat(String jid, boolean isGroupChat, String chatName, boolean unusedFlag)
    {
        String bareJid;
        boolean changed;
        bareJid = AppUtils.removeResourcesIfExist(jid);
        Chat chat;
        chat = DatabaseManager.getInstance().getChat(bareJid);
        changed = false;
        if(chat == null)
        {
            chat = new Chat();
            chat.setJidTo(bareJid);
            chat.setIsGroupChat(isGroupChat);
            chat.setCreatedTimeStamp(System.currentTimeMillis());
            chat.setBanned(false);
            if(chatName != null)
                chat.setChatName(chatName);
            else
                chat.setChatName(AppUtils.getDisplayName(chat));
            changed = true;
        }
        // Also runs for an existing chat, so any non-null chatName overwrites the name already
        // stored.
        if(chatName != null)
        {
            chat.setChatName(chatName);
            changed = true;
        }
        if(changed)
            DatabaseManager.getInstance().insertOrUpdateChat(chat);
        return chat;
    }

    /**
     * Reads the row the cursor is on; the caller must have positioned it on a valid row. Column
     * indices follow the projection order in makeMigrations, e.g. 3 is "text", 6 "incoming" and 14
     * "packet_id". The getString calls whose result is not kept read columns whose values are
     * dropped.
     */
    private static void migrateMessage(Cursor cursor)
    {
        String messagePacketId;
        String accountJid = cursor.getString(0);
        String remoteJid = cursor.getString(1);
        String resource = cursor.getString(2);
        String body = cursor.getString(3);
        String timestamp = cursor.getString(4);
        cursor.getString(5);
        String incomingFlag = cursor.getString(6);
        String readFlag = cursor.getString(7);
        cursor.getString(8);
        cursor.getString(9);
        cursor.getString(10);
        String original = cursor.getString(11);
        cursor.getString(12);
        cursor.getString(13);
        String packetId = cursor.getString(14);
        AppLogger.logD("HoldDbReaderHelper", "packet_id: " + packetId, LegacyDbMigrator.class);
        Message message = new Message();
        // The fallback id is "MIG_" plus the current millis and the row's position, so rows read in
        // the same millisecond keep distinct ids.
        if(packetId == null || packetId.isEmpty())
            messagePacketId = "MIG_" + System.currentTimeMillis() + "_" + cursor.getPosition();
        else
            messagePacketId = packetId;
        message.setPacketId(messagePacketId);
        // Only the exact string "1" marks a row incoming; "0" or any other value takes the
        // outgoing branch. A null in this column throws NullPointerException out of the method.
        if(incomingFlag.equals("1"))
        {
            message.setIncoming(true);
            message.setName(resource);
            message.setFrom(AppUtils.removeResourcesIfExist(remoteJid));
            message.setTo(AppUtils.removeResourcesIfExist(accountJid));
            // The timestamp column must parse as a long, or NumberFormatException leaves the
            // method. Only the outgoing branch sets a sent timestamp, and the file-name fallback
            // below depends on that value.
            message.setReceivedTimeStamp(Long.parseLong(timestamp));
            message.setRead(readFlag.equals("1"));
        } else
        {
            message.setIncoming(false);
            message.setFrom(AppUtils.removeResourcesIfExist(accountJid));
            message.setTo(AppUtils.removeResourcesIfExist(remoteJid));
            message.setSentTimeStamp(Long.parseLong(timestamp));
        }
        message.setIsGhost(false);
        message.setGhostRemoved(false);
        message.setBody(body);
        // The switch below reads the message's MIME type, which nothing else in this method sets.
        // It therefore sees whatever these two calls leave on the message.
        SpecialMessages.locationOperations(message, body);
        SpecialMessages.fileOperations(message, body);
        // Both directions get the same RECEIVED status, stored as the enum's ordinal.
        message.setStatus(MessageStatus.RECEIVED.ordinal());
        message.setOriginal(original);
        // Moves a legacy attachment (named by its download id, or by the sent timestamp hash)
        // from the media folder into the folder for its type.
        migrateFile:
        if(body.contains("FILE:"))
        {
            String parts[] = body.split("\\.aspx\\?id=");
            if(parts.length == 2)
            {
                String fileName = parts[1];
                String mediaFolder = FileUtils.getMediaWhichappFolder();
                File file = new File(mediaFolder + "/" + fileName);
                // Rejects names such as "../x", which would resolve outside the media folder.
                if(!isInsideFolder(mediaFolder, file))
                    break migrateFile;
                if(!file.exists())
                {
                    String extension = FileUtils.getExtFromUrl(body);
                    if(message.getSentTimeStamp() == null)
                        break migrateFile;
                    // If the name taken from the body does not exist, the file is looked up under
                    // the hash of the sent timestamp plus the URL's extension. Incoming rows have
                    // no usable fallback unless that timestamp is set.
                    fileName = message.getSentTimeStamp().hashCode() + "." + extension;
                    file = new File(mediaFolder + "/" + fileName);
                    if(!file.exists())
                        break migrateFile;
                }
                String targetFolder;
                // Type 26 picks the image folders, 27 the video folders and 28 the audio folders,
                // each split by direction. Any other type leaves the file where it is and skips
                // straight to the chat step.
                switch(FileUtils.getType(message.getMimeType()))
                {
                case 26:
                    if(message.getIncoming())
                        targetFolder = FileUtils.getMediaWhichappImgFolder();
                    else
                        targetFolder = FileUtils.getMediaWhichappImgSentFolder();
                    break;

                case 27:
                    if(message.getIncoming())
                        targetFolder = FileUtils.getMediaWhichappVideoFolder();
                    else
                        targetFolder = FileUtils.getMediaWhichappVideoSentFolder();
                    break;

                case 28:
                    if(message.getIncoming())
                        targetFolder = FileUtils.getMediaWhichappAudioFolder();
                    else
                        targetFolder = FileUtils.getMediaWhichappAudioSentFolder();
                    break;

                default:
                    break migrateFile;
                }
                // If the folder getter returned null, nothing is copied, but the log line below
                // still runs.
                if(targetFolder != null)
                {
                    File targetDir = new File(targetFolder);
                    // The result of mkdirs is not checked. If the folder still does not exist, the
                    // copy throws IOException and the catch below handles it.
                    if(!targetDir.exists())
                        targetDir.mkdirs();
                    File targetFile = new File(targetFolder + "/" + fileName);
                    if(!isInsideFolder(targetFolder, targetFile))
                        break migrateFile;
                    try
                    {
                        AppLogger.logD("HoldDbReaderHelper", "coping " + targetDir.getAbsolutePath(), LegacyDbMigrator.class);
                        // The name and path are set, and the source deleted, only after the copy
                        // returns. A failed copy leaves the original file in place and the message
                        // with no file path.
                        FileUtils.copy(file, targetFile);
                        message.setFileName(fileName);
                        message.setFilePath(targetFolder + "/" + fileName);
                        file.delete();
                    }
                    catch(IOException ioexception)
                    {
                        ioexception.printStackTrace();
                    }
                }
                AppLogger.logD("HoldDbReaderHelper", parts[0], LegacyDbMigrator.class);
            }
        }
        String chatJid;
        // The chat belongs to the other party: the recipient of an outgoing message, the sender of
        // an incoming one.
        if(!message.getIncoming())
            chatJid = AppUtils.removeResourcesIfExist(message.getTo());
        else
            chatJid = AppUtils.removeResourcesIfExist(message.getFrom());
        Chat chat = DatabaseManager.getInstance().getChat(chatJid);
        if(chat == null)
        {
            // A jid containing the conference domain becomes a group chat named from the jid. Any
            // other jid becomes a one-to-one chat named "fromMigration".
            if(chatJid.contains(AppLogger.conferenceDomain))
                chat = findOrCreateChat(chatJid, true, AppUtils.getGroupNameFromJid(chatJid), false);
            else
                chat = findOrCreateChat(chatJid, false, "fromMigration", false);
        }
        if(chat != null)
        {
            List<Message> list = chat.getMessageList();
            // The chat id is set before the insert, so the stored message is linked to its chat.
            message.setChatId(chat.getId());
            DatabaseManager.getInstance().insertOrUpdateMessage(message);
            list.add(message);
            // Every row overwrites the last packet id. After the loop the chat points at whichever
            // of its messages was read last, and the query applies no ordering.
            chat.setLastMessagePacketId(message.getPacketId());
            DatabaseManager.getInstance().insertOrUpdateChat(chat);
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before comparing. The
     * trailing separator stops "/sd/W" from matching "/sd/W2/a". Example: folder "/sd/W" with file
     * "/sd/W/../X/a" gives "/sd/X/a", which does not start with "/sd/W/", so the result is false.
     * The folder itself also fails, and any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, File file)
    {
        try
        {
            String base = new File(folder + "/").getCanonicalPath();
            if(!base.endsWith(File.separator))
                base = base + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch(IOException ioexception)
        {
            return false;
        }
    }

    /**
     * Expects the accounts table to have at least one row and reads only the first. The return
     * value of moveToFirst is not checked, so an empty table makes getString throw outside the
     * try. Returns true only after the profile fetch succeeded and the user was stored.
     */
    private static boolean migrateAccount(SQLiteDatabase database)
    {
        String stepOneText = WhichApp.getInstance().getResources().getString(R.string.migr_step_one);
        BroadcastSender.getInstance().sendResult(stepOneText + "@@@@0", "MIGRATION");
        Cursor cursor = database.query("accounts", new String[] {
            "user_name", "password", "resource", "whichapp_id", "status_text"
        }, null, null, null, null, null);
        cursor.moveToFirst();
        String userName = cursor.getString(0);
        String password = cursor.getString(1);
        String resource = cursor.getString(2);
        String whichappId = cursor.getString(3);
        String statusText = cursor.getString(4);
        user = new User();
        // The jid is the legacy user name plus "@" and the configured XMPP host; the same jid is
        // sent as the "u" parameter below.
        user.setJid(userName + "@" + AppLogger.xmppHost);
        user.setResource(resource);
        user.setUserid(whichappId);
        user.setPin(password);
        user.setStatus_text(statusText);
        WhichApp.getInstance().getSharedPreferences("SHARED_PREFERENCE_UTILS", Context.MODE_MULTI_PROCESS).getString("LANGUAGE_LOCALE", "en");
        String nickname = WhichApp.getInstance().getSharedPreferences("SHARED_PREFERENCE_UTILS", Context.MODE_MULTI_PROCESS).getString("NICKNAME", "nickname_en");
        // The nickname from preferences and the "name" and "surname" values hold only if the
        // request below fails. On success the server's values replace them.
        user.setNickname(nickname);
        user.setName("name");
        user.setSurname("surname");
        String param = "u=" + user.getJid();
        BroadcastSender.getInstance().sendResult(stepOneText + "@@@@4", "MIGRATION");
        try
        {
            // Any exception here, whether network, JSON parsing, a null result or a bad birthday
            // number, logs and returns false. The user is then not stored, and the cursor is
            // closed on both paths.
            String response = HttpExecutor.getInstance().executeGet(AppLogger.getCompleteHost() + "/GetUserDetail.aspx", param, "");
            BroadcastSender.getInstance().sendResult(stepOneText + "@@@@20", "MIGRATION");
            ContactJsn contactjsn = AppUtils.getObjectFromJson(response, ContactJsn.class);
            BroadcastSender.getInstance().sendResult(stepOneText + "@@@@30", "MIGRATION");
            user.setCity(contactjsn.getCitta());
            if(contactjsn.getDataNascita() != null)
                user.setBirthday(DateUtils.getDate(Long.parseLong(contactjsn.getDataNascita())));
            user.setSex(contactjsn.getSesso());
            user.setNumber(contactjsn.getTel());
            user.setNickname(contactjsn.getNickname());
            user.setName(contactjsn.getNome());
            user.setSurname(contactjsn.getCognome());
            user.setPinId(contactjsn.getPincodeRicerca());
            user.setSex(contactjsn.getSesso());
        }
        catch(Exception exception)
        {
            AppLogger.logE("HoldDbReaderHelper", "e", exception, LegacyDbMigrator.class);
            cursor.close();
            return false;
        }
        AppLogger.logD("HoldDbReaderHelper", user.toString(), LegacyDbMigrator.class);
        cursor.close();
        // Stored only after the profile fetch succeeded, so a failed run stores no partial user.
        DatabaseManager.getInstance().insertOrUpdateUser(user);
        BroadcastSender.getInstance().sendResult(stepOneText + "@@@@33", "MIGRATION");
        return true;
    }

    // Returns 0 if there is no legacy database, 1 after a full migration, -1 if the account could not be migrated.
    // Progress is broadcast as "<step text>@@@@<percent>".
    public static int makeMigrations()
    {
        int result = 0;
        // getReadableDatabase would create an empty file if none existed. Checking first leaves
        // result at 0 and touches nothing.
        if(WhichApp.getInstance().getDatabasePath("whichapp.db").exists())
        {
            LegacyDbMigrator helper = new LegacyDbMigrator(WhichApp.getInstance().getApplicationContext());
            SQLiteDatabase database = helper.getReadableDatabase();
            // The helper closes the database on every path, a row or the account that throws included.
            try
            {
                if(migrateAccount(database))
                {
                    String stepTwoText = WhichApp.getInstance().getResources().getString(R.string.migr_step_two);
                    BroadcastSender.getInstance().sendResult(stepTwoText + "@@@@33", "MIGRATION");
                    // With no orderBy, rows arrive in whatever order SQLite returns them, and that
                    // order decides each chat's last packet id.
                    Cursor cursor = database.query("messages", new String[] {
                        "account", "user", "resource", "text", "timestamp", "delay_timestamp", "incoming", "read", "sent", "error", 
                        "tag", "original_message", "name", "delivered", "packet_id"
                    }, null, null, null, null, null);
                    try
                    {
                        int count = cursor.getCount();
                        if(count > 0)
                        {
                            // The first row is migrated without a progress broadcast. Each later
                            // row sends one before it is migrated, using the index before it is
                            // incremented. With count 4, the loop sends 0*33/4+33=33, then
                            // 33/4+33=41, then 66/4+33=49, by integer division. The value 66 is
                            // sent only after the loop ends.
                            cursor.moveToFirst();
                            migrateMessage(cursor);
                            int index = 0;
                            while(cursor.moveToNext())
                            {
                                BroadcastSender.getInstance().sendResult(stepTwoText + "@@@@" + ((index * 33) / count + 33), "MIGRATION");
                                index++;
                                migrateMessage(cursor);
                            }
                        }
                        BroadcastSender.getInstance().sendResult(stepTwoText + "@@@@66", "MIGRATION");
                    }
                    finally
                    {
                        // If a row throws, the cursor still closes, but deleteDatabase is never
                        // reached. The legacy file then stays, and a later call starts again from
                        // the account step.
                        cursor.close();
                    }
                    String stepThreeText = WhichApp.getInstance().getResources().getString(R.string.migr_step_three);
                    BroadcastSender.getInstance().sendResult(stepThreeText + "@@@@70", "MIGRATION");
                    // Once the file is gone, the existence check makes later calls return 0.
                    WhichApp.getInstance().deleteDatabase("whichapp.db");
                    BroadcastSender.getInstance().sendResult(stepThreeText + "@@@@100", "MIGRATION");
                    result = 1;
                } else
                {
                    result = -1;
                }
            }
            finally
            {
                helper.close();
            }
        }
        return result;
    }

    /**
     * Left empty because makeMigrations opens only a file that already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase database)
    {
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Routes a downgrade to onUpgrade, which does nothing in effect. Without this override,
        // the default onDowngrade throws, so a file whose stored version is above 1 could not be
        // opened.
        onUpgrade(database, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Calls the empty onCreate, so a file with any older version opens with its tables
        // unchanged.
        onCreate(database);
    }

}
