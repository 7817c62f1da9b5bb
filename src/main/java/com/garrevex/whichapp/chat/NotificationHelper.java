/*
 * Builds and posts Android notifications from a NotificationMessageJsn, keyed by an int id; a
 * later post with the same id replaces the earlier one, and hideNotification cancels it. Action 1
 * is a chat message: it opens ChatActivity for the sender jid and takes the large icon from the
 * stored chat or contact picture through DatabaseManager. For action 1, file and location bodies
 * are also replaced with short labels. Action 2 opens ChatsListActivity with the given title and
 * text. showNotific turns a stored Message into an action-1 payload whose id is the sender's hash
 * code.
 */
package com.garrevex.whichapp.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.garrevex.whichapp.ChatActivity;
import com.garrevex.whichapp.ChatsListActivity;
import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.BitmapUtils;
import com.garrevex.whichapp.util.FileUtils;
import com.garrevex.whichapp.json.NotificationMessageJsn;

import it.whichapp.R;

/**
 * @description gestisce le notifiche
 */

public class NotificationHelper {

    private static final String logTag = NotificationHelper.class.getSimpleName();
    private static NotificationHelper instance = null;
    private Context context;
    private NotificationManager notificationManager;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * The context given on the first call is kept; contexts passed later are ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public void hideNotification(int id) {
        // The manager is fetched on each call and kept in the field, which sendNotification's
        // branches also use.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public void sendNotification(NotificationMessageJsn messageJsn, int notificationID) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent;
        PendingIntent contentIntent;
        Notification notification;
        NotificationCompat.Builder builder;
        Bitmap contactPhoto;
        switch (messageJsn.getAction()) {
            case 1:
                String jid = messageJsn.getSender();
                AppLogger.logD(logTag, "jid --<> " + jid, NotificationHelper.class);
                String title = messageJsn.getTitle();
                contactPhoto = null;
                // An empty sender posts nothing; a null sender throws here.
                if (!jid.isEmpty()) {
                    notificationIntent = new Intent(context, ChatActivity.class);
                    notificationIntent.putExtra("jid", jid);
                    // notificationID is also the PendingIntent request code, and
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with that
                    // code, so each id opens its own jid.
                    contentIntent = PendingIntent.getActivity(context, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // A jid containing conferenceDomain takes its picture from the chat row; any
                    // other jid takes it from the contact row.
                    if (jid.contains(AppLogger.conferenceDomain)) {
                        Chat chat = DatabaseManager.getInstance().getChat(jid);
                        if (chat != null && chat.getProfilePicture() != null) {
                            contactPhoto = BitmapUtils.getBitmap(chat.getProfilePicture().getPicture());
                        }
                    } else {
                        Contact contact = DatabaseManager.getInstance().getContact(jid);
                        if (contact != null && contact.getProfilePicture() != null) {
                            contactPhoto = BitmapUtils.getBitmap(contact.getProfilePicture().getPicture());
                        }
                    }
                    String text = "";
                    String receivedLabel = "";
                    // ghost messages are notified without text
                    if (!messageJsn.isGhost()) {
                        text = messageJsn.getMessage();
                        // The body's URL extension decides the label: FileUtils type codes 27, 28
                        // and 26 become the video, audio and img strings followed by the received
                        // label.
                        int fileType = FileUtils.getType(FileUtils.getExtFromUrl(text));

                        receivedLabel = context.getString(R.string.received);
                        switch (fileType) {

                            case 27:
                                text =context.getString(R.string.video) +" "+ receivedLabel;
                                break;
                            case 28:
                                text =context.getString(R.string.audio) +" "+ receivedLabel;
                                break;
                            case 26:
                                text =context.getString(R.string.img) +" "+ receivedLabel;
                                break;
                            default:
                                // Other bodies containing LOCATION: get the location label; plain
                                // text is shown unchanged.
                                if (text.contains("LOCATION:")) {
                                    text = context.getString(R.string.location) +" "+ receivedLabel;
                                }
                                break;

                        }
                    }
                    builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ico_not).setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setContentText(text).setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_MESSAGE);
                    // Ghost notifications never show the stored photo; like senders without a
                    // picture, they get the group or the default avatar.
                    if (!messageJsn.isGhost() && contactPhoto != null) {
                        builder.setLargeIcon(contactPhoto);
                    } else if (jid.contains(AppLogger.conferenceDomain)) {
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.gruppi));
                    } else {
                       builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_avatar_default));
                     }
                    // Only the default sound is requested, with no vibration or light defaults.
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                    builder.setAutoCancel(true);
                    builder.setContentIntent(contentIntent);
                    notification = builder.build();
                    this.notificationManager.notify(notificationID, notification);
                    return;
                }
                return;
            case 2:
                notificationIntent = new Intent(this.context, ChatsListActivity.class);
                contentIntent = PendingIntent.getActivity(context, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Title and text are shown as given, with no sound default and no large icon.
                builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ico_not).setContentTitle(messageJsn.getTitle()).setStyle(new NotificationCompat.BigTextStyle().bigText(messageJsn.getMessage())).setContentText(messageJsn.getMessage()).setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_MESSAGE);
                builder.setAutoCancel(true);
                builder.setContentIntent(contentIntent);
                notification = builder.build();
                this.notificationManager.notify(notificationID, notification);
                return;
            // Any other action posts nothing.
            default:
                return;
        }
    }

    public void showNotific(Message message) {

        NotificationMessageJsn messageJsn = new NotificationMessageJsn();
        messageJsn.setGhost(message.getIsGhost());
        messageJsn.setMessage(message.getBody());
        messageJsn.setSender(message.getFrom());
        messageJsn.setAction(1);
        // With no chat for the sender, the title is never set.
        Chat msgChat = DatabaseManager.getInstance().getChat(message.getFrom());
        if (msgChat != null) {
            messageJsn.setTitle(AppUtils.getDisplayName(msgChat));
        }
        // getInstance returns the existing helper if one was built, so the WhichApp argument
        // matters only on the first call. The sender's hash code is the id, so notifications from
        // one jid replace each other.
        NotificationHelper.getInstance(WhichApp.getInstance()).sendNotification(messageJsn, message.getFrom().hashCode());
    }
}
