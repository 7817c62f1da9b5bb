/*
 * Reacts to local status broadcasts for ContactsActivity: it reads a status string from the
 * intent. Depending on that string, it closes the activity's progress dialog, starts a roster
 * update after authentication, or refreshes the contact list.
 */
package com.garrevex.whichapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.tasks.UpdateRosterAndVCardTask;
import com.garrevex.whichapp.util.AppLogger;

final class ContactsStatusReceiver extends BroadcastReceiver {

    private ContactsActivity activity;

    @Override
    public final void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // A missing extra leaves status null, and the first equals call below then throws.
        String status = bundle.getString("com.garrevex.newwhichapp.STATUS");
        AppLogger.logD(ContactsActivity.TAG, status, ContactsActivity.class);

        // Matches when the roster and vCard task reports by its class's simple name; the dialog is
        // touched only while the activity is not finishing.
        if (status.equals(UpdateRosterAndVCardTask.class.getSimpleName())) {

            if(!this.activity.isFinishing()) {
                if(this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.dismiss();
                }
            }

        } else if(status.equals("authenticated")) {

            if(!AppPreferences.getInstance().getVcardUpdated()) {
                ContactsActivity.showProgressAndUpdateRoster(this.activity);
            }

            if(!this.activity.isFinishing()) {
                this.activity.refreshList();
            }

        } else {

            if(!this.activity.isFinishing()) {
                this.activity.refreshList();
            }

        }

    }

    ContactsStatusReceiver(ContactsActivity activity) {
        super();
        this.activity = activity;
    }

}
