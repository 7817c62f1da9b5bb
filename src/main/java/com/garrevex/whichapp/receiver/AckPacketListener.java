/*
 * Marks an outgoing message as sent when its server acknowledgement arrives. updateConnection adds
 * the shared instance to a connection with a filter that passes only AckIQ packets, and registers
 * it with ConnectionManager. processPacket then stores the SENT status for the acknowledged
 * message and broadcasts MESSAGES_UPDATE so that message lists reload.
 */
package com.garrevex.whichapp.receiver;

import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.enums.MessageStatus;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.whichappPacket.AckIQ;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

public class AckPacketListener implements com.garrevex.whichapp.listeners.ConnectionUpdateListener, PacketListener {

	private static AckPacketListener instance;
	private static PacketTypeFilter ackFilter;
	private static String tag = AckPacketListener.class.getSimpleName();

	@Override
	public void processPacket(Packet packet) {
		
		AppLogger.logD(tag, "processPacket " + packet.toXML().toString(), AckPacketListener.class);
		// The cast depends on the AckIQ type filter set in updateConnection, which keeps any other
		// packet type from reaching this method.
		AckIQ iqPacket = (AckIQ)packet;
		DatabaseManager.getInstance().updateMessageStatus(iqPacket.getAckMessage(), MessageStatus.SENT.ordinal());
		BroadcastSender.getInstance().sendResult("update Message",
				"com.garrevex.newwhichapp.MESSAGES_UPDATE");
	}

	private AckPacketListener(){
	}

	public static AckPacketListener getInstance(){
		if (instance == null) {
			synchronized (AckPacketListener.class) {
				instance= new AckPacketListener();
			} 
		}
		return instance; 
	}

	public void updateConnection(XMPPConnection connectionPar){
		AppLogger.logD(tag, "init", AckPacketListener.class);
		ackFilter = new PacketTypeFilter(
				AckIQ.class);
		connectionPar.addPacketListener(instance,
				ackFilter);
		ConnectionManager.getInstance().addReceiver(this);
	}
	

}
