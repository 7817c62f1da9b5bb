package com.garrevex.whichapp.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.support.v4.app.g;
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
		Camera.getNumberOfCameras();
		g.setCameraDisplayOrientation(activity, 0, camera);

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
	 * Nothing is released here; CameraActivity releases the camera.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}
}
