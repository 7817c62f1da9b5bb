/*
 * Converts messages in both directions between the app's stored Message records and Smack packets,
 * and sends the control messages used for groups and contacts. An outgoing control record is made
 * by a create method, then prepareMessageToBeSent turns it into a packet and stores it. The packet
 * then gets a CommandExtension or LeaveRoomExtension and is queued as a MessageSendTask in
 * ChatState, under a time-based id that an intent hands to WhichAppService. Incoming packets go
 * through fillDaoMessageFromReceivedMessage, which reads the extensions and then the location and
 * file markers in the body. Markers in the body decide whether a message counts as normal, and
 * only normal messages get locale, name, receipt or sender data and reach the chat and the UI.
 */
package com.garrevex.whichapp.util;

import android.content.Context;
import android.content.Intent;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.WhichAppChatManager;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.receiver.MessagePacketListener;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.tasks.MessageSendTask;
import com.garrevex.whichapp.whichappPacket.CommandExtension;
import com.garrevex.whichapp.whichappPacket.DelayExtension;
import com.garrevex.whichapp.whichappPacket.GhostExtension;
import com.garrevex.whichapp.whichappPacket.LeaveRoomExtension;
import com.garrevex.whichapp.whichappPacket.LocaleExtension;
import com.garrevex.whichapp.whichappPacket.NameExtension;
import com.garrevex.whichapp.whichappPacket.OriginalMessageExtension;
import com.garrevex.whichapp.whichappPacket.ScreenshotExtension;
import com.garrevex.whichapp.whichappPacket.SenderExtension;

