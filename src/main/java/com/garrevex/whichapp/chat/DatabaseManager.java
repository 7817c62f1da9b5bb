/*
 * Keeps one greenDAO session over a writable SQLite database behind a lazily created singleton,
 * and offers lookups, inserts, updates and deletes for users, contacts, chats, messages, profile
 * pictures, locked jids and pending resend operations. Most lookups filter on one column and
 * return the first row, or null when nothing matches. Messages link to a chat through the chat's
 * id, and to the network through the packet id. insertReceivedMessage uses the packet id to skip
 * duplicates, and updateMessageStatus uses it to apply status changes. Deleting messages or a
 * contact is followed by a BroadcastSender broadcast with an update action.
 */
package com.garrevex.whichapp.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.ChatDao;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.ContactDao;
import com.garrevex.whichapp.dao.DaoMaster;
import com.garrevex.whichapp.dao.DaoSession;
import com.garrevex.whichapp.dao.LockedJid;
import com.garrevex.whichapp.dao.LockedJidDao;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.dao.MessageDao;
import com.garrevex.whichapp.dao.ProfilePicture;
import com.garrevex.whichapp.dao.ProfilePictureDao;
import com.garrevex.whichapp.dao.ToReSendOperations;
import com.garrevex.whichapp.dao.ToReSendOperationsDao;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.dao.UserDao;
import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.FileExtensions;
import com.garrevex.whichapp.util.SpecialMessages;

import de.greenrobot.dao.query.QueryBuilder;

import it.whichapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Database manager
 */
public class DatabaseManager {

    private static final String logTag = DatabaseManager.class.getSimpleName();
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DatabaseManager instance = null;
    /**
     * Every DAO below comes from the single session made in the constructor, so they share its
     * database and identity cache.
     */
    private UserDao userDao;
    private ContactDao contactDao;
    private MessageDao messageDao;
    private ProfilePictureDao profilePictureDao;
    private ChatDao chatDao;
    private LockedJidDao lockedJidDao;
    private ToReSendOperationsDao toResendOperationsDao;

    private DatabaseManager() {

        // The application context from WhichApp is used, so no activity context is held by the
        // singleton.
        Context context = WhichApp.getInstance().getApplicationContext();
        String nomedb = context.getResources().getString(R.string.dbname);
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, nomedb, null);
        // Opens the database file named by R.string.dbname, or creates it on first use; this is
        // disk work on whichever thread first calls getInstance.
        SQLiteDatabase db = helper.getWritableDatabase();

        DaoSession daoSession = new DaoMaster(db).newSession();
        this.userDao = daoSession.getUserDao();


