package com.garrevex.whichapp.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garrevex.whichapp.util.AppLogger;

import java.io.IOException;

/**
 * SurfaceView showing the camera preview; the preview restarts whenever the surface changes.
 */
public class CameraPreview extends SurfaceView implements
		SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private Camera camera;
	private Activity activity;

	public CameraPreview(Context context, Camera camera, Activity activity) {
		super(context);

		this.camera = camera;
		this.activity = activity;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		holder = getHolder();

		holder.addCallback(this);

		// deprecated setting, but required on Android versions prior to 3.0
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// If your preview can change or rotate, take care of those events here.
		// Make sure to stop the preview before resizing or reformatting it.

		if (this.holder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			camera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		// set preview size and make any resize, rotate or
		// reformatting changes here
		// start preview with new settings
		setCameraDisplayOrientation(activity, 0, camera);

		// The preview is attached to this view's own holder, not the parameter; failures are only
		// logged, leaving the preview stopped.
		try {
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();

		} catch (Exception e) {
			AppLogger.logD("CameraPreview", "Error starting camera preview: " + e.getMessage(), CameraPreview.class);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, now tell the camera where to draw the
		// preview.
		try {
			// The preview starts as soon as the surface exists; an IOException is only logged and
			// the preview stays off.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			AppLogger.logD("CameraPreview", "Error setting camera preview: " + e.getMessage(), CameraPreview.class);
		}
	}

	/**
	 * The first camera, or null when it is missing or in use.
	 */
	public static Camera getCameraInstance() {
		try {
			return Camera.open();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Turns the preview with the screen's rotation.
	 */
	public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	/**
	 * Nothing is released here; CameraActivity releases the camera.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}
}
