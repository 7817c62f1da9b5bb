/*
 * Stores one progress value for a message path in the owning ChatStatusReceiver's activity, then
 * asks its messagesAdapter to redraw. Values are fixed at construction, so each instance applies a
 * single update.
 */
package com.garrevex.whichapp;

import com.garrevex.whichapp.util.AppLogger;

final class ProgressUpdateRunnable implements Runnable {
	private int progress;
	private String messagePath;
	private ChatStatusReceiver owner;

	ProgressUpdateRunnable(ChatStatusReceiver owner, int progress, String messagePath) {
		this.owner = owner;
		this.progress = progress;
		this.messagePath = messagePath;
	}

	@Override
	public final void run() {
		AppLogger.logD(ChatActivity.TAG, "progressBar progress to update value--> "+progress, ChatActivity.class);
		AppLogger.logD(ChatActivity.TAG, "progressBar progress to update messPath--> "+messagePath, ChatActivity.class);
		// A later update for the same path replaces the earlier value in progressByPath.
		owner.activity.progressByPath.put(messagePath, progress);
		owner.activity.messagesAdapter.notifyDataSetChanged();
	}
}
