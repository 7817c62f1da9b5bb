/*
 * Handles a broadcast that carries a status string under the "com.garrevex.newwhichapp.STATUS"
 * extra. It logs the value and maps "authenticated", "connecting" and "disconnected" to a
 * ConnectionState, which SettingActivity.showConnectionState displays. Any other value is only
 * logged.
 */
package com.garrevex.whichapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrevex.whichapp.enums.ConnectionState;
import com.garrevex.whichapp.util.AppLogger;

final class ConnectionStatusReceiver extends BroadcastReceiver {
    private SettingActivity activity;

    ConnectionStatusReceiver(SettingActivity settingActivity) {
        super();
        this.activity = settingActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Precondition: the intent has extras and a non-null status, because equals is called on
        // the status below.
        String status = intent.getExtras().getString("com.garrevex.newwhichapp.STATUS");
        AppLogger.logD(this.activity.tag, status, SettingActivity.class);
        // The three checks are separate ifs, but their literals differ, so at most one branch
        // runs.
        if(status.equals("authenticated")) {
            SettingActivity.showConnectionState(this.activity, ConnectionState.AUTHENTICATED);
        }

        if(status.equals("connecting")) {
            SettingActivity.showConnectionState(this.activity, ConnectionState.CONNECTING);
        }

        if(status.equals("disconnected")) {
            SettingActivity.showConnectionState(this.activity, ConnectionState.DISCONNECTED);
        }

    }
}
