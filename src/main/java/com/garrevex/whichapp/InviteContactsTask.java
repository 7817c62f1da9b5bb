/*
 * Runs GroupDetailActivity.inviteContacts off the UI thread. On success it starts a new
 * GroupParticipantsTask to reload the participant list; on failure it shows a connection error
 * dialog.
 */
package com.garrevex.whichapp;

import android.os.AsyncTask;

import com.garrevex.whichapp.util.DialogBuilders;

import it.whichapp.R;

final class InviteContactsTask extends AsyncTask<Void, String, Boolean> {
    private GroupDetailActivity activity;

    InviteContactsTask(GroupDetailActivity detailActivity) {
        super();
        this.activity = detailActivity;
    }

    @Override
    protected final Boolean doInBackground(Void ... params) {
        // onPostExecute unboxes this value, so it must be non-null.
        return this.activity.inviteContacts();
    }

    @Override
    protected final void onPostExecute(Boolean succeeded) {
        super.onPostExecute(succeeded);
        if(!succeeded.booleanValue()) {
            DialogBuilders.getSimpleDialog(this.activity.activity, this.activity.getResources().getString(R.string.connection_errore_message), null, -1).show();
        } else {
            // An AsyncTask instance can execute only once, so each reload builds a new
            // GroupParticipantsTask.
            new GroupParticipantsTask(this.activity).execute();
        }

    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
