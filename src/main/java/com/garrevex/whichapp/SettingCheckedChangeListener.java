/*
 * Handles the public-profile switch. It records the new state on SettingActivity and starts a
 * SetPublicProfileTask with the current user's id and a "Y" or "N" flag.
 */
package com.garrevex.whichapp;

import android.widget.CompoundButton;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.request.SetPublicProfileTask;

import it.whichapp.R;

final class SettingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private SettingActivity activity;

    SettingCheckedChangeListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Checked maps to "Y", unchecked to "N".
        String flag = "Y";
        if(!isChecked) {
            flag = "N";
        }

        SettingActivity settingActivity = this.activity;

        // The activity's field is set at once, before the request is sent.
        settingActivity.publicProfile = isChecked;
        String userId = DatabaseManager.getInstance().getUser().getUserid();
        (new SetPublicProfileTask(settingActivity.activity, 1, settingActivity.getResources().getString(R.string.update))).execute(new String[]{userId, flag});
    }
}
