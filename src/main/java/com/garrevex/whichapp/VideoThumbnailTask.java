package com.garrevex.whichapp;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;

import com.garrevex.whichapp.dao.Message;

/**
 * Builds a micro-size video thumbnail. Posting through the holder's view hands the bitmap to
 * CachePutRunnable on the UI thread. The bitmap is null when no thumbnail can be made.
 */
final class VideoThumbnailTask implements Runnable
{
  final ChatMessageAdapter adapter;
  final ChatRowHolder holder;
  final Message message;
  final int position;

  VideoThumbnailTask(ChatMessageAdapter paramChatMessageAdapter, Message paramMessage, ChatRowHolder paramChatRowHolder, int paramInt)
  {
    this.adapter = paramChatMessageAdapter;
    this.message = paramMessage;
    this.holder = paramChatRowHolder;
    this.position = paramInt;
  }

  @Override
public final void run()
  {
    Bitmap bmp = ThumbnailUtils.createVideoThumbnail(this.message.getFilePath(), Thumbnails.MICRO_KIND);
    this.holder.previewView.post(new CachePutRunnable(this, bmp));
  }
}
