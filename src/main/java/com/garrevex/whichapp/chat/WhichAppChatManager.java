/*
 * Keeps one process-wide registry of Smack Chat and MultiUserChat objects keyed by jid, and keeps
 * the database chat rows in step with them through getOrCreateDbChat. addMessageToChat finds the
 * peer jid of a message, creates the chat on demand and stores the message; chatCreated reacts to
 * Smack creating a chat and joins group rooms. Both getOrCreate methods are synchronized on the
 * instance, which guards the two HashMaps. Jids containing AppLogger.conferenceDomain are treated
 * as groups throughout.
 */
package com.garrevex.whichapp.chat;

import android.app.ProgressDialog;

import com.garrevex.whichapp.WhichAppActivity;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.SpecialMessages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class WhichAppChatManager implements ChatManagerListener, MessageListener {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile WhichAppChatManager instance;
	static final String TAG = WhichAppChatManager.class.getSimpleName();
	/**
	 * Keyed by the jid exactly as passed to getOrCreateChat, while the Smack chat itself is
	 * created for the jid with its resource stripped.
	 */
	private Map<String, Chat> chats;
	private Map<String, MultiUserChat> multiUserChats;

	private WhichAppChatManager() {
		chats = new HashMap<String, Chat>();
		multiUserChats = new HashMap<String, MultiUserChat>();
	}

	/**
	 * 
	 * @param chatName
	 *            null for unknown name
	 */
	private com.garrevex.whichapp.dao.Chat getOrCreateDbChat(String jid, boolean isGroup,
			String chatName, boolean isOwner) {
		boolean isNewChat = false;
		boolean saveOrUpdate = false;
		// Stripping the resource makes "bob@host/phone" and "bob@host" share one database row.
		jid = AppUtils.removeResourcesIfExist(jid);

		com.garrevex.whichapp.dao.Chat chat = DatabaseManager.getInstance().getChat(jid);

		if (chat == null) {
			isNewChat = true;
			chat = new com.garrevex.whichapp.dao.Chat();
			chat.setJidTo(jid);
			chat.setIsGroupChat(isGroup);
			chat.setCreatedTimeStamp(System.currentTimeMillis());
			chat.setBanned(false);
			// Only a newly created row gets an admin; passing isOwner for an existing row changes
			// nothing here.
			if (isOwner)
				chat.setAdmin(DatabaseManager.getInstance().getUser().getJid());
			saveOrUpdate = true;

			// With no name given, a one-to-one chat takes the stored contact's nickname and
			// picture, or keeps "new contact" if there is no contact; a group falls back to the
			// name derived from its jid.
			if (chatName == null) {
				String nickName = "new contact";
				if (!chat.getIsGroupChat()) {
					Contact contactDAO = DatabaseManager.getInstance()
							.getContact(chat.getJidTo());
					if (contactDAO != null) {

						nickName = contactDAO.getNickName();

						// Impostazione dell'avatar
						chat.setPicture(contactDAO.getPicture());

					}
				}
				// group
				else {
					nickName = chat.getChatName();
					if (nickName == null || nickName.isEmpty())
						nickName = AppUtils.getGroupNameFromJid(chat
								.getJidTo());

				}
				chat.setChatName(nickName);
			} else {
				chat.setChatName(chatName);
			}
		}

		// A given name always overrides the stored one and forces a write, even for an existing
		// row.
		if (chatName != null) {
			chat.setChatName(chatName);
			saveOrUpdate = true;
		}

		if (chat.getBanned()) {
			// rimuovo il blocco
			chat.setBanned(false);
			saveOrUpdate = true;
		}

		// The database is written only when something changed; for example, an existing unbanned
		// chat looked up with a null name is returned without a write.
		if (saveOrUpdate)
			DatabaseManager.getInstance().insertOrUpdateChat(chat);

		if (isNewChat && isGroup) {
			// A group created by someone else fetches its picture on a separate thread, and only
			// the first creation of its row starts that thread.
			if (!isOwner)
				new Thread(new UpdateGroupPictureRunnable(
						jid)).start();
		}
		return chat;
	}

	public static WhichAppChatManager getInstance() {
		AppLogger.logD(TAG, "getInstance", WhichAppChatManager.class);
		if (instance == null) {
			synchronized (WhichAppChatManager.class) {
				if (instance == null) {
					AppLogger.logD(TAG, "instance == null", WhichAppChatManager.class);
					instance = new WhichAppChatManager();
					AppLogger.logD(TAG, "instance != null", WhichAppChatManager.class);
				}
			}
		}
		AppLogger.logD(TAG, "return instance " + instance, WhichAppChatManager.class);
		return instance;
	}

	/**
	 * Aggiunge il messaggio alla chat: esso fa crescere la chat oppure ne crea
	 * una nuova
	 */
	public void addMessageToChat(Message message,
			org.jivesoftware.smack.packet.Message packet) {
		// Special messages are only logged, never stored or attached to a chat.
		if (!SpecialMessages.isNormalMessage(message)) {
			AppLogger.logE(TAG,
					"addMessageToChat - Special Message " + packet.toXML(),
					WhichAppChatManager.class);
		} else {

			String jid;

			// The peer is the recipient for outgoing messages and the sender for incoming ones.
			if (!message.getIncoming())
				jid = AppUtils.removeResourcesIfExist(message.getTo());
			else
				jid = AppUtils.removeResourcesIfExist(message.getFrom());

			com.garrevex.whichapp.dao.Chat chat = DatabaseManager.getInstance().getChat(jid);

			if (chat == null) {
				if (jid.contains(AppLogger.conferenceDomain))
					getOrCreateMultiUserChat(jid, null, false, false);
				else
					getOrCreateChat(jid);

				// The row is read again because the getOrCreate calls store it through
				// getOrCreateDbChat and return Smack objects, not the row.
				chat = DatabaseManager.getInstance().getChat(
						AppUtils.removeResourcesIfExist(jid));
			}

			if (chat != null) {
				List<Message> messages = chat.getMessageList();
				message.setChatId(chat.getId());
				DatabaseManager.getInstance().insertOrUpdateMessage(
						message);
				messages.add(message);
				if (!message.getIsGhost()) {
					AppLogger.logD(TAG,
							"addMessageToChat " + message.getPacketId(),
							WhichAppChatManager.class);
					// Ghost messages are stored but leave the last-message pointer alone; the
					// pointer comes from the packet's id, not the dao's.
					chat.setLastMessagePacketId(packet.getPacketID());
				}
				// createdTimeStamp is overwritten with the current time for every stored message.
				chat.setCreatedTimeStamp(System.currentTimeMillis());

				DatabaseManager.getInstance().insertOrUpdateChat(chat);
			}

		}
	}

	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		AppLogger.logD(TAG, "chatCreated: " + chat.getParticipant(),
				WhichAppChatManager.class);

		// For a group, initChat creates the row first with isOwner false, which starts the picture
		// thread; getOrCreateMultiUserChat then passes a name derived from the jid, which rewrites
		// the name and saves the row again.
		if (chat.getParticipant().contains(AppLogger.conferenceDomain)) {
			initChat(chat.getParticipant());
			MultiUserChat groupChat = getOrCreateMultiUserChat(
					chat.getParticipant(),
					AppUtils.getGroupNameFromJid(chat.getParticipant()),
					true, false);
			try {
				// The room is joined with the current user's nickname; a failure is only logged.
				groupChat.join(DatabaseManager.getInstance().getUser()
						.getNickname());
			} catch (Exception e) {
				AppLogger.logE(TAG, "chatCreated listener", e,
						WhichAppChatManager.class);
			}
		}

		BroadcastSender.getInstance().sendResult("CHAT_UPDATE",
				"com.garrevex.newwhichapp.CHAT_UPDATE");

	}

	public synchronized Chat getOrCreateChat(String jid) {
		AppLogger.logD(TAG, "getOrCreateChat --<> " + jid, WhichAppChatManager.class);
		getOrCreateDbChat(jid, false, null, false);
		Chat chat = chats.get(jid);
		if (chat == null) {
			chat = ChatManager
					.getInstanceFor(ConnectionManager.getInstance()
							.getConnection()).createChat(
							AppUtils.removeResourcesIfExist(jid), this);
			chats.put(jid, chat);
			AppLogger.logD(TAG, "chat created " + chat.toString(),
					WhichAppChatManager.class);
		}
		return chat;
	}

	public synchronized MultiUserChat getOrCreateMultiUserChat(String jid, String chatName,
			boolean isOwner, boolean fast) {
		AppLogger.logD(TAG, "getOrCreateMultiUserChat --<> " + jid,
				WhichAppChatManager.class);
		// With fast set, only the in-memory MultiUserChat is returned or created, and the database
		// is left untouched.
		if (!fast)
			getOrCreateDbChat(jid, true, chatName, isOwner);

		MultiUserChat chat = multiUserChats.get(jid);
		if (chat == null) {
			XMPPConnection connection = ConnectionManager.getInstance()
					.getConnection();
			chat = new MultiUserChat(connection, jid);
			multiUserChats.put(jid, chat);
			AppLogger.logD(
					TAG,
					"multiUserChat created " + chat.toString() + " - "
							+ connection, WhichAppChatManager.class);
		}

		return chat;
	}

	/**
	 * Init di entità del db garantite dal fatto che viene creata una chat
	 */
	public com.garrevex.whichapp.dao.Chat initChat(String jid) {
		if (jid.contains(AppLogger.conferenceDomain))
			return getOrCreateDbChat(jid, true, null, false);
		else
			return getOrCreateDbChat(jid, false, null, false);
	}

	public void lockUserOperations(String jid, WhichAppActivity activity) {
		String owner = DatabaseManager.getInstance().getUser().getJid();
		// The dialog is handed to BlockUserTask, which shows and dismisses it.
		ProgressDialog dialog = new ProgressDialog(activity);

		new BlockUserTask(dialog, activity, owner, jid).execute();
	}

	@Override
	public void processMessage(Chat chat,
			org.jivesoftware.smack.packet.Message message) {
		// This listener only logs the packet and stores nothing.
		AppLogger.logD(
				TAG,
				"processMessage: " + chat.getParticipant() + " message "
						+ message.toXML(), WhichAppChatManager.class);
	}
}
