package com.garrevex.whichapp;

import android.view.View;

/**
 * Forwards the click to the activity's first option.
 */
final class SelectPictureFirstClickListener implements View.OnClickListener {

    private SelectPictureActivity activity;

    @Override
    public final void onClick (View view) {
        SelectPictureActivity.openGallery(this.activity);
    }

    SelectPictureFirstClickListener(SelectPictureActivity activity) {
        super();
        this.activity = activity;
    }

}
