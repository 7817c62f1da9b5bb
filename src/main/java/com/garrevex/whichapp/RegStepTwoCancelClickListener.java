/*
 * Dialog button handler for registration step two whose click does nothing; the fragment argument
 * is dropped.
 */
package com.garrevex.whichapp;

import android.content.DialogInterface;

final class RegStepTwoCancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick (DialogInterface dialog, int which) {

    }

    RegStepTwoCancelClickListener(RegisterActivity.RegStepTwoFragment fragment) {
        super();
    }

}
