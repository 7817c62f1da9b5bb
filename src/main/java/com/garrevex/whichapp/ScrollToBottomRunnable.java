/*
 * Selects the last row of the messages list so the newest message shows. An empty list gives index
 * -1.
 */
package com.garrevex.whichapp;

final class ScrollToBottomRunnable implements Runnable {
	
	private ChatActivity activity;

	ScrollToBottomRunnable(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messagesListView.setSelection(activity.messagesListView.getCount() - 1);
	}
	
}