import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class SpecialMessages {

	private final static String tag = SpecialMessages.class.getName();
	
	/**
	 * Builds an outgoing, non-ghost record whose body is the caller's text unchanged. Whether it
	 * later counts as a normal message depends on that body containing the block or
	 * special-command markers.
	 */
	public static Message createLockSpecialMessageDao(String messageSpecialBody, String from, String to) {

		Message message = new Message();
		message.setFrom(from);
		message.setBody(messageSpecialBody);
		message.setTo(to);
		message.setIsGhost(false);
		message.setIncoming(false);
		
		return message;
	}
	
	
	
	/**
	 * The WHICHAPPLEAVEROOM body is the marker isLeaveGroupMessage looks for, so
	 * prepareMessageToBeSent treats the result as a non-normal packet of chat type.
	 */
	public static Message createLeaveRemoveUserSpecialMessageDao(String from, String to) {
		
		Message message = new Message();
		message.setFrom(from);
		message.setBody("WHICHAPPLEAVEROOM");
		message.setTo(to);
		message.setIsGhost(false);
		message.setIncoming(false);
		
		return message;
	}
	
	/**
	 * This builder and the next two produce identical records, each with the special-command
	 * marker as body and type 0. Which command is meant is decided only by the CommandExtension
	 * that the send methods attach afterwards.
	 */
	public static Message createAddRemoveUserSpecialMessageDao(String from, String to) {
		
		Message message = new Message();
		message.setFrom(from);
		message.setBody("WHICHAPP_SPECIAL_COMMAND");
		message.setType(0);
		message.setTo(to);
		message.setIsGhost(false);
		message.setIncoming(false);
		
		return message;
	}
	
	public static Message createGroupPictureSpecialMessageDao(String from, String to) {
		
		Message message = new Message();
		message.setFrom(from);
		message.setBody("WHICHAPP_SPECIAL_COMMAND");
		message.setType(0);
		message.setTo(to);
		message.setIsGhost(false);
		message.setIncoming(false);
		
		return message;
	}
	
	
	public static Message createAskVcardSpecialMessageDao(String from, String to) {
		
		Message message = new Message();
		message.setFrom(from);
		message.setBody("WHICHAPP_SPECIAL_COMMAND");
		message.setType(0);
		message.setTo(to);
		message.setIsGhost(false);
		message.setIncoming(false);
		
		return message;
	}
	
	/**
	 * Converts a stored record into a Smack packet. As side effects it gives the record a packet
	 * id, marks it CREATED and writes it to the database; for normal messages it also registers it
	 * with the chat manager and broadcasts a UI update. Callers may add extensions to the returned
	 * packet afterwards, as the send methods do.
	 */
	public static org.jivesoftware.smack.packet.Message prepareMessageToBeSent(Message messageToSend) {
		
		org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message();
		packet.setBody(messageToSend.getBody());

		// if you have a device type, appened on from
		String from = messageToSend.getFrom();
		// Only the packet's sender gets the device type as a resource. For example, from
		// alice@host with deviceType android becomes alice@host/android, while the record keeps
		// alice@host.
		if ((AppLogger.deviceType != null) && (!AppLogger.deviceType.isEmpty()))
			from = from + "/" + AppLogger.deviceType;		
		packet.setFrom(from);
		packet.setTo(messageToSend.getTo());
		if (isNormalMessage(messageToSend)) {
			// set locale
			LocaleExtension locale = new LocaleExtension();
			// The locale travels with a leading underscore, for example it becomes _it, and the
			// receiving side stores the value exactly as received.
			locale.setLocale("_" + AppPreferences.getInstance().getLoclale());
			packet.addExtension(locale);
			// set name
			NameExtension name = new NameExtension();
			name.setName(DatabaseManager.getInstance().getUser().getNickname());

			packet.addExtension(name);
		}
		
		// if set fill ghost information
		
		if (messageToSend.getIsGhost() == true) {
			GhostExtension ghost = new GhostExtension();
			// The life is sent as a decimal string, which fillDaoMessageFromReceivedMessage parses
			// back with Integer.parseInt.
			ghost.setLifeInSeconds(messageToSend.getLifeInSecond() + "");
			packet.addExtension(ghost);
		}
		if (isNormalMessage(messageToSend)) {
			// One-to-one recipients get a delivery-receipt request. Recipients in the conference
			// domain instead get our own jid in a SenderExtension, which the receiver prefers over
			// the resource when it names the group sender.
			if (messageToSend.getTo().contains(AppLogger.conferenceDomain) == false) {
				DeliveryReceiptManager.addDeliveryReceiptRequest(packet);
			} else {
				SenderExtension sender = new SenderExtension();
				sender.setJid(DatabaseManager.getInstance().getUser().getJid());
				packet.addExtension(sender);
			}
			
		} else {
			// Control messages are forced to chat type, while normal messages keep the packet's
			// default type.
			packet.setType(Type.chat);
		}

		// Reusing a stored id keeps a resent record and its packet on the same id. Otherwise the
		// record takes the id Smack generated, and this must happen before the database write
		// below so that the stored row carries it.
		if ((messageToSend.getPacketId() != null) && (!messageToSend.getPacketId().isEmpty()))
			packet.setPacketID(messageToSend.getPacketId());
		else
			messageToSend.setPacketId(packet.getPacketID());

		// The status is reset to CREATED on every call, including resends.
		messageToSend.setStatus(MessageStatus.CREATED.ordinal());

		DatabaseManager.getInstance().insertOrUpdateMessage(messageToSend);
		
		if(isNormalMessage(messageToSend)) {
			
			WhichAppChatManager.getInstance().addMessageToChat(messageToSend, packet);

			// update ui
			BroadcastSender.getInstance().sendResult(MessageStatus.SENDING
					.toString(), "com.garrevex.newwhichapp.MESSAGES_UPDATE");
		}
		
		return packet;
	}
	
	
	/**
	 * Fills a record from a received packet. Sender and recipient are stored without their
	 * resource. The extensions set ghost, locale, original text, delay stamp and group sender, and
	 * the body is then checked for location and file markers. The record is always marked incoming
	 * and unread, and the local clock gives its received time.
	 */
	public static void fillDaoMessageFromReceivedMessage(Message messageToInsertDb, org.jivesoftware.smack.packet.Message packet) {

		OriginalMessageExtension originalMessage = null;
		DelayExtension delayExtension = null;
		GhostExtension ghostExtension = null;
		SenderExtension senderExtension = null;
		LocaleExtension localeExtension = null;

		String resource = AppUtils.getResourcesIfExist(packet.getFrom());
		String from = AppUtils.removeResourcesIfExist(packet.getFrom());
		String to = AppUtils.removeResourcesIfExist(packet.getTo());

		// fill last used resource for this sender
		if (resource.isEmpty() == false)
			MessagePacketListener.getInstance().getLastResource().put(from, resource);		
		// If a packet carries the same extension type twice, the last one wins. Original text and
		// delay stamp are copied into the record as they are met, and screenshots are only logged.
		for (PacketExtension packetExt : packet.getExtensions()) {
			AppLogger.logD(tag, packetExt.toXML().toString(), SpecialMessages.class);
			if (packetExt instanceof GhostExtension)
				ghostExtension = (GhostExtension) packetExt;
			if (packetExt instanceof SenderExtension)
				senderExtension = (SenderExtension) packetExt;
			if (packetExt instanceof LocaleExtension)
				localeExtension = (LocaleExtension) packetExt;
			if (packetExt instanceof OriginalMessageExtension) {
				originalMessage = (OriginalMessageExtension) packetExt;
				String prec = originalMessage.getOriginalMessage();
				messageToInsertDb.setOriginal(prec);
			}
			if (packetExt instanceof DelayExtension) {
				delayExtension = (DelayExtension) packetExt;
				messageToInsertDb.setDelayStamp(delayExtension.getStamp());
			}
			if (packetExt instanceof ScreenshotExtension) {
				AppLogger.logD(tag, "screenshot", SpecialMessages.class);
			}
		}
		if ((ghostExtension != null) && (ghostExtension instanceof GhostExtension)) {
			String life = ghostExtension.getLifeInSeconds();
			// The value -1 marks a missing or unparsable life. For example, 30 gives a ghost that
			// lives 30 seconds and 0 still gives a ghost, while abc or -5 leave the message
			// non-ghost.
			int lifeInSeconds = -1;
			try {
				lifeInSeconds = Integer.parseInt(life);
			} catch (NumberFormatException e) {
				AppLogger.logE(tag, "fillDaoMessageFromReceivedMessage - error parsing ghost life in seconds ", SpecialMessages.class);
			}
			if (lifeInSeconds >= 0) {
				messageToInsertDb.setIsGhost(true);
				messageToInsertDb.setLifeInSecond(lifeInSeconds);
				AppLogger.logD(tag, "filled ghost message life in seconds --> " + life, SpecialMessages.class);
			} else {
				messageToInsertDb.setIsGhost(false);
			}
		} else {
			messageToInsertDb.setIsGhost(false);			
		}
		if ((localeExtension != null) && (localeExtension instanceof LocaleExtension)) {
			String locale = localeExtension.getLocale();
			messageToInsertDb.setLocale(locale);
			AppLogger.logD(tag, "filled ghost message life in seconds --> " + locale, SpecialMessages.class);
		}
		// Group senders are identified in this order: by the SenderExtension jid, else by the
		// resource used as display name, else by the name Unknow.
		if (packet.getFrom().contains(AppLogger.conferenceDomain)) {
			AppLogger.logD(tag, packet.getFrom(), SpecialMessages.class);
			if ((senderExtension != null) && (senderExtension instanceof SenderExtension))
				messageToInsertDb.setSender(senderExtension.getJid());
			else if ((resource != null) && (resource.isEmpty() == false))
				messageToInsertDb.setName(resource);
			else {
				AppLogger.logE(tag, "sender unknoew", SpecialMessages.class);
				messageToInsertDb.setName("Unknow");
			}
		}
		String msg = packet.getBody();
		AppLogger.logD(tag, msg, SpecialMessages.class);
		// fill message
		messageToInsertDb.setFrom(from);
		messageToInsertDb.setTo(to);
		messageToInsertDb.setBody(msg);
		// The type is stored as the ordinal of Smack's message type enum.
		messageToInsertDb.setType(packet.getType().ordinal());
		messageToInsertDb.setPacketId(packet.getPacketID());
		messageToInsertDb.setReceivedTimeStamp(System.currentTimeMillis());
		messageToInsertDb.setIncoming(true);
		messageToInsertDb.setRead(false);
		messageToInsertDb.setGhostRemoved(false);

		// check for location
		locationOperations(messageToInsertDb, msg);
		// check for file message
		fileOperations(messageToInsertDb, msg);
		
	}
	
	public static void fileOperations(Message messageToInsertDb, String msg) {

		if (msg.contains("FILE:")) {
			String url = msg.replace("FILE:", "");
			if (url.contains(AppLogger.getHost())) {
				String ext = FileUtils.getExtFromUrl(url);
				int type = FileUtils.getType(ext);
				if (type != 29) {
					messageToInsertDb.setMimeType(ext);
					messageToInsertDb.setFileDownloadUrl(url);
				}
			}
		}		
	}
	
	
	/**
	 * Accepts only the exact shape LOCATION:lat|lon with both parts parsing as doubles. For
	 * example, LOCATION:45.46|9.19 stores latitude 45.46 and longitude 9.19 as the original
	 * strings. An extra colon or bar changes the split counts, and the body is then left as a
	 * plain message; parse failures are only logged.
	 */
	public static void locationOperations(Message messageToInsertDb, String msg) {
		if (msg.contains("LOCATION:")) {
			String[] splittedBody = msg.split(":");
			if (splittedBody.length == 2) {
				String locationString = splittedBody[1];
				String[] coordinates = locationString.split("\\|");
				if (coordinates.length == 2) {
					String latitude = coordinates[0];
					String longitude = coordinates[1];
					try {
						Double.parseDouble(longitude);
						Double.parseDouble(latitude);
						messageToInsertDb.setIsLocation(true);
						messageToInsertDb.setLatidude(latitude);
						messageToInsertDb.setLongiture(longitude);
					} catch (Exception e) {
						AppLogger.logE(tag, "locationOperations - error parsing locations coordinates ", SpecialMessages.class);
					}
				}
			}
		}		
	}
	
	
	/**
	 * A message is normal unless its body contains the block marker, the special-command marker or
	 * the leave-room marker; a null body counts as normal.
	 */
	public static boolean isNormalMessage(Message message) {

		return !((message.getBody() != null) && (message.getBody().contains("WHICHAPPBLOCK"))) 
				&& !((message.getBody() != null) && (message.getBody().contains("WHICHAPP_SPECIAL_COMMAND")))
				&& !isLeaveGroupMessage(message);
	} 
	
	
	public static boolean isLeaveGroupMessage(Message message) {
		return ((message.getBody() != null) && (message.getBody().contains("WHICHAPPLEAVEROOM")));
	}
	
	
	/**
	 * Sends a vcardUpdate command carrying jidAddingToChat, addressed from that jid to
	 * chatWithJid.
	 */
	public static void sendAddUserSpecialMessage(String jidAddingToChat, String chatWithJid, Context context) {
		// ask for a vcard update
		Message addUserToRoomMessage = SpecialMessages.createAskVcardSpecialMessageDao(jidAddingToChat, chatWithJid);
		org.jivesoftware.smack.packet.Message aduserToRoomPacket = SpecialMessages.prepareMessageToBeSent(addUserToRoomMessage);
		// add commands extension
		CommandExtension command = new CommandExtension();
		command.setCommandValue("vcardUpdate");
		command.addItem("jid", jidAddingToChat);
		aduserToRoomPacket.addExtension(command);
		// The task is stored in ChatState under the current time in milliseconds, and only that id
		// goes to WhichAppService in the WHICHAPPOPERATION extra, so the task must be registered
		// before the service starts.
		MessageSendTask sendAddUserToRoom = new MessageSendTask(addUserToRoomMessage, aduserToRoomPacket);
		Intent intentSend = new Intent(WhichApp.getInstance(), WhichAppService.class);
		long operationId = System.currentTimeMillis();
		ChatState.getInstance().addOperations(operationId, sendAddUserToRoom);
		intentSend.putExtra("WHICHAPPOPERATION", operationId);
		context.startService(intentSend);
	}
	
	/**
	 * Announces a group picture change with a photoGroupUpdateAction command that carries the room
	 * jid, sent from senderJid to the room.
	 */
	public static void sendGroupPictureSpeciallMessage(String senderJid, String roomJid, Context context) {
		// group picture update
		Message groupPictureMessage = SpecialMessages.createGroupPictureSpecialMessageDao(senderJid, roomJid);
		org.jivesoftware.smack.packet.Message groupPicturePacket = SpecialMessages.prepareMessageToBeSent(groupPictureMessage);
		// add commands extension
		CommandExtension command = new CommandExtension();
		command.setCommandValue(AppLogger.photoGroupUpdateAction);
		command.addItem("roomJid", roomJid);
		groupPicturePacket.addExtension(command);
		MessageSendTask sendGroupPicture = new MessageSendTask(groupPictureMessage, groupPicturePacket);
		Intent intentSend = new Intent(WhichApp.getInstance(), WhichAppService.class);
		long operationId = System.currentTimeMillis();
		ChatState.getInstance().addOperations(operationId, sendGroupPicture);
		intentSend.putExtra("WHICHAPPOPERATION", operationId);
		context.startService(intentSend);
	}
	
	
	/**
	 * The leave extension carries messageBody as its room jid, while roomJid is only the
	 * recipient. The record's body is the leave marker, so the packet goes out as chat type
	 * without locale or name.
	 */
	public static void sendLeaveRoomSpecialMessage(String jidLeaving, String roomJid, String messageBody, Context context) {
		// leave room
		Message leaveUserFromRoomMessage = SpecialMessages.createLeaveRemoveUserSpecialMessageDao(jidLeaving, roomJid);
		org.jivesoftware.smack.packet.Message leaveUserFromRoomPacket = SpecialMessages.prepareMessageToBeSent(leaveUserFromRoomMessage);
		// add leave room extension
		LeaveRoomExtension leaveRoom = new LeaveRoomExtension();
		leaveRoom.setRoomJid(messageBody);
		leaveUserFromRoomPacket.addExtension(leaveRoom);
		MessageSendTask leaveUserFromRoom = new MessageSendTask(leaveUserFromRoomMessage, leaveUserFromRoomPacket);
		Intent intentLeaveRoom = new Intent(WhichApp.getInstance(), WhichAppService.class);
		long operationIdLeaveFromRoom = System.currentTimeMillis();
		ChatState.getInstance().addOperations(operationIdLeaveFromRoom, leaveUserFromRoom);
		intentLeaveRoom.putExtra("WHICHAPPOPERATION", operationIdLeaveFromRoom);
		context.startService(intentLeaveRoom);
	}
	
	/**
	 * The record goes from the member being removed to the room, and the command names both the
	 * room and that member.
	 */
	public static void sendRemoveSpecialMessage(String roomJid, String jidMemberToRemove, Context context) {
		// remove user from room
		Message removeUserToRoomMessage = SpecialMessages.createAddRemoveUserSpecialMessageDao(jidMemberToRemove, roomJid);
		org.jivesoftware.smack.packet.Message removeUserToRoomPacket = SpecialMessages.prepareMessageToBeSent(removeUserToRoomMessage);
		// add commands extension
		CommandExtension command = new CommandExtension();
		command.setCommandValue(AppLogger.removeMemberAction);
		command.addItem("roomJid", roomJid);
		command.addItem("jid", jidMemberToRemove);
		removeUserToRoomPacket.addExtension(command);
		MessageSendTask removeUserToRoom = new MessageSendTask(removeUserToRoomMessage, removeUserToRoomPacket);
		Intent intentRemove = new Intent(WhichApp.getInstance(), WhichAppService.class);
		long operationIdRemove = System.currentTimeMillis();
		ChatState.getInstance().addOperations(operationIdRemove, removeUserToRoom);
		intentRemove.putExtra("WHICHAPPOPERATION", operationIdRemove);
		context.startService(intentRemove);
	}
	
	/**
	 * The record goes from jidAddingToChat to chatWithJid, and the command names chatWithJid as
	 * the room and newMember as the jid to add.
	 */
	public static void addUserToGroupSpecialMessage(String jidAddingToChat, String chatWithJid, String newMember, Context context) {
		// add user to room
		Message addUserToRoomMessage = SpecialMessages.createAddRemoveUserSpecialMessageDao(jidAddingToChat, chatWithJid);
		org.jivesoftware.smack.packet.Message aduserToRoomPacket = SpecialMessages.prepareMessageToBeSent(addUserToRoomMessage);
		// add commands extension
		CommandExtension command = new CommandExtension();
		command.setCommandValue(AppLogger.addMemberAction);
		command.addItem("roomJid", chatWithJid);
		command.addItem("jid", newMember);
		aduserToRoomPacket.addExtension(command);
		MessageSendTask sendAddUserToRoom = new MessageSendTask(addUserToRoomMessage, aduserToRoomPacket);
		Intent intentSend = new Intent(WhichApp.getInstance(), WhichAppService.class);
		long operationId = System.currentTimeMillis();
		ChatState.getInstance().addOperations(operationId, sendAddUserToRoom);
		intentSend.putExtra("WHICHAPPOPERATION", operationId);
		context.startService(intentSend);
	}
	
	
}
