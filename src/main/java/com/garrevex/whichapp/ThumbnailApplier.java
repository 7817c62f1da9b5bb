package com.garrevex.whichapp;

import android.graphics.Bitmap;

final class ThumbnailApplier
        implements Runnable {
    private ThumbnailLoader task;
    private Bitmap bitmap;

    ThumbnailApplier(ThumbnailLoader thumbnailLoader, Bitmap bitmap) {
        task = thumbnailLoader;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // Runs on the UI thread through View.post. Caching by file path avoids decoding the same
        // file again.
        task.adapter.activity.bitmapCache.put(task.message.getFilePath(),
                bitmap);
        task.adapter.setImgPreview(task.holder, bitmap, task.position);
    }
}
