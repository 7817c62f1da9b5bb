/*
 * Counts down a recording's duration limit once per second, writes the remaining whole seconds
 * into CameraActivity's countdown label, and stops the recording through switchRecording when time
 * runs out.
 */
package com.garrevex.whichapp.camera;

import android.os.CountDownTimer;

final class RecordingTimer extends CountDownTimer {
	
	private CameraActivity activity;
	
	RecordingTimer(CameraActivity activity, long maxDuration, long delay) {
		super(maxDuration, 1000);
		this.activity = activity;
	}

	@Override
	public final void onFinish() {
		activity.switchRecording(null);
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		activity.countDownText.setText("" + millisUntilFinished / 1000);
	}
}
