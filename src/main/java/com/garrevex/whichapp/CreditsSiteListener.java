/*
 * Forwards a click on the credits site view to CreditsActivity.openSite, passing the clicked view
 * unchanged.
 */
package com.garrevex.whichapp;

import android.view.View;

final class CreditsSiteListener implements View.OnClickListener {
    private CreditsActivity activity;

    CreditsSiteListener(CreditsActivity creditsActivity) {
        this.activity = creditsActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openSite(view);
    }
}
