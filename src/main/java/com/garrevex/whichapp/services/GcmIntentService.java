/*
 * Handles each GCM intent passed on by the wakeful GcmBroadcastReceiver, on the IntentService
 * worker thread. Only plain GCM messages with a non-empty "action" extra lead anywhere. Action 1
 * parks a BootWaitTask in ChatState under a time-based key and starts WhichAppService with that
 * key. Action 2 copies extras into a NotificationMessageJsn and hands it to NotificationHelper.
 * The wakeful intent is completed at the end, so the receiver's wake lock is let go once handling
 * returns.
 */
package com.garrevex.whichapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.NotificationHelper;
import com.garrevex.whichapp.json.NotificationMessageJsn;
import com.garrevex.whichapp.receiver.GcmBroadcastReceiver;
import com.garrevex.whichapp.tasks.BootWaitTask;
import com.garrevex.whichapp.util.AppLogger;

public class GcmIntentService extends IntentService {
    /**
     * Log tag passed with every AppLogger call in this class.
     */
    private static String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // Only regular GCM messages are handled; send errors and deleted-message notices are ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                AppLogger.logI(TAG, "Completed work @ " + SystemClock.elapsedRealtime(), GcmIntentService.class);
                AppLogger.logI(TAG, "Received: " + extras.toString(), GcmIntentService.class);
                // A missing "action" extra defaults to the empty string, so such a message is
                // logged and then dropped by the check below.
                String action = extras.getString("action", "");
                AppLogger.logD(TAG, "action: "+action, GcmIntentService.class);

                if (!action.isEmpty()) {
                    NotificationMessageJsn notificationMessage = new NotificationMessageJsn();
                    // The action must be a decimal integer string; values other than 1 and 2 match
                    // no case, so serviceIntent is built but never started.
                    int actionInt = Integer.parseInt(action);
                    Intent serviceIntent = new Intent(this, WhichAppService.class);


                    switch (actionInt) {
                        case 1:
                            // queue a boot task and hand its key to WhichAppService
                            BootWaitTask bootWaitTask = new BootWaitTask();
                            // The same long is stored as the ChatState key and sent as the
                            // WHICHAPPOPERATION extra; WhichAppService.onStartCommand reads it
                            // back with getLongExtra and takes the task out of ChatState by it.
                            final long operationId = System.currentTimeMillis();
                            ChatState.getInstance().addOperations(operationId, bootWaitTask);
                            serviceIntent.putExtra("WHICHAPPOPERATION", operationId);
                            // startService creates WhichAppService if it isn't running, and its
                            // onStartCommand then receives this intent.
                            startService(serviceIntent);
                            break;
                        case 2:
                            // incoming message: build and show a notification
                            String title = extras.getString("title", "");
                            AppLogger.logD(TAG, "title: "+title, GcmIntentService.class);
                            String message = extras.getString("message", "");
                            AppLogger.logD(TAG, "message: "+message, GcmIntentService.class);
                            String sender = extras.getString("sender", "");
                            AppLogger.logD(TAG, "sender: "+sender, GcmIntentService.class);
                            // The wake lock id, collapse_key, from and code extras are read only
                            // for logging; none of them is copied into the notification.
                            int wakelockid = extras.getInt("android.support.content.wakelockid", -1);
                            AppLogger.logD(TAG, "wakelockid: "+wakelockid, GcmIntentService.class);
                            String isghost = extras.getString("ghost", "false");
                            AppLogger.logD(TAG, "isghost: "+isghost, GcmIntentService.class);
                            String collapse_key = extras.getString("collapse_key", "");
                            AppLogger.logD(TAG, "collapse_key: "+collapse_key, GcmIntentService.class);
                            String from = extras.getString("from", "");
                            AppLogger.logD(TAG, "from: "+from, GcmIntentService.class);
                            String code = extras.getString("code", "");
                            AppLogger.logD(TAG, "code "+code, GcmIntentService.class);

                            notificationMessage.setAction(Integer.parseInt(action));
                            notificationMessage.setMessage(message);
                            notificationMessage.setSender(sender);
                            notificationMessage.setTitle("");
                            // Code and priority are fixed here rather than taken from the extras,
                            // so the "code" extra read above never reaches the notification.
                            notificationMessage.setCode("-1");
                            notificationMessage.setPrior(2);
                            // This second setTitle replaces the empty title set just above, so the
                            // notification carries the "title" extra.
                            notificationMessage.setTitle(title);
                            // Any ghost value other than exactly "false" counts as true: "true",
                            // "1" or even "False" mark the message as ghost, while a missing extra
                            // defaults to "false" and does not.
                            notificationMessage.setGhost(!isghost.equals("false"));

                            AppLogger.logD(TAG, extras.toString(), GcmIntentService.class);

                            NotificationHelper.getInstance(this).sendNotification(notificationMessage, 2);
                            break;

                    }

                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
