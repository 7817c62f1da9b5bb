/*
 * Runs a LoadVCardTask on whatever thread executes it. No-response and not-connected failures are
 * passed to the task's onFalureOperation callback.
 */
package com.garrevex.whichapp.chat;

import com.garrevex.whichapp.tasks.LoadVCardTask;
import com.garrevex.whichapp.util.AppLogger;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

final class LoadVCardRunnable implements Runnable {

    private LoadVCardTask task;

    LoadVCardRunnable(LoadVCardTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            task.execute(null);
        } catch (SmackException.NoResponseException e) {
            task.onFalureOperation();
        } catch (XMPPException.XMPPErrorException e) {
            // An XMPP error reply is only logged, and onFalureOperation is not called in this
            // case.
            AppLogger.logE(VCardManager.TAG, "XMPPErrorException", e,
                    VCardManager.class);
        } catch (SmackException.NotConnectedException e) {
            task.onFalureOperation();
        }

    }

}
