/*
 * Builds a receipt task from the incoming message's packet id, to, from and thread, and runs it.
 * Any exception from the run hands the task to its failure handler.
 */
package com.garrevex.whichapp.receiver;

import com.garrevex.whichapp.tasks.ReceiptTask;

import org.jivesoftware.smack.packet.Message;

final class ReceiptRunnable implements Runnable {

    private Message message;

    ReceiptRunnable(Message message) {
        this.message = message;
    }

    @Override
    public final void run() {
        ReceiptTask receiptOperation = new ReceiptTask(message.getPacketID(), message.getTo(), message.getFrom(), message.getThread());
        try {
            receiptOperation.execute(null);
        } catch (Exception e) {
            receiptOperation.onFalureOperation();
        }
    }
}
