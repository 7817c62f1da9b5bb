package com.garrevex.whichapp;

import android.graphics.Bitmap;

final class CachePutRunnable
        implements Runnable {
    private VideoThumbnailTask thumbnailTask;
    private Bitmap bitmap;

    CachePutRunnable(VideoThumbnailTask loader, Bitmap bitmap) {
        thumbnailTask = loader;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // The cache is keyed by file path, so later rows for the same file reuse this bitmap
        // without decoding it again.
        thumbnailTask.adapter.activity.bitmapCache.put(thumbnailTask.message.getFilePath(), bitmap);
        thumbnailTask.adapter.showMediaPreview(thumbnailTask.holder, bitmap, thumbnailTask.position, thumbnailTask.message.getStatus());
    }
}
