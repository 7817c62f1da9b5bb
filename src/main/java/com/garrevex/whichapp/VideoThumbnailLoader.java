/*
 * Builds a micro-size thumbnail from the message's video file and posts a CachePutRunnable with it
 * to the preview view. The result is therefore handled on that view's UI thread.
 * createVideoThumbnail returns null when the video cannot be read, so the posted bitmap may be
 * null.
 */
package com.garrevex.whichapp;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;

import com.garrevex.whichapp.dao.Message;

final class VideoThumbnailLoader implements Runnable
{
  final ChatMessageAdapter adapter;
  final ChatRowHolder holder;
  final Message message;
  final int position;

  VideoThumbnailLoader(ChatMessageAdapter adapter, Message message, ChatRowHolder holder, int position)
  {
    this.adapter = adapter;
    this.message = message;
    this.holder = holder;
    this.position = position;
  }

  @Override
public final void run()
  {
    Bitmap bmp = ThumbnailUtils.createVideoThumbnail(this.message.getFilePath(), Thumbnails.MICRO_KIND);
    this.holder.previewView.post(new CachePutRunnable(this, bmp));
  }
}
