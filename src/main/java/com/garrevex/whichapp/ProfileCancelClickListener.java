/*
 * Dialog button handler whose click does nothing; the activity passed to the constructor is not
 * kept.
 */
package com.garrevex.whichapp;

import android.content.DialogInterface;

final class ProfileCancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick (DialogInterface dialog, int which) {

    }

    ProfileCancelClickListener(ProfileActivity activity) {
        super();
    }

}
