/*
 * Picasso callback for PictureActivity that closes its progress dialog whether the load fails or
 * succeeds, and on success marks the image loaded and shows the first menu item.
 */
package com.garrevex.whichapp;

final class PictureLoadCallback implements com.squareup.picasso.Callback {

    private PictureActivity activity;

    @Override
    public final void onError() {
        this.activity.progressDialog.dismiss();
    }

    @Override
    public final void onSuccess() {
        this.activity.imageLoaded = true;
        this.activity.progressDialog.dismiss();
        if(this.activity.menu != null) {
            this.activity.menu.getItem(0).setVisible(true);
        }
    }

    PictureLoadCallback(PictureActivity activity) {
        super();
        this.activity = activity;
    }

}
