/*
 * Creates a members-only multi-user chat room in the background, then invites the chosen contacts
 * and passes control to the group picture upload. The background step reads the room JID and name
 * from the activity's intent. It stores the current user and the chat object on the activity,
 * creates, configures and joins the room, and publishes a progress message before inviting. The
 * UI-thread callbacks drive the activity's shared progressDialog. On failure they dismiss it and
 * show a network error; on success they change its message and start uploadGroupPicture.
 */
package com.garrevex.whichapp;

import android.os.AsyncTask;
import android.util.Log;

import com.garrevex.whichapp.chat.WhichAppChatManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.DialogBuilders;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

import it.whichapp.R;

final class CreateRoomTask extends AsyncTask<Void, String, Boolean> {
    private CreateGroupStepTwoActivity activity;

    CreateRoomTask(CreateGroupStepTwoActivity groupActivity) {
        super();
        this.activity = groupActivity;
    }

    /**
     * Returns true only if every step from reading the intent to joining completes. Any exception,
     * network or otherwise, is logged and gives false. Its side effects on the activity (groupJid,
     * currentUser, mucChat) are what later steps use.
     */
    private boolean createRoom() {
        boolean created;
        try {
            this.activity.groupJid = this.activity.getIntent().getStringExtra("roomJid");
            String groupName = this.activity.getIntent().getStringExtra("groupName");
            this.activity.currentUser = DatabaseManager.getInstance().getUser();
            this.activity.mucChat = WhichAppChatManager.getInstance().getOrCreateMultiUserChat(this.activity.groupJid, groupName, true, false);
            // The room is created first and the configuration form is requested afterward, using
            // the same nickname later passed to join.
            this.activity.mucChat.create(this.activity.currentUser.getNickname());
            Form configurationForm = this.activity.mucChat.getConfigurationForm();
            Form answerForm = configurationForm.createAnswerForm();

            // Members-only room; every other visible field keeps its default answer.
            for(FormField field : configurationForm.getFields()) {
                String type = field.getType();
                String description = field.getDescription();
                AppLogger.logD(this.activity.logTag, type + " " + description, CreateGroupStepTwoActivity.class);
                // Hidden fields and fields with no variable are skipped. For example,
                // "muc#roomconfig_membersonly" is answered true, and any other answerable field
                // gets its default.
                if(!"hidden".equals(type) && field.getVariable() != null) {
                    if(field.getVariable().equals("muc#roomconfig_membersonly")) {
                        answerForm.setAnswer(field.getVariable(), true);
                    } else {
                        answerForm.setDefaultAnswer(field.getVariable());
                    }
                }
            }

            // The current user's JID becomes the only owner. This is set after the loop, so it
            // replaces whatever default the loop gave that field.
            List<String> owners = new ArrayList<>();
            owners.add(this.activity.currentUser.getJid());
            answerForm.setAnswer("muc#roomconfig_roomowners", owners);
            this.activity.mucChat.sendConfigurationForm(answerForm);
            this.activity.mucChat.join(this.activity.currentUser.getNickname());
            created = true;
        } catch (Exception e) {
            AppLogger.logD(this.activity.logTag, "XMPPException" + e, CreateGroupStepTwoActivity.class);
            Log.e(this.activity.logTag, "XMPPException", e);
            created = false;
        }

        return created;
    }

    @Override
    protected final Boolean doInBackground(Void ... params) {
        Boolean result;
        // Invites go out only after the room exists. The progress message is published first so
        // the dialog says invitations are being sent while inviteSelectedContacts runs on this
        // background thread.
        if(this.createRoom()) {
            result = true;
            this.publishProgress(this.activity.getResources().getString(R.string.send_invites));
            CreateGroupStepTwoActivity.inviteSelectedContacts(this.activity);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    protected final void onPostExecute(Boolean succeeded) {
        super.onPostExecute(succeeded);
        // succeeded is never null here, because doInBackground returns either true or false.
        if(!succeeded.booleanValue()) {
            this.activity.progressDialog.dismiss();
            DialogBuilders.getSimpleDialog(this.activity, this.activity.getResources().getString(R.string.network_error), null, -1).show();
        } else {
            // On success the dialog stays open and its message changes while uploadGroupPicture
            // takes over.
            this.activity.progressDialog.setMessage(this.activity.getResources().getString(R.string.upload_picture));
            CreateGroupStepTwoActivity.uploadGroupPicture(this.activity);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        // If showing the dialog throws, the error is logged and the task still goes on to
        // doInBackground.
        try {
            this.activity.progressDialog.setMessage(this.activity.getResources().getString(R.string.create_group_message));
            this.activity.progressDialog.show();
        } catch (Exception e) {
            AppLogger.logE(this.activity.logTag, "progresDialogError", CreateGroupStepTwoActivity.class);
        }

    }

    @Override
    protected final void onProgressUpdate(String ... messages) {
        super.onProgressUpdate(messages);
        // Only the first message is shown; doInBackground publishes a single string.
        this.activity.progressDialog.setMessage(messages[0]);
    }
}
