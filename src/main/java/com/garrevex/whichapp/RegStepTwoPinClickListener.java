/*
 * Opens the PIN entry popup of registration step two when its view is clicked; all the work is
 * done by the fragment.
 */
package com.garrevex.whichapp;

import android.view.View;

final class RegStepTwoPinClickListener implements View.OnClickListener {

    private RegisterActivity.RegStepTwoFragment fragment;

    @Override
    public final void onClick(View view) {

        this.fragment.showPinPopup();
    }

    RegStepTwoPinClickListener(RegisterActivity.RegStepTwoFragment fragment) {
        super();
        this.fragment = fragment;
    }

}
