/*
 * Sends a client acknowledgement IQ of type SET for one packet id; for a conference recipient the
 * ack text also carries the sender. After a send it deletes the queued retry row named by
 * reSendId. On failure it queues a row of type 3 that holds the ack as JSON.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.dao.ToReSendOperations;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.whichappPacket.ClientAckIQ;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.packet.IQ;

public class AckTask implements Task {
    private static String logTag = "SendMessageTask";
    private String from;
    private String packetId;
    private long reSendId;
    private String to;

    public AckTask(String packetId, String from, String to) {
        this.packetId = packetId;
        this.from = from;
        this.to = to;
    }

    public AckTask(String packetId, String from, String to, long reSendId) {
        this.packetId = packetId;
        this.from = from;
        this.to = to;
        this.reSendId = reSendId;
    }

    @Override
    public void execute(WhichAppService whichAppService) throws NotConnectedException {
        ClientAckIQ clientAckIQ = new ClientAckIQ();
        String ackMessage = this.packetId;
        // Example: packet id "p1" sent to a conference address becomes "p1_" followed by the
        // sender after AppUtils.removeResourcesIfExist; a direct recipient gets "p1" alone.
        if (this.to.contains(AppLogger.conferenceDomain)) {
            ackMessage = ackMessage + "_" + AppUtils.removeResourcesIfExist(this.from);
        }
        clientAckIQ.setAckMessage(ackMessage);
        clientAckIQ.setType(IQ.Type.SET);
        clientAckIQ.setFrom(this.from);
        clientAckIQ.setTo(this.to);
        AppLogger.logD(logTag, "send whichAppAck_iq " + clientAckIQ.toXML(),AckTask.class);
        ConnectionManager.getInstance().getConnection().sendPacket(clientAckIQ);
        // Reached only after sendPacket returns, so a NotConnectedException keeps the queued row.
        if (this.reSendId != -1) {
            DatabaseManager.getInstance().removeToReSendOperation(this.reSendId);
        }
    }

    @Override
    public void onFalureOperation() {
        AppLogger.logD(logTag, "send ack fail " + this.packetId,AckTask.class);
        ToReSendOperations toReSendOperations = new ToReSendOperations();
        toReSendOperations.setType(3);
        // The JSON keys follow AckPayload's field names: from, packetId and to.
        toReSendOperations.setValue(AppUtils.getJson(new AckPayload(this.to, this.from, this.packetId)));
        DatabaseManager.getInstance().insertOrUpdateToResendOperations(toReSendOperations);
    }
}
