/*
 * Shows the first progress frame on an image view, then runs a FileDownloadTask for the message on
 * the worker thread, passing this task to it. A NotConnectedException is logged and routed to the
 * download's failure handler. The task itself returns nothing.
 */
package com.garrevex.whichapp;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.tasks.FileDownloadTask;
import com.garrevex.whichapp.util.AppLogger;

import org.jivesoftware.smack.SmackException.NotConnectedException;

import it.whichapp.R;

final class ImageProgressTask extends AsyncTask<Void, Integer, Void> {
	
	private ImageView imageView;
	private Message message;
	
	ImageProgressTask(ImageView imageView, Message message) {
		this.imageView = imageView;
		this.message = message;
	}

	@Override
	protected final Void doInBackground(final Void... unused) {
		FileDownloadTask  fileDownloadTask = new FileDownloadTask(message);
		try {
			fileDownloadTask.execute(this);
		} catch (NotConnectedException e) {
			AppLogger.logE(ChatActivity.TAG, "NotConnectedException", ChatActivity.class);
			fileDownloadTask.onFalureOperation();
		}
		return null;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// onPreExecute runs on the UI thread before doInBackground, so the progress_0 frame is
		// visible before the download begins.
		imageView.setImageResource(R.drawable.progress_0);
		imageView.setVisibility(View.VISIBLE);
	}
	
}
