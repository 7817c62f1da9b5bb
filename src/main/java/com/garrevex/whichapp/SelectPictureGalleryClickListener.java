/*
 * Forwards a click to SelectPictureActivity.openGallery for the activity given at construction;
 * the clicked view itself is ignored.
 */
package com.garrevex.whichapp;

import android.view.View;

/**
 * Opens the gallery to pick a picture.
 */
final class SelectPictureGalleryClickListener implements View.OnClickListener {

    private SelectPictureActivity activity;

    @Override
    public final void onClick (View view) {
        SelectPictureActivity.openGallery(this.activity);
    }

    SelectPictureGalleryClickListener(SelectPictureActivity activity) {
        super();
        this.activity = activity;
    }

}
