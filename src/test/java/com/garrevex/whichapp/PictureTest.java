/*
 * Covers the picture screens: PictureActivity showing a bitmap handed in through ChatState or
 * downloading one from the backend and rotating it, SelectPictureActivity taking a gallery or
 * camera picture through the crop screen, and CameraActivity recording a video with and without a
 * duration limit. The static helpers build solid-colour bitmaps, write them as JPEG files, upload
 * them as the app does and read the bitmap an ImageView shows; ProfileTest reuses them. Picasso's
 * results and the camera countdown are driven by advancing the main looper's clock, with short
 * real sleeps where background threads take part.
 */
package com.garrevex.whichapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.whichapp.camera.CameraActivity;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.json.GroupImageJsn;
import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import it.whichapp.R;

/**
 * Job 11: PictureActivity, SelectPictureActivity with the crop, CameraActivity's video.
 */
@RunWith(WhichAppTestRunner.class)
public class PictureTest {

	@Before
	public void newProcess() throws Exception {
		AndroidHost.newProcess();
	}

	/**
	 * A single ARGB_8888 colour, so only the dimensions matter to the asserts: 200 by 100 stays
	 * landscape, 300 by 150 crops to a square.
	 */
	static Bitmap bitmap(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** The bitmap written as a JPEG file in the app's cache, as a gallery or the camera leaves it. */
	static File jpegFile(String name, Bitmap bitmap) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (OutputStream out = new FileOutputStream(file)) {
			// Quality 90 of 100; the asserts read only the decoded dimensions, never the pixels.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Posts the bitmap to the backend's picture endpoint (a path with its query) as the app does. */
	static void upload(String endpoint, String name, Bitmap bitmap) throws Exception {
		// A fresh HttpPost, a browser-compatible multipart entity and a new client on each call,
		// matching the app's own picture upload; the last argument is the same "{}" Hosts passes
		// to executeGet.
		HttpExecutor.getInstance().executePostWhithPicture(name, bitmap, new HttpPost(AppLogger.getCompleteHost() + endpoint),
				new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE), new DefaultHttpClient(), "{}");
	}

	static Bitmap shown(ImageView view) {
		Drawable drawable = view.getDrawable();
		// Null when no drawable or a non-bitmap drawable is set, which lets the awaitPicasso
		// conditions test for a loaded image.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** Picasso batches its results on a delay of the (Robolectric) clock: let the clock run. */
	static void awaitPicasso(Callable<Boolean> condition) throws Exception {
		// At most 100 rounds: each advances the looper clock by 100 ms so delayed batches fire,
		// then sleeps 100 ms of real time for background threads; the final check turns a timeout
		// into a failed assert.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	@Test
	public void pictureShowsGivenBitmap() {
		Bitmap given = bitmap(50, 50, 0xff0000ff);
		ChatState.getInstance().setToShowPicture(given);
		AndroidHost.service();
		PictureActivity screen = Robolectric.buildActivity(PictureActivity.class).setup().get();
		// The very same Bitmap instance must be shown, and the rotate item stays hidden for a
		// picture handed in directly.
		assertEquals(given, shown((ImageView) screen.findViewById(R.id.imageViewDetail)));
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.rotate).isVisible());
	}

	@Test
	public void pictureDownloadsUrlThenRotates() throws Exception {
		Hosts.backend();
		// The current time in the room name keeps each run's upload apart, since the backend keeps
		// its state from run to run.
		String room = "picture_test_" + System.currentTimeMillis() + "@" + AppLogger.conferenceDomain;
		upload("/UploadGroupPicture.aspx?j=" + room, room, bitmap(200, 100, 0xff00ff00));
		GroupImageJsn image = AppUtils.getObjectFromJson(Hosts.get("/GetGroupImage.aspx", "j=" + room + "&h=0"), GroupImageJsn.class);
		// The reply's original URL goes into ChatState before the service and the activity are
		// created, so the screen downloads it.
		ChatState.getInstance().setUrlToDownloadPicture(image.getOriginal());
		AndroidHost.service();

		PictureActivity screen = Robolectric.buildActivity(PictureActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		ImageView view = (ImageView) screen.findViewById(R.id.imageViewDetail);
		awaitPicasso(() -> screen.imageLoaded);
		assertTrue(menu.findItem(R.id.rotate).isVisible());
		// The 200 by 100 upload must arrive wider than tall; after rotate the wait is for taller
		// than wide, which only a quarter turn gives.
		assertTrue(shown(view).getWidth() > shown(view).getHeight());

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.rotate));
		awaitPicasso(() -> shown(view) != null && shown(view).getWidth() < shown(view).getHeight());
	}

