/*
 * Sends a message receipt for one packet id over the XMPP connection, as a plain message carrying
 * a ReceivedExtension and the original thread. On success it deletes the queued retry row named by
 * reSendId. On failure it queues a row of type 4 whose value is the JSON of a ReceiptPayload.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.dao.ToReSendOperations;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.whichappPacket.ReceivedExtension;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.packet.Message;

public class ReceiptTask implements Task {
    private static String logTag = "SendMessageTask";
    private String from;
    private String packetId;
    private long reSendId;
    private String thread;
    private String to;

    public ReceiptTask(String packetId, String from, String to, String thread) {
        this.packetId = packetId;
        this.from = from;
        this.to = to;
        this.thread = thread;
    }

    public ReceiptTask(String packetId, String from, String to, String thread, long reSendId) {
        this.packetId = packetId;
        this.from = from;
        this.to = to;
        this.thread = thread;
        this.reSendId = reSendId;
    }

    @Override
    public void execute(WhichAppService whichAppService) throws NotConnectedException {
        Message message = new Message();
        // The message has no body; the receipt travels only in the extension holding the packet
        // id.
        message.addExtension(new ReceivedExtension(this.packetId));
        message.setThread(this.thread);
        message.setFrom(this.from);
        message.setTo(this.to);
        AppLogger.logD(logTag, "send recipt " + message.toXML(),ReceiptTask.class);
        ConnectionManager.getInstance().getConnection().sendPacket(message);
        // Reached only when sendPacket returns, so a NotConnectedException leaves the queued row
        // in place.
        if (this.reSendId != -1) {
            DatabaseManager.getInstance().removeToReSendOperation(this.reSendId);
        }
    }

    @Override
    public void onFalureOperation() {
        AppLogger.logD(logTag, "send recipt fail " + this.packetId,ReceiptTask.class);
        ToReSendOperations toReSendOperations = new ToReSendOperations();
        toReSendOperations.setType(4);
        // The JSON keys come from ReceiptPayload's field names: from, packetId, thread and to.
        toReSendOperations.setValue(AppUtils.getJson(new ReceiptPayload(this.packetId, this.from, this.to, this.thread)));
        DatabaseManager.getInstance().insertOrUpdateToResendOperations(toReSendOperations);
    }
}
