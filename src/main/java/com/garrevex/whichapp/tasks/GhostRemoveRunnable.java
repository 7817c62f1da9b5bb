/*
 * Waits out a ghost message's lifetime on its own thread. It then marks the parent task's stored
 * message as ghost-removed, saves it and broadcasts a messages update.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.util.AppLogger;

final class GhostRemoveRunnable implements Runnable {
    private MessageSendTask parent;

    GhostRemoveRunnable(MessageSendTask messageSendTask) {
        this.parent = messageSendTask;
    }

    @Override
    public final void run() {
        int lifeInSeconds = this.parent.storedMessage.getLifeInSecond().intValue();
        try {
            // Example: a life of 30 seconds sleeps 30000 ms before the update.
            Thread.sleep(lifeInSeconds * 1000);
            this.parent.storedMessage.setGhostRemoved(true);
            DatabaseManager.getInstance().insertOrUpdateMessage(this.parent.storedMessage);
            BroadcastSender.getInstance().sendResult("com.garrevex.newwhichapp.MESSAGES_UPDATE", "com.garrevex.newwhichapp.MESSAGES_UPDATE");
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and leaves the message unchanged.
            AppLogger.logE(MessageSendTask.logTag, "watining ghost error", MessageSendTask.class);
        }
    }
}
