/*
 * Decodes a chat message's image file into a bitmap requested at 100 by 100, then posts a
 * ThumbnailApplier to the row's preview view. Posting means the cache write and the preview update
 * run on that view's UI thread rather than on the thread that ran this loader.
 */
package com.garrevex.whichapp;

import android.graphics.Bitmap;

import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.util.BitmapUtils;

final class ThumbnailLoader
        implements Runnable {
    final Message message;
    final ChatRowHolder holder;
    final ChatMessageAdapter adapter;
    final int position;

    ThumbnailLoader(ChatMessageAdapter chatMessageAdapter, Message message, ChatRowHolder chatRowHolder, int position) {
        adapter = chatMessageAdapter;
        this.message = message;
        holder = chatRowHolder;
        this.position = position;
    }

    @Override
    public final void run() {
        Bitmap bitmap = BitmapUtils.getBitmapFromPath(message.getFilePath(),
                100, 100);
        (holder.previewView)
                .post(new ThumbnailApplier(this, bitmap));
    }
}
