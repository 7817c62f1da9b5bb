/*
 * Handles every incoming XMPP message that is neither a delivery receipt nor a client ack.
 * processPacket broadcasts MESSAGE_RECEIVED, then shouldContinueProcessing consumes control
 * messages (commands, group invitations, leave-room notices and block texts), acts on them and
 * starts an AckRunnable thread. Only a plain message with a body is stored, added to its chat,
 * broadcast and notified. A ReceiptRunnable thread then starts if the sender asked for a receipt.
 * In the other direction, onReceiptReceived marks a sent message as received and answers with a
 * custom ack IQ.
 */
package com.garrevex.whichapp.receiver;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.chat.WhichAppChatManager;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.NotificationHelper;
import com.garrevex.whichapp.chat.VCardManager;
import com.garrevex.whichapp.tasks.UpdateGroupPictureTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.SpecialMessages;
import com.garrevex.whichapp.whichappPacket.CommandExtension;
import com.garrevex.whichapp.whichappPacket.ExtensionItem;
import com.garrevex.whichapp.whichappPacket.LeaveRoomExtension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

public class MessagePacketListener implements com.garrevex.whichapp.listeners.ConnectionUpdateListener,
		PacketListener, ReceiptReceivedListener {

	private static PacketTypeFilter typeFilter;
	private static PacketExtensionFilter receiptFilter, ackFilter;
	private static AndFilter combinedFilter;
	private static NotFilter notReceiptFilter, notAckFilter;
	private static MessagePacketListener instance;
	private static String tag = MessagePacketListener.class.getSimpleName();

	private static Map<String, String> lastResource = new HashMap<String, String>();

	private MessagePacketListener() {
		AppLogger.logD(tag, "init", MessagePacketListener.class);
	}

	/**
	 * Deletes, through removeContactOperation, each contact whose JID is the body of an item named
	 * "jid". Items with any other name or with a null body are skipped.
	 */
	private static void removeContacts(CommandExtension commandExtension,
			ArrayList<ExtensionItem> items) {
		for (ExtensionItem item : items) {
			String name = item.getName();
			AppLogger.logD(tag, "delete contact commandExtension name " + name, MessagePacketListener.class);
			if (name.equals("jid")) {
				String deletedJid = item.getBody();
				if (deletedJid != null) {
					AppLogger.logD(tag, "delete contact commandExtension jid " + deletedJid, MessagePacketListener.class);
					AppLogger.logD(tag, commandExtension.toString(), MessagePacketListener.class);
					DatabaseManager.getInstance().removeContactOperation(
							deletedJid);
				}
			}
		}
	}
	/**
	 * For each "roomJid" item, starts an UpdateGroupPictureTask for that room and also starts an
	 * AckRunnable thread, so two such items start two ack threads.
	 */
	private void handleRoomCommand(Message packet,
			CommandExtension commandExtension, ArrayList<ExtensionItem> items) {
		for (ExtensionItem item : items) {
			String name = item.getName();
			AppLogger.logD(tag, "commandExtension name " + name, MessagePacketListener.class);
			if (name.equals("roomJid")) {
				AppLogger.logD(tag, commandExtension.toString(), MessagePacketListener.class);
				String updatedRoom = item.getBody();
				AppLogger.logD(tag, "commandExtension jid " + updatedRoom, MessagePacketListener.class);
				UpdateGroupPictureTask updateTask = new UpdateGroupPictureTask();
				updateTask.setJid(updatedRoom);
				updateTask.execute(null);
				runAsync(packet);
			}
		}
	}
	
	/**
	 * Returns false when the message was handled here as a control message, and true only for a
	 * plain message with a non-null body. The checks run in a fixed order: the first
	 * CommandExtension ends the search, then a conference invitation is tested, then a leave-room
	 * extension, then a block text.
	 */
	private boolean shouldContinueProcessing(Message message) {
		boolean shouldContinueProcessing = true;
		Collection<PacketExtension> extensions = message.getExtensions();
		for (PacketExtension packetExtension : extensions) {
			if (packetExtension instanceof CommandExtension) {
				CommandExtension commandExtension = (CommandExtension) packetExtension;
				String commandValue = commandExtension.getCommandValue();
				ArrayList<ExtensionItem> items = commandExtension.getItems();
				AppLogger.logD(tag, "commandExtension " + commandExtension.toString(), MessagePacketListener.class);
				if (commandValue.equals("vcardUpdate")) {
					runAsync(message);
					updateVcards(commandExtension, items);
				}
				
				if (commandValue.equals(AppLogger.photoGroupUpdateAction)) {
					handleRoomCommand(message,commandExtension, items);
				}
				
				if (commandValue.equals(AppLogger.addMemberAction) || commandValue.equals(AppLogger.removeMemberAction)) {
					runAsync(message);
				}
				
				if (commandValue.equals(AppLogger.deleteContactAction)) {
					runAsync(message);
					removeContacts(commandExtension, items);
				}
				// A command whose value matches no branch above is still consumed here, and no ack
				// thread is started for it.
				return false;
			}
		}
		AppLogger.logD(tag, "filterOperationsMustContinue --<> " + message.toXML(), MessagePacketListener.class);
		// An "x" element in the jabber:x:conference namespace marks a group invitation; the sender
		// address is then used as the room JID.
		PacketExtensionFilter packetExtensionFilter = new PacketExtensionFilter("x", "jabber:x:conference");
		// Null when the message has no whichappleaveroom element. It is tested only after the
		// invitation check, so a message carrying both is treated as an invitation.
		LeaveRoomExtension leaveRoomExtension= (LeaveRoomExtension) message.getExtension("whichappleaveroom", "whichapp");
		if (packetExtensionFilter.accept(message)) {
			runAsync(message);
			PacketExtension packetExtension = message.getExtension("x",
					"http://jabber.org/protocol/muc#user");
			if (packetExtension != null) {
				AppLogger.logD(tag, "" + packetExtension.toXML(), MessagePacketListener.class);
			}
			String roomJidString =  message.getFrom();
			String roomName = AppUtils.getGroupNameFromJid(roomJidString);
			// The room is joined with the stored user's nickname. Join failures are only logged,
			// and the message counts as handled either way.
			if (roomName != null && roomJidString != null) {
				MultiUserChat groupChat = WhichAppChatManager.getInstance().getOrCreateMultiUserChat(roomJidString, roomName, false,false);
				try {
					AppLogger.logD(tag, "filterOperationsMustContinue --<> join room" + roomName, MessagePacketListener.class); 
					groupChat.join(DatabaseManager.getInstance().getUser().getNickname());
					AppLogger.logD(tag, "filterOperationsMustContinue --<> joined room" + roomName, MessagePacketListener.class); 
				} catch (NoResponseException e) {
					AppLogger.logE(tag, "filterOperationsMustContinue" +roomName, e, MessagePacketListener.class);
				} catch (XMPPErrorException e) {
					AppLogger.logE(tag, "filterOperationsMustContinue" + roomName, e, MessagePacketListener.class);
				} catch (NotConnectedException e) {
					AppLogger.logE(tag, "filterOperationsMustContinue" + roomName, e, MessagePacketListener.class);
				}
			}
			shouldContinueProcessing = false;
		} else if (leaveRoomExtension != null) {
			runAsync(message);
			String roomNameForJid = leaveRoomExtension.getRoomJid();
			// The room JID is looked up without its resource part. If no chat is stored for it,
			// nothing is marked, but the message is still consumed.
			com.garrevex.whichapp.dao.Chat chat = DatabaseManager.getInstance().getChat(AppUtils.removeResourcesIfExist(roomNameForJid));
			if (chat != null) {
				AppLogger.logD(tag, "set banned for chat " + chat.getJidTo(), MessagePacketListener.class);
				chat.setBanned(true);
				DatabaseManager.getInstance().insertOrUpdateChat(chat);
			} 
			shouldContinueProcessing = false;
		} else {
			String messageBody = message.getBody();
			// A body containing "WHICHAPPBLOCK:" toggles a block, decided by the second
			// colon-separated field. For "WHICHAPPBLOCK:YES", split gives "YES", which locks the
			// sender and removes them as a contact; any other value unlocks the sender.
			if (messageBody != null && messageBody.contains("WHICHAPPBLOCK:")) {
				runAsync(message);
				boolean lockStatus = messageBody.split(":")[1].equals("YES");
				if (lockStatus) {
					String jid = message.getFrom();
					com.garrevex.whichapp.dao.Contact contact = DatabaseManager.getInstance().getContact(AppUtils.removeResourcesIfExist(message.getFrom()));
					// The nickname stored with the lock is read before removeContactOperation
					// runs. It comes from the stored contact when one exists, otherwise from
					// getNickName.
					String nickName = contact != null ? contact.getNickName() : DatabaseManager.getInstance().getNickName(AppUtils.removeResourcesIfExist(message.getFrom()));
					DatabaseManager
					.getInstance().lockUser(AppUtils.removeResourcesIfExist(message.getFrom()),
					nickName);
					DatabaseManager.getInstance()
				.removeContactOperation(AppUtils.removeResourcesIfExist(jid));
					
				} else {
					DatabaseManager
					.getInstance().unlockUser(AppUtils.removeResourcesIfExist(message.getFrom()));
				}
				shouldContinueProcessing = false;
			} else {
				// A message with no control payload and no body is dropped, and no ack thread is
				// started for it.
				shouldContinueProcessing = messageBody != null;
			}
			
		}
	
		return shouldContinueProcessing;
	}

	private static void updateVcards(CommandExtension commandExtension,
			ArrayList<ExtensionItem> items) {
		for (ExtensionItem item : items) {
			String name = item.getName();
			AppLogger.logD(tag, "commandExtension name " + name, MessagePacketListener.class);
			if (name.equals("jid")) {
				AppLogger.logD(tag, commandExtension.toString(), MessagePacketListener.class);
				String updatedJid = item.getBody();
				AppLogger.logD(tag, "commandExtension jid " + updatedJid, MessagePacketListener.class);
				VCardManager.getInstance().updateVcard(updatedJid, -1L);
			}
		}
	}

	/**
	 * Each call starts a new thread running AckRunnable on the message; nothing here waits for
	 * these threads or limits their number.
	 */
	private void runAsync(Message message) {
		Thread thread = new Thread(new AckRunnable(message));
		thread.start();
	}

	public static MessagePacketListener getInstance() {
		if (instance == null) {
			synchronized (MessagePacketListener.class) {
				instance = new MessagePacketListener();
			}
		}
		return instance;
	}

	public static Map<String, String> getLastResource() {
		return lastResource;
	}

	@Override
	public void onReceiptReceived(String fromJid, String toJid, final String id) {
		AppLogger.logD(tag, "onReceiptReceived " + fromJid, MessagePacketListener.class);
		DatabaseManager.getInstance().updateMessageStatus(id,
				MessageStatus.RECEIVED.ordinal());
		BroadcastSender.getInstance().sendResult("Recived",
				"com.garrevex.newwhichapp.MESSAGES_UPDATE");
		// Send receipt ack
		IQ ack = new IQ() {
			// The ack text is the message id followed by "_receipt", so id "abc" gives
			// "abc_receipt".
			private String ackText = id + "_receipt";

			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				// Builds the element x in the whichappClientAck namespace, holding the ack text.
				// ackFilter in updateConnection excludes this same element, so acks arriving at
				// this client never reach processPacket.
				buf.append("<").append("x").append(" xmlns=\"").append("whichappClientAck").append("\">").append(ackText)
						.append("</").append("x").append(">");
				return buf.toString();
			}
		};

		ack.setType(IQ.Type.SET);
		ack.setFrom(toJid);
		ack.setTo(fromJid);
		ack.setPacketID(System.currentTimeMillis() + "");

		try {
			AppLogger.logD(tag, "send whichapp ack " + ack.toXML(), MessagePacketListener.class);
			XMPPConnection connection = ConnectionManager.getInstance()
					.getConnection();
			connection.sendPacket(ack);
		} catch (NotConnectedException e) {
			AppLogger.logE(tag, "onReceiptReceived - error sending ack", e, MessagePacketListener.class);
		}
	}

	@Override
	public void processPacket(Packet packet) {
		AppLogger.logD(tag, "processPacket " + packet.toXML().toString(), MessagePacketListener.class);
		Message message = (Message) packet;
		BroadcastSender.getInstance().sendResult(
				"com.garrevex.newwhichapp.MESSAGE_RECEIVED_MESSAGE",
				"com.garrevex.newwhichapp.MESSAGE_RECEIVED");
		boolean shouldProcessPacket = shouldContinueProcessing(message);
		if (shouldProcessPacket == true) {
			com.garrevex.whichapp.dao.Message mMessage = new com.garrevex.whichapp.dao.Message();
			SpecialMessages.fillDaoMessageFromReceivedMessage(mMessage,
					message);
			// When insertReceivedMessage returns false, the chat update, broadcast and
			// notification are skipped. The ack thread still starts, and a requested receipt is
			// still sent.
			boolean inserItem = DatabaseManager.getInstance().insertReceivedMessage(mMessage);
			runAsync(message);
			if (inserItem == true) {
				WhichAppChatManager.getInstance().addMessageToChat(mMessage, message);
				BroadcastSender.getInstance().sendResult("new Message",
						"com.garrevex.newwhichapp.MESSAGES_UPDATE");
				String fromParam = packet.getFrom();
				String currChatJid = ChatState.getInstance().getCurrChat();
				// No notification is shown when the sender's JID, without its resource, matches
				// the chat that is open. When no chat is open, every new message shows one.
				boolean shouldShowNotific = currChatJid == null
						|| ! currChatJid.equals(AppUtils.removeResourcesIfExist(fromParam));
				if (shouldShowNotific) {
					NotificationHelper.getInstance(WhichApp.getInstance())
					.showNotific(mMessage);
				}
			}
			// The extension is looked up by namespace alone. Incoming "received" receipts are
			// already filtered out, so a match here starts a ReceiptRunnable thread.
			PacketExtension packetExtension = message
					.getExtension("urn:xmpp:receipts");
			AppLogger.logD(tag, "sendReciptIfRequested " + message.toXML(), MessagePacketListener.class);
			if (packetExtension != null) {
				AppLogger.logD(tag, "send recipt " + message.toXML(), MessagePacketListener.class);
				Thread thread = new Thread(new ReceiptRunnable(message));
				thread.start();
			}
		}
	}

	/**
	 * Passes only Message packets that carry neither a "received" element in urn:xmpp:receipts nor
	 * an "x" element in whichappClientAck. The shared instance is added to the connection with
	 * that filter.
	 */
	public void updateConnection(XMPPConnection connection) {
		typeFilter = new PacketTypeFilter(Message.class);
		receiptFilter = new PacketExtensionFilter("received", "urn:xmpp:receipts");
		ackFilter = new PacketExtensionFilter("x", "whichappClientAck");
		notReceiptFilter = new NotFilter(receiptFilter);
		notAckFilter = new NotFilter(ackFilter);
		combinedFilter = new AndFilter(typeFilter, notReceiptFilter,notAckFilter);
		connection.addPacketListener(instance, combinedFilter);
	}

}
