package com.garrevex.whichapp;

final class ProgressUpdater implements Runnable {
	private MigrationStatusReceiver receiver;
	private String progress;

	ProgressUpdater(MigrationStatusReceiver receiver, String progress) {
		this.receiver = receiver;
		this.progress = progress;
	}

	public final void run() {
		// The progress must be a decimal integer, or parseInt throws NumberFormatException.
		receiver.activity.progressBar.setProgress(Integer.parseInt(progress));
	}
}
