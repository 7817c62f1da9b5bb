/*
 * Forwards a click to SelectPictureActivity.takePicture for the activity given at construction;
 * the clicked view itself is ignored.
 */
package com.garrevex.whichapp;

import android.view.View;

/**
 * Opens the camera to take a picture.
 */
final class SelectPictureCameraClickListener implements View.OnClickListener {

    private SelectPictureActivity activity;

    @Override
    public final void onClick (View view) {
        SelectPictureActivity.takePicture(this.activity);
    }

    SelectPictureCameraClickListener(SelectPictureActivity activity) {
        super();
        this.activity = activity;
    }

}
