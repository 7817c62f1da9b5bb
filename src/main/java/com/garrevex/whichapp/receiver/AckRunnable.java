/*
 * Runs an acknowledgement task for one received message, built from the message's packet ID,
 * recipient and sender, and calls the task's failure handler if running it throws.
 */
package com.garrevex.whichapp.receiver;

import com.garrevex.whichapp.tasks.AckTask;

import org.jivesoftware.smack.packet.Message;

final class AckRunnable implements Runnable {
    private Message message;

    AckRunnable(Message message) {
        this.message = message;
    }

    @Override
    public final void run() {

        AckTask ackOperation = new AckTask(message.getPacketID(), message.getTo(), message.getFrom());
        try {
            ackOperation.execute(null);
        } catch (Exception e) {
            ackOperation.onFalureOperation();
        }

    }
}
