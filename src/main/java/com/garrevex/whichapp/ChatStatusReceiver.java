/*
 * Broadcast receiver that turns status strings from an intent extra into chat-screen updates.
 * Audio-chat intents record a play state for each file path in the activity's playStateByPath map.
 * While the activity is not finishing, progress statuses go to the UI thread as
 * ProgressUpdateRunnable and any other status makes the activity reload its messages.
 */
package com.garrevex.whichapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrevex.whichapp.util.AppLogger;

final class ChatStatusReceiver extends BroadcastReceiver {

    final ChatActivity activity;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String newstatus = intent.getExtras().getString("com.garrevex.newwhichapp.STATUS");
        AppLogger.logD(ChatActivity.TAG, "onReceive --> " + newstatus, ChatActivity.class);

        /* AUDIO CHAT */
        if (intent.getAction().equals("INTENT_AUDIO_CHAT")) {
            // Audio statuses are expected as two space-separated tokens, state then path; for
            // example "X /a.3gp" maps /a.3gp to X, and any other token count is ignored.
            String[] parts = newstatus.split(" ");
            if (parts != null && parts.length == 2) {
                String state = parts[0];
                String path = parts[1];
                activity.playStateByPath.put(path, state);
            }
        }

        // The else belongs to the inner if, so any non-progress status triggers refreshMessages,
        // including audio statuses after their state was stored.
        if (!activity.isFinishing())
            if (newstatus != null && (newstatus.contains("ProgressUpdate"))) {
                String[] parts = newstatus.split(" ");
                // Progress is expected as three tokens, for example "ProgressUpdate /a.jpg 40"
                // gives path /a.jpg and progress 40; parseInt throws if the third token is not a
                // number.
                if (parts.length == 3) {
                    String path = parts[1];
                    int progress = Integer.parseInt(parts[2]);
                    activity.runOnUiThread(new ProgressUpdateRunnable(this, progress, path));
                }
            } else {
                activity.refreshMessages();
            }
    }

    ChatStatusReceiver(ChatActivity activity) {
        super();
        this.activity = activity;
    }
}
