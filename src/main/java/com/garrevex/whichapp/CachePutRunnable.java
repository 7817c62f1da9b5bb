/*
 * Runnable that stores a decoded video thumbnail in the chat activity's bitmap cache under the
 * message's file path, then shows it as that row's media preview along with the message status.
 */
package com.garrevex.whichapp;

import android.graphics.Bitmap;

final class CachePutRunnable
        implements Runnable {
    private VideoThumbnailLoader thumbnailLoader;
    private Bitmap bitmap;

    CachePutRunnable(VideoThumbnailLoader loader, Bitmap bitmap) {
        thumbnailLoader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        thumbnailLoader.adapter.activity.bitmapCache.put(thumbnailLoader.message.getFilePath(), bitmap);
        thumbnailLoader.adapter.showMediaPreview(thumbnailLoader.holder, bitmap, thumbnailLoader.position, thumbnailLoader.message.getStatus());
    }
}
