/*
 * Runnable that caches a decoded image thumbnail under its message's file path in the activity's
 * bitmap cache, then sets it as that row's image preview.
 */
package com.garrevex.whichapp;

import android.graphics.Bitmap;

final class ThumbnailApplier
        implements Runnable {
    private ThumbnailLoader loader;
    private Bitmap bitmap;

    ThumbnailApplier(ThumbnailLoader thumbnailLoader, Bitmap bitmap) {
        loader = thumbnailLoader;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        loader.adapter.activity.bitmapCache.put(loader.message.getFilePath(),
                bitmap);
        loader.adapter.setImgPreview(loader.holder, bitmap, loader.position);
    }
}
