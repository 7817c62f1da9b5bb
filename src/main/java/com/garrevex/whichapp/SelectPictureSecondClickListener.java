package com.garrevex.whichapp;

import android.view.View;

/**
 * Forwards the click to the activity's second option.
 */
final class SelectPictureSecondClickListener implements View.OnClickListener {

    private SelectPictureActivity activity;

    @Override
    public final void onClick (View view) {
        SelectPictureActivity.takePicture(this.activity);
    }

    SelectPictureSecondClickListener(SelectPictureActivity activity) {
        super();
        this.activity = activity;
    }

}