        this.contactDao = daoSession.getContactDao();
        this.messageDao = daoSession.getMessageDao();
        this.profilePictureDao = daoSession.getProfilePictureDao();
        this.chatDao = daoSession.getChatDao();
        this.lockedJidDao = daoSession.getLockedJidDao();
        this.toResendOperationsDao = daoSession.getToReSendOperationsDao();

    }

    /**
     * Returns the first LockedJid row whose Jid equals jid, or null. isLocked, getNickName and
     * unlockUser all go through it.
     */
    private LockedJid findLockedJid(String jid) {

        QueryBuilder<LockedJid> queryBuilder = lockedJidDao.queryBuilder();
        queryBuilder.where(LockedJidDao.Properties.Jid.eq(jid));
        List<LockedJid> lockedJids = queryBuilder.list();
        if (lockedJids.isEmpty()) {
            return null;
        } else {
            return lockedJids.get(0);
        }
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each building a session.
     */
    public static DatabaseManager getInstance() {

        if (DatabaseManager.instance == null) {
            synchronized (DatabaseManager.class) {
                if (DatabaseManager.instance == null) {
                    DatabaseManager.instance = new DatabaseManager();
                }
            }
        }

        return DatabaseManager.instance;
    }

    /**
     * Add contact
     *
     * @param contactList - list of contact to add
     */
    public void addAllContacts(List<Contact> contactList) {

        // One transaction for the whole list; a row with the same primary key is overwritten
        // whole, not merged field by field as insertOrUpdateContact does.
        contactDao.insertOrReplaceInTx(contactList);
    }

    /**
     * List of all contacts
     */
    public List<Contact> getAllContacts() {

        return this.contactDao.loadAll();
    }

    /**
     * List of all to resend operations
     */
    public List<ToReSendOperations> getAllToResendOperation() {

        return this.toResendOperationsDao.loadAll();
    }

    /**
     * Get a single chat
     */
    public Chat getChat(String chatJid) {
        AppLogger.logD(logTag, "getChat" + chatJid, DatabaseManager.class);
        QueryBuilder<Chat> queryBuilder = this.chatDao.queryBuilder();
        // Exact match on JidTo; if several chats share it, the first row returned wins.
        queryBuilder.where(ChatDao.Properties.JidTo.eq(chatJid));
        List<Chat> chats = queryBuilder.list();
        if (chats.isEmpty()) {
            return null;
        } else {
            if (chats.size() > 0) {
                return chats.get(0);
            } else {
                return null;
            }
        }
    }

    /**
     * elenco degli ultimi messaggi di una chat, ghost o normali
     *
     * @param limit numero massimo di messaggi
     */
    public List<Message> getChatMessageList(long chatId, int limit, boolean isGhost) {

        List<Message> messageList;
        // Status is stored as a MessageStatus ordinal, so this filter and the others in this class
        // depend on the enum's declaration order.
        QueryBuilder<Message> queryBuilder = this.messageDao.queryBuilder();
        // delete outgoing ghost messages already received and removed
        queryBuilder.where(MessageDao.Properties.ChatId.eq(chatId), MessageDao.Properties.IsGhost.eq(true), MessageDao.Properties.Incoming.eq(false), MessageDao.Properties.GhostRemoved.eq(true), MessageDao.Properties.Status.eq(MessageStatus.RECEIVED.ordinal()));
        de.greenrobot.dao.query.Query<Message> messageQuery = queryBuilder.build();
        messageList = messageQuery.list();
        // This purge runs on every call, regardless of isGhost and limit, so loading a chat's
        // messages also deletes those rows for good.
        messageDao.deleteInTx(messageList);

        QueryBuilder<Message> listQueryBuilder = this.messageDao.queryBuilder();
        // isGhost picks the ghost or the normal stream of the chat; rows with GhostRemoved set are
        // left out of both.
        listQueryBuilder.where(MessageDao.Properties.ChatId.eq(chatId), MessageDao.Properties.IsGhost.eq(isGhost), MessageDao.Properties.GhostRemoved.eq(false));
        // Highest ids first, then capped: with limit 20 and 50 matching rows, the 20 largest ids
        // come back in descending id order.
        listQueryBuilder.orderDesc(MessageDao.Properties.Id);
        listQueryBuilder.limit(limit);
        messageQuery = listQueryBuilder.build();
        messageList = messageQuery.list();

        return messageList;
    }

    /**
     * List of chats
     */
    public List<Chat> getChats() {
        return this.chatDao.loadAll();
    }

    /**
     * find a contact
     */
    public Contact getContact(String jidFrom) {

        QueryBuilder<Contact> queryBuilder = this.contactDao.queryBuilder();
        // Exact equality on Jid; removeContactOperation passes its jid through
        // AppUtils.removeResourcesIfExist before calling this.
        queryBuilder.where(ContactDao.Properties.Jid.eq(jidFrom));
        List<Contact> contacts = queryBuilder.list();
        if (contacts.isEmpty()) {
            return null;
        } else {
            if (contacts.size() > 0) {
                return contacts.get(0);
            } else {
                return null;
            }
        }
    }

    /**
     * get chat that are group chats
     */
    public List<Chat> getGroups() {
        QueryBuilder<Chat> queryBuilder = this.chatDao.queryBuilder();
        queryBuilder.where(ChatDao.Properties.IsGroupChat.eq(true));
        // listLazy gives a greenDAO LazyList, which loads entities as they are accessed and holds
        // a cursor open until the list is closed.
        return queryBuilder.listLazy();
    }

    /**
     * get message from packet id
     */
    public Message getLastMessage(String packetId) {

        AppLogger.logD(logTag, "getLastMessage: " + packetId, DatabaseManager.class);
        // Unlike getMessage, a null packetId returns null without querying, and when several rows
        // share the packet id the first is returned instead of null.
        Message message = null;
        if (packetId != null) {
            QueryBuilder<Message> queryBuilder = this.messageDao.queryBuilder();
            queryBuilder.where(MessageDao.Properties.PacketId.eq(packetId));
            List<Message> lst = queryBuilder.list();
            if (!lst.isEmpty()) {
                message = lst.get(0);
            }
        }
        return message;
    }

    /**
     * get the last messages of each chat not read by the user
     */
    public List<Message> getLastMessageToReadForEachChat() {

        List<Message> messageList;
        Message msg;
        Chat chat;
        messageList = new ArrayList<Message>();
        List<Chat> chatList = getChats();
        String lastMessagePacketID;
        Iterator<Chat> iterator = chatList.iterator();
        while (iterator.hasNext()) {
            chat = iterator.next();
            lastMessagePacketID = chat.getLastMessagePacketId();
            // A chat adds nothing when its last packet id is null, when getMessage finds no single
            // row for it, or when that message's Read flag is null or true. So the result holds at
            // most one message per chat.
            if (lastMessagePacketID != null) {
                msg = getMessage(lastMessagePacketID);
                if (msg != null) {
                    if (msg.getRead() != null) {
                        if (!msg.getRead()) {
                            messageList.add(msg);
                        }
                    }
                }
            }
        }
        return messageList;
    }

    /**
     * find an entire message
     */
    public Message getMessage(String packetId) {

        QueryBuilder<Message> queryBuilder = this.messageDao.queryBuilder();
        queryBuilder.where(MessageDao.Properties.PacketId.eq(packetId));
        List<Message> lst = queryBuilder.list();
        // Null covers both no match and duplicates: only a packet id held by exactly one row
        // yields a message.
        if (lst == null || lst.isEmpty() || lst.size() != 1) {
            return null;
        } else {
            return lst.get(0);
        }
    }

    /**
     * get a nick of an entire jid
     */
    public String getNickName(String jid) {
        LockedJid lockedJid = this.findLockedJid(jid);
        // Null both when the jid is not locked and when it was locked with a null nick.
        return lockedJid != null ? lockedJid.getNickName() : null;
    }

    /**
     * retrieve profile picture of a chat
     */
    public ProfilePicture getProfilePicture(Chat chat) {
        // Delegates to the entity's to-one getter, which greenDAO resolves through the session the
        // chat is attached to.
        return chat.getProfilePicture();
    }

    /**
     * number of messages delivered but not read
     */
    public int getToReadMessage(String jid, boolean isGhost) {

        List<Message> messageList;
        Chat chat = getChat(jid);
        if (chat != null) {
            Long id = chat.getId();
            QueryBuilder<Message> countQueryBuilder = this.messageDao.queryBuilder();
            // Counts incoming, unread messages of the chosen ghost kind in the chat found by jid.
            // Incoming is compared with 1 because greenDAO stores booleans as integers. Returns 0
            // when no chat has that jid.
            countQueryBuilder.where(MessageDao.Properties.IsGhost.eq(isGhost), MessageDao.Properties.Incoming.eq(1), MessageDao.Properties.ChatId.eq(id), MessageDao.Properties.Read.eq(false));
            messageList = countQueryBuilder.list();
            return messageList.size();
        }
        return 0;
    }

    /**
     * recupero elenco messaggi da inviare al server
     */
    public List<Message> getToSendMessages() {

        // Picks messages to send again: every CREATED or ACK_WAITING message, and ERROR messages
        // unless their MimeType is one of the video extensions. A text's MimeType is null, which
        // SQL NOT IN never matches, so null is asked for on its own.
        QueryBuilder<Message> queryBuilder = this.messageDao.queryBuilder();
        // notIn takes a collection, so VIDEO_EXTENSIONS is wrapped in a HashSet, which also drops
        // any repeated entries.
        List<Message> toResend = queryBuilder.where(queryBuilder.or(
                queryBuilder.and(
                        MessageDao.Properties.Status.eq(MessageStatus.ERROR.ordinal()), queryBuilder.or(MessageDao.Properties.MimeType.isNull(), MessageDao.Properties.MimeType.notIn(new HashSet<>(Arrays.asList(FileExtensions.VIDEO_EXTENSIONS))))
                ),
                MessageDao.Properties.Status.eq(MessageStatus.ACK_WAITING.ordinal()),
                MessageDao.Properties.Status.eq(MessageStatus.CREATED.ordinal())))
                .list();
        AppLogger.logD(logTag, "getToSendMessages size-<> " + (toResend == null ? "nill" : "" + toResend.size()), DatabaseManager.class);
        return toResend;
    }

    /**
     * restituisce il primo utente salvato sul db
     */
    public User getUser() {

        List<User> userList;
        // First row of loadAll, in whatever order the table yields; null when no user is stored.
        userList = listaUser();
        if (userList.isEmpty()) {
            return null;
        }
        return userList.get(0);
    }

    /**
     * salvataggio sul db di una singola chat
     */
    public void insertOrUpdateChat(Chat chat) {
        AppLogger.logD(logTag, "insertOrUpdateChat" + chat.getJidTo(), DatabaseManager.class);
        // Not wrapped in a transaction, unlike most writes here; an existing chat with the same
        // key is overwritten.
        this.chatDao.insertOrReplace(chat);
    }

    /**
     * salvataggio o update di un singolo contatto
     */
    public void insertOrUpdateContact(Contact contact) {

        AppLogger.logD(logTag, "insertOrUpdateContact  -- jabber id --> " + contact.getJid(),DatabaseManager.class);
        // Merges into a stored contact with the same Jid. The nickname is always copied, even when
        // null. Picture, first name and last name are copied only when non-null, so a partial
        // update cannot blank them. Example: incoming nick "A" with a null picture over stored
        // nick "B" with picture 7 gives nick "A" and picture 7.
        Contact oldContact = getContact(contact.getJid());
        if (oldContact != null) {
            String nickName = contact.getNickName();
            Long pictureID = contact.getPicture();
            oldContact.setNickName(nickName);
            if (pictureID != null) {
                oldContact.setPicture(pictureID);
            }
            if (contact.getFirstName() != null) {
                oldContact.setFirstName(contact.getFirstName());
            }
            if (contact.getLastName() != null) {
                oldContact.setLastName(contact.getLastName());
            }
            // The loaded row is saved, so its key and untouched columns such as status_text are
            // kept.
            this.contactDao.insertOrReplaceInTx(oldContact);
        } else {
            // No stored contact with this Jid, so the incoming object is inserted as given.
            this.contactDao.insertOrReplaceInTx(contact);
        }
    }

    public void insertOrUpdateContactPicture(ProfilePicture contactPicture) {
        // Overwrites any picture row with the same key, in one transaction.
        profilePictureDao.insertOrReplaceInTx(contactPicture);
    }

    /**
     * salva sul db il messaggio singolo
     */
    public void insertOrUpdateMessage(Message message) {
        AppLogger.logD(logTag, "insertOrUpdateMessage --> " + message.getBody() + " isGhost --> " + message.getIsGhost(), DatabaseManager.class);
        // Inserts when the key is new, otherwise replaces the whole row.
        this.messageDao.insertOrReplaceInTx(message);
    }


    /**
     * salva un'operazione da reinviare
     */
    public void insertOrUpdateToResendOperations(ToReSendOperations operation) {

        this.toResendOperationsDao.insertOrReplace(operation);
    }

    /**
     * salva utente
     */
    public void insertOrUpdateUser(User user) {

        this.userDao.insertOrReplaceInTx(user);
    }

    /**
     * salva messaggio ricevuto
     *
     * @return false se il messaggio non ha packet id o è già presente
     */
    public boolean insertReceivedMessage(Message message) {

        boolean inserted;
        // A message without a packet id is logged as an error and not stored, since dedup relies
        // on that id.
        if (message.getPacketId() == null) {
            AppLogger.logE(logTag, "insertReceiveMessage - from: " + message.getFrom() + " - body: " + (message.getBody() == null ? "null" : message.getBody()), DatabaseManager.class);
            inserted = false;
        } else {
            QueryBuilder<Message> queryBuilder = this.messageDao.queryBuilder();
            queryBuilder.where(MessageDao.Properties.PacketId.eq(message.getPacketId()));
            // Returns true only when no stored message has this packet id yet; otherwise nothing
            // is written and false is returned.
            if (queryBuilder.list().isEmpty()) {
                inserted = true;
                this.messageDao.insertOrReplaceInTx(message);
            } else {
                inserted = false;
            }
        }
        return inserted;
    }

    /**
     * controlla se un singolo contatto è bloccato
     */
    public boolean isLocked(String jid) {

        // All locked rows are loaded only for the debug log; the answer comes from findLockedJid.
        List<LockedJid> lockList = this.lockedJidDao.loadAll();
        if (lockList != null) {
            AppLogger.logD(logTag, "lockUser +" + lockList.toString(), DatabaseManager.class);
        }
        boolean locked;
        LockedJid lockedJid = this.findLockedJid(jid);
        if (lockedJid != null) {
            locked = true;
        } else {
            locked = false;
        }
        AppLogger.logD(logTag, "isLocked " + jid + " " + locked, DatabaseManager.class);
        return locked;
    }

    /**
     * listUser
     */
    public List<User> listaUser() {
        return userDao.loadAll();
    }

    /**
     * lock an user
     */
    public void lockUser(String jid, String nick) {

        AppLogger.logD(logTag, "lockUser " + jid, DatabaseManager.class);
        // The nick stored here is what getNickName later returns for this jid.
        LockedJid lockedJid = new LockedJid();
        lockedJid.setJid(jid);
        lockedJid.setNickName(nick);
        this.lockedJidDao.insertOrReplace(lockedJid);
        List<LockedJid> lockList = this.lockedJidDao.loadAll();
        if (lockList != null) {
            AppLogger.logD(logTag, "lockUser +" + lockList.toString(), DatabaseManager.class);
        }
    }

    /**
     * rimozione di una lista di messaggi
     */
    public void removeAllMessage(List<Message> messages) {
        // Deletes in one transaction, then broadcasts MESSAGES_UPDATE even when the list was
        // empty.
        messageDao.deleteInTx(messages);
        BroadcastSender.getInstance().sendResult("message removed", "com.garrevex.newwhichapp.MESSAGES_UPDATE");
    }

    /**
     * rimozione di una chat
     */
    public void removeChat(Chat chat) {

        AppLogger.logD(logTag, "removeChat" + chat.getJidTo(), DatabaseManager.class);
        this.chatDao.delete(chat);
    }

    /**
     * rimozione contatto
     */
    public void removeContactOperation(String jid) {
        // The chat is looked up with the jid as given, while the contact lookup below strips the
        // resource first.
        Chat chat = getChat(jid);
        if (chat != null) {
            // The message list is read through the chat's to-many relation before the chat is
            // deleted, then the messages are deleted through removeAllMessage.
            List<Message> messages = chat.getMessageList();
            removeChat(chat);
            removeAllMessage(messages);
            AppLogger.logD(logTag, "removeContactOperation " + messages.size() + " msglist " + messages, DatabaseManager.class);
            AppLogger.logD(logTag, "removeContactOperation " + chat.getChatName() + " " + chat.getJidTo(), DatabaseManager.class);
        }

        Contact contact = getContact(AppUtils.removeResourcesIfExist(jid));
        if (contact != null) {
            this.contactDao.delete(contact);
            AppLogger.logD(logTag, "removeContactOperation " + contact.getNickName(), DatabaseManager.class);

            // ROSTER_UPDATED is sent only when a contact row was deleted; removing just a chat
            // yields only the MESSAGES_UPDATE from removeAllMessage.
            BroadcastSender.getInstance().sendResult("removeContactOperation " + contact.getNickName(), "com.garrevex.newwhichapp.ROSTER_UPDATED");

        }

    }

    /**
     * rimozione di un singolo messaggio
     */
    public void removeMessage(Message msg) {

        this.messageDao.delete(msg);
        // Sent after every single delete, so removing messages in a loop broadcasts once per
        // message.
        BroadcastSender.getInstance().sendResult("message removed", "com.garrevex.newwhichapp.MESSAGES_UPDATE");
    }

    /**
     * rimozione di una possibile operazione di resend
     */
    public void removeToReSendOperation(long id) {
        // Deleting a key with no row does nothing.
        this.toResendOperationsDao.deleteByKey(id);
    }

    /**
     * rimuove il resend della vcard
     */
    public void removeToResendVCardOperation() {

        List<ToReSendOperations> reSendList;
        QueryBuilder<ToReSendOperations> queryBuilder = this.toResendOperationsDao.queryBuilder();
        // Every pending operation whose Type equals 1 is removed, in a single transaction.
        queryBuilder.where(ToReSendOperationsDao.Properties.Type.eq(1));
        reSendList = queryBuilder.list();
        this.toResendOperationsDao.deleteInTx(reSendList);
    }

    /**
     * messaggi ricevuti e mai letti all'apertura della chat
     */
    public void setAllHasRead(String jid) {

        List<Message> messageList;
        Chat chat = getChat(jid);
        if (chat != null) {
            Long id = chat.getId();
            QueryBuilder<Message> messageQueryBuilder = messageDao.queryBuilder();
            // Marks each incoming unread message of the chat as read, ghost or not. Each one is
            // saved through insertOrUpdateMessage, so there is one transaction and one debug log
            // per message. Nothing happens when no chat has the jid.
            messageQueryBuilder.where(MessageDao.Properties.Incoming.eq(1), MessageDao.Properties.ChatId.eq(id), MessageDao.Properties.Read.eq(false));
            messageList = messageQueryBuilder.list();
            for (Message msg : messageList) {
                msg.setRead(true);
                insertOrUpdateMessage(msg);
            }
        }
    }

    /**
     * sblocca utente searchato
     */
    public void unlockUser(String jid) {

        AppLogger.logD(logTag, "unlockUser " + jid, DatabaseManager.class);
        LockedJid lockedJid = this.findLockedJid(jid);
        if (lockedJid != null) {
            AppLogger.logD(logTag, "unlockUser " + lockedJid.getJid(), DatabaseManager.class);
            // When nothing was locked for this jid, nothing is deleted and only the log below
            // runs.
            this.lockedJidDao.delete(lockedJid);
        }
        List<LockedJid> lockList = this.lockedJidDao.loadAll();
        if (lockList != null) {
            AppLogger.logD(logTag, "lockUser +" + lockList.toString(), DatabaseManager.class);
        }
    }

    /**
     * update messaggio singolo
     */
    public void update(Message msg) {
        AppLogger.logD(logTag, "insertOrUpdateMessage --> " + msg.getBody() + " isGhost --> " + msg.getIsGhost(), DatabaseManager.class);
        // Writes only if a row with msg's id already exists, so unlike insertOrUpdateMessage it
        // never creates a message.
        Message oldMessage = messageDao.load(msg.getId());
        if (oldMessage != null) {
            this.messageDao.insertOrReplaceInTx(msg);
        }
    }

    /**
     * update display status
     */
    public void updateContactStatus(String jid, String status_text) {

        Contact contact = getContact(jid);
        // Writes only when the text differs from the stored one, and a stored null counts as
        // different; an unknown jid is ignored.
        if (contact != null && (contact.getStatus_text() == null || !contact.getStatus_text().equals(status_text))) {
            contact.setStatus_text(status_text);
            this.contactDao.insertOrReplaceInTx(contact);
        }

    }

    /**
     * update messaggio
     */
    public synchronized void updateMessageStatus(String packetID, int status) {
        Message ackMessage;
        QueryBuilder<Message> queryBuilder = this.messageDao.queryBuilder();
        queryBuilder.where(MessageDao.Properties.PacketId.eq(packetID));
        List<Message> listMsg = queryBuilder.list();
        // Exactly one row with the packet id is needed; none or several are logged as an error and
        // nothing changes.
        if (listMsg != null && !listMsg.isEmpty() && listMsg.size() == 1) {
            ackMessage = listMsg.get(0);
            AppLogger.logD(logTag, "updateMessageStatus ackMessage -<>" + packetID + " status -<>" + status + " old_status" + ackMessage.getStatus(), DatabaseManager.class);
            // Messages that SpecialMessages does not count as normal are deleted when their status
            // arrives, not updated.
            if (!SpecialMessages.isNormalMessage(ackMessage)) {
                this.messageDao.delete(ackMessage);
                AppLogger.logD(logTag, "updateMessageStatus special message removed -<>", DatabaseManager.class);
            } else if (ackMessage.getStatus() != MessageStatus.RECEIVED.ordinal()) {
                ackMessage.setStatus(status);
                insertOrUpdateMessage(ackMessage);
            }
        } else {
            AppLogger.logE(logTag, "updateMessageStatus status id problem", DatabaseManager.class);
        }
    }

}
