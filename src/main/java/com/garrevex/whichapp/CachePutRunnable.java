package com.garrevex.whichapp;

import android.graphics.Bitmap;

final class CachePutRunnable
        implements Runnable {
    private VideoThumbnailLoader outgoingImageLoader;
    private Bitmap bitmap;

    CachePutRunnable(VideoThumbnailLoader loader, Bitmap bitmap) {
        outgoingImageLoader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // The cache is keyed by file path, so later rows for the same file reuse this bitmap
        // without decoding it again.
        outgoingImageLoader.adapter.activity.bitmapCache.put(outgoingImageLoader.message.getFilePath(), bitmap);
        outgoingImageLoader.adapter.showMediaPreview(outgoingImageLoader.holder, bitmap, outgoingImageLoader.position, outgoingImageLoader.message.getStatus());
    }
}
