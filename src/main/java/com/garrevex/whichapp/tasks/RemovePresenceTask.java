/*
 * Sends a RemoveIQ from the stored user's JID to recipientJid, then an unavailable presence to
 * recipientJid plus "/" plus the user's nickname. When the task was built from a stored resend
 * operation, that operation is deleted only after both packets are sent. A NotConnectedException
 * from sendPacket propagates before that step, so the operation stays in the database.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.request.LeaveGroupTask;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.whichappPacket.RemoveIQ;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;

public class RemovePresenceTask implements Task {

	private static String	logTag	= RemovePresenceTask.class.getSimpleName();
	private String			recipientJid;
	/**
	 * -1 means the task is not tied to a stored resend operation.
	 */
	private long			operationId	= -1L;

	public RemovePresenceTask(long id, String recipientJid) {
		this.recipientJid = recipientJid;
		this.operationId = id;
	}

	@Override
	public void execute(WhichAppService whichAppService) throws NotConnectedException {

		String nickName = DatabaseManager.getInstance().getUser().getNickname();

		
		String sender = DatabaseManager.getInstance().getUser().getJid();
		
		IQ removeIQ = new RemoveIQ();
		removeIQ.setFrom(sender);
		removeIQ.setTo(recipientJid);
		// The packet id is the current time in milliseconds, written as a decimal string.
		removeIQ.setPacketID(System.currentTimeMillis() + "");
		
		
		AppLogger.logD(logTag, "send --<> " + removeIQ.toXML(), LeaveGroupTask.class);
		ConnectionManager.getInstance().getConnection().sendPacket(removeIQ);

		Presence presence = new Presence(Presence.Type.unavailable);
		// Addressed to the recipient's resource named after the user's nickname, for example
		// "room@host/nick".
		presence.setTo(recipientJid + "/" + nickName);

		AppLogger.logD(logTag, "send --<> " + presence.toXML(), LeaveGroupTask.class);
		ConnectionManager.getInstance().getConnection().sendPacket(presence);
		AppLogger.logD(logTag, "sent --<> " + presence.toXML(), LeaveGroupTask.class);

		if (operationId != -1L) {
			DatabaseManager.getInstance().removeToReSendOperation(operationId);
		}

	}

	@Override
	public void onFalureOperation() {

	}

}
