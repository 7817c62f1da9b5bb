package com.garrevex.whichapp;

final class ProgressUpdater implements Runnable {
	private MigrationStatusReceiver receiver;
	private String status;

	ProgressUpdater(MigrationStatusReceiver receiver, String status) {
		this.receiver = receiver;
		this.status = status;
	}

	public final void run() {
		// The status must be a decimal integer, or parseInt throws NumberFormatException.
		receiver.activity.progressBar.setProgress(Integer.parseInt(status));
	}
}
