/*
 * Records a video clip with the device camera into the app's sent-video folder and returns the
 * file path as the activity result. onCreate opens the camera and attaches a CameraPreview. When
 * the starting intent carries MediaStore.EXTRA_DURATION_LIMIT, onCreate swaps the chronometer for
 * a countdown label. switchRecording alternates between prepareRecorder plus start, and stop plus
 * releaseRecorder; in limited mode a RecordingTimer calls it again when time runs out. ok,
 * onBackPressed and onDestroy release the recorder before the camera, because releaseRecorder
 * calls camera.lock() and needs the camera still set.
 */
package com.garrevex.whichapp.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.DialogBuilders;
import com.garrevex.whichapp.util.FileUtils;

import it.whichapp.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends Activity {

	/**
	 * Orientation hint in degrees for the recorder. It is not assigned in this class; it is read
	 * when a recording is prepared and again on resume.
	 */
	public static int rotation = 0;

	/**
	 * -1 means no limit; any other value is the limit in seconds, taken from the intent extra.
	 * switchRecording picks countdown or chronometer by comparing against -1.
	 */
	private int durationLimit = -1;
	private Camera camera;
	private CameraPreview preview;
	private MediaRecorder recorder;

	private Chronometer chronometer;
	private CountDownTimer countDownTimer;
	/**
	 * Package-private so RecordingTimer can write the remaining seconds here; it is only looked up
	 * when a duration limit is given.
	 */
	TextView countDownText;
	private boolean recording = false;

	/**
	 * Set by prepareRecorder and returned by ok; it stays null if no recording was ever prepared.
	 */
	private String outputPath;

	private void setRecordButtonSelected(boolean selected) {
		findViewById(R.id.button_capture).setSelected(selected);
	}

	/**
	 * Returns true only when the recorder is prepared and ready for start(). On every failure
	 * after the recorder is created, releaseRecorder runs, leaving recorder null and the camera
	 * locked again.
	 */
	private boolean prepareRecorder() {
		// Without a camera onCreate only showed a dialog; recording is refused the same way.
		if (camera == null)
			return false;
		recorder = new MediaRecorder();
		// The camera must be unlocked before setCamera so that MediaRecorder can take it over.
		camera.unlock();

		// Sources are set before setProfile, which sets the output format and encoders and
		// requires the sources first.
		recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));// set
																					// presently
																					// 480p
																					// recording
																					// quality
		recorder.setOrientationHint(rotation);

		File mediaFile;
		File mediaStorageDir = new File(
				FileUtils.getMediaWhichappVideoSentFolder());

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				AppLogger.logD("CameraActivity",
						"failed to create directory", CameraActivity.class);
				// A null file is caught below and aborts the preparation.
				mediaFile = null;
			} else {
				// Create a media file name
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				mediaFile = new File(mediaStorageDir.getPath()
						+ File.separator + "VID_" + timeStamp + ".mp4");
			}
		} else {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			mediaFile = new File(mediaStorageDir.getPath()
					+ File.separator + "VID_" + timeStamp + ".mp4");
		}
		if (mediaFile == null) {
			releaseRecorder();
			return false;
		}
		outputPath = mediaFile.toString();
		recorder.setOutputFile(outputPath);

		// The recorder draws its preview on the same surface that CameraPreview shows.
		recorder.setPreviewDisplay(preview.getHolder().getSurface());

		try {
			recorder.prepare();
		} catch (IllegalStateException e) {
			AppLogger.logD("CameraActivity",
					"IllegalStateException preparing MediaRecorder: "
							+ e.getMessage(), CameraActivity.class);
			releaseRecorder();
			return false;
		} catch (IOException e) {
			AppLogger.logD("CameraActivity",
					"IOException preparing MediaRecorder: " + e.getMessage(),
					CameraActivity.class);
			releaseRecorder();
			return false;
		}
		return true;
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset(); // clear recorder configuration
			recorder.release(); // release the recorder object
			recorder = null;
			camera.lock(); // lock camera for later use
		}
	}

	private void setOkButtonVisible(boolean visible) {
		findViewById(R.id.ok).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release(); // release the camera for other applications
			camera = null;
		}
	}

	/**
	 * Hands the recorded file path back as the Intent data under a custom action, then closes the
	 * activity.
	 */
	public void ok(View v) {
		releaseRecorder();
		releaseCamera();

		setResult(RESULT_OK, new Intent("it.whichapp.RESULT_ACTION",
				Uri.parse(outputPath)));
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (countDownTimer != null)
			countDownTimer.cancel();
		releaseRecorder();
		releaseCamera();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);

		getActionBar().hide();

		// The camera is null when it is missing or in use; the activity then only shows a dialog
		// and no preview is attached.
		camera = CameraPreview.getCameraInstance();
		if (camera == null) {
			DialogBuilders.getSimpleDialog(
					this,
					getResources().getString(
							R.string.camera_not_available_message), null, -1).show();
		} else {
			preview = new CameraPreview(this, camera, this);
			FrameLayout fl = (FrameLayout) findViewById(R.id.camera_preview);
			fl.addView(preview);
		}

		chronometer = (Chronometer) findViewById(R.id.cam_chronometer);

		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey(
					MediaStore.EXTRA_DURATION_LIMIT)) {
				durationLimit = (Integer) getIntent().getExtras().get(
						MediaStore.EXTRA_DURATION_LIMIT);
				countDownText = (TextView) findViewById(R.id.textureViewCountDown);
				chronometer.setVisibility(View.INVISIBLE);
				countDownText.setVisibility(View.VISIBLE);
				// Shows the full limit in seconds before recording starts; RecordingTimer updates
				// it from then on.
				countDownText.setText("" + durationLimit);
				countDownText.setBackgroundResource(R.drawable.camera_timer_ghost);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null)
			countDownTimer.cancel();
		releaseRecorder();
		releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.logD("CameraActivity", "last rotation: " + rotation, CameraActivity.class);
		// Reapplies a rotation that may have changed while the activity was paused.
		if (recorder != null)
			recorder.setOrientationHint(rotation);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Called by the capture button and by RecordingTimer with a null view; the recording flag
	 * selects stop or start.
	 */
	public void switchRecording(View v) {
		if (recording) {
			if (durationLimit != -1)
				countDownTimer.cancel();

			// stop recording and release camera
			recorder.stop(); // stop the recording
			releaseRecorder(); // release the MediaRecorder object
			camera.lock(); // take camera access back from MediaRecorder

			setRecordButtonSelected(false);

			setOkButtonVisible(true);

			recording = false;

			// Only the chronometer in unlimited mode needs resetting; in limited mode the
			// countdown was cancelled above.
			if (durationLimit == -1) {
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.stop();
			}
		} else {
			if (prepareRecorder()) {
				recorder.start();

				setRecordButtonSelected(true);

				setOkButtonVisible(false);

				recording = true;

				if (durationLimit != -1) {
					// The limit is converted to milliseconds; for example, 15 seconds gives 15000
					// ms, ticking once per second.
					countDownTimer = new RecordingTimer(this,
							durationLimit * 1000, 1000);
					countDownTimer.start();
				} else {
					chronometer.setBase(SystemClock.elapsedRealtime());
					chronometer.start();
				}
			} else {
				// A no-op when prepareRecorder has already released the recorder or never created
				// one.
				releaseRecorder();
				DialogBuilders
						.getSimpleDialog(
								this,
								getResources().getString(
										R.string.camera_not_available_message),
								null, -1).show();
			}
		}
	}
}