	@Test
	public void selectPictureFromGalleryOrCameraIsCroppedAndReturned() throws Exception {
		SelectPictureActivity screen = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
		screen.findViewById(R.id.gallery).performClick();
		// The gallery button must start an ACTION_PICK for a result; the test answers with the
		// file URI of a 300 by 150 JPEG.
		assertEquals(Intent.ACTION_PICK, shadowOf(screen).peekNextStartedActivityForResult().intent.getAction());
		File picked = jpegFile("gallery.jpg", bitmap(300, 150, 0xffffff00));
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// The crop screen is built from the intent SelectPictureActivity then started for a
		// result, and GroupTest.answer hands its result back.
		CropImage crop = Robolectric.buildActivity(CropImage.class,
				shadowOf(screen).peekNextStartedActivityForResult().intent).setup().get();
		GroupTest.answer(screen, crop);
		Bitmap shown = shown((ImageView) screen.findViewById(R.id.image));
		// Cropping 300 by 150 to a square keeps the shorter side, 150 by 150, and the file at the
		// returned image-path decodes to the same width.
		assertEquals(150, shown.getWidth());
		assertEquals(150, shown.getHeight());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		String path = shadowOf(screen).getResultIntent().getStringExtra("image-path");
		assertEquals(150, BitmapFactory.decodeFile(path).getWidth());

		screen.findViewById(R.id.take_picture).performClick();
		GroupTest.takePicture(screen, 0xff112233);
		// The camera path is expected to show a picture 200 pixels wide.
		assertEquals(200, shown((ImageView) screen.findViewById(R.id.image)).getWidth());
	}

	/** The device: one back camera recording 480p. */
	static void backCamera() {
		// Camera id 0 with a default CameraInfo plus a 480p profile gives CameraActivity a camera
		// and a recording profile to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(60,
				CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
	}

	@Test
	public void cameraRecordsVideoAndReturnsItsPath() {
		backCamera();
		CameraActivity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();
		// The first click starts recording and selects the button; the second stops it, and ok
		// finishes with RESULT_OK and an .mp4 path as the result's data.
		screen.findViewById(R.id.button_capture).performClick();
		assertTrue(screen.findViewById(R.id.button_capture).isSelected());
		screen.findViewById(R.id.button_capture).performClick();
		screen.findViewById(R.id.ok).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("it.whichapp.RESULT_ACTION", result.getAction());
		assertTrue(result.getData().toString().endsWith(".mp4"));
	}

	@Test
	public void cameraStopsAtGhostDurationLimit() {
		backCamera();
		CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CameraActivity.class).putExtra(MediaStore.EXTRA_DURATION_LIMIT, 3)).setup().get();
		// A limit of 3 given as MediaStore.EXTRA_DURATION_LIMIT is the countdown's starting text.
		assertEquals("3", ((TextView) screen.findViewById(R.id.textureViewCountDown)).getText().toString());
		screen.findViewById(R.id.button_capture).performClick();
		// At 1.5 s of looper time recording still runs; 2 s more passes the 3 s limit, so it must
		// have stopped by itself and shown ok.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(screen.findViewById(R.id.button_capture).isSelected());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(screen.findViewById(R.id.button_capture).isSelected());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ok).getVisibility());

		// a screen left by back, or destroyed, while it records under the limit ends its countdown
		CameraActivity back = Robolectric.buildActivity(CameraActivity.class, screen.getIntent()).setup().get();
		back.findViewById(R.id.button_capture).performClick();
		back.onBackPressed();
		// 4 s of looper time, past the 3 s limit, lets any countdown still scheduled fire after
		// the screen is gone; the test passes only if nothing fails then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		ActivityController<CameraActivity> destroyed = Robolectric.buildActivity(CameraActivity.class, screen.getIntent()).setup();
		destroyed.get().findViewById(R.id.button_capture).performClick();
		destroyed.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}
}
