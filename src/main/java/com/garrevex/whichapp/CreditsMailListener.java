/*
 * Forwards a click on the credits mail view to CreditsActivity.sendMail, passing the clicked view
 * unchanged.
 */
package com.garrevex.whichapp;

import android.view.View;

final class CreditsMailListener implements View.OnClickListener {
    private CreditsActivity activity;

    CreditsMailListener(CreditsActivity creditsActivity) {
        this.activity = creditsActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.sendMail(view);
    }
}
