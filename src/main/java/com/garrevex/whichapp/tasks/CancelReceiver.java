/*
 * Sets the canceled flag of the MessageSendTask it was built for whenever a cancel broadcast
 * arrives; the status extra is only logged. The upload stream and postFile read that flag to stop
 * work.
 */
package com.garrevex.whichapp.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrevex.whichapp.ChatActivity;
import com.garrevex.whichapp.util.AppLogger;

final class CancelReceiver extends BroadcastReceiver {
    private MessageSendTask task;

    CancelReceiver(MessageSendTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String status = intent.getExtras().getString("com.garrevex.newwhichapp.STATUS");
        AppLogger.logD(MessageSendTask.logTag, "onReceive cancel  --> " + status, ChatActivity.class);
        this.task.canceled = true;
    }
}
