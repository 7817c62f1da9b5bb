/*
 * Runs off the UI thread for one row and downloads only when that row has no bitmap and its flag
 * in selectedFlags is unset. When it did download, it asks the adapter on the UI thread to redraw.
 */
package com.garrevex.whichapp;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.BitmapUtils;

/**
 * Downloads one result's thumbnail into the activity's bitmaps array.
 */
final class SearchResultPictureLoadTask extends AsyncTask<Void, Void, Boolean> {

    private SearchResultActivity activity;

    private int position;

    private String pictureUrl;

    @Override
    protected final Boolean doInBackground(Void... params) {

        boolean load = false;
        if((this.activity.bitmaps[this.position] == null) && !this.activity.selectedFlags[this.position]) {
            AppLogger.logD(SearchResultActivity.TAG , "loading picture from --<> " + this.pictureUrl, SearchResultActivity.class);
            Bitmap avatarBitmap = BitmapUtils.getBitmapFromURL(this.pictureUrl);
            this.activity.bitmaps[this.position] = avatarBitmap;
            // Set after the store, so later tasks for this position return false and trigger no
            // further redraw.
            this.activity.selectedFlags[this.position] = true;
            load = true;
        }

        return load;
    }

    @Override
    protected final void onPostExecute(Boolean loaded) {

        if(loaded) {
           // The redraw rebinds every visible row, which starts new tasks that now find the bitmap
           // or flag set.
           this.activity.resultsAdapter.notifyDataSetChanged();
        }

    }

    public SearchResultPictureLoadTask(SearchResultActivity activity, int position, SearchResultViewHolder holder, String pictureUrl) {
        super();
        this.activity = activity;
        this.position = position;
        this.pictureUrl = pictureUrl;
    }

}
