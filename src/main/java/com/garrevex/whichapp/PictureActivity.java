/*
 * Shows a picture full screen. onCreate takes a ready bitmap, a download URL and placeholder bytes
 * from ChatState. onResume shows the bitmap if there is one; otherwise it loads the URL through
 * Picasso, fitted within 435 by 435, behind a progress dialog. The placeholder is the scaled
 * placeholder bytes or the default avatar drawable. The URL and placeholder bytes survive through
 * the instance state, and each rotate tap reloads the URL turned a further 90 degrees.
 */
package com.garrevex.whichapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.BitmapUtils;

import it.whichapp.R;

public class PictureActivity extends WhichAppActivity {

	private ImageView imageView;
	private String logTag = PictureActivity.class.getSimpleName();
	private String imageUrl;
	private byte[] placeholderBytes;
	ProgressDialog progressDialog;
	Menu menu;
	private Bitmap bitmap;
	/**
	 * While this is false, the first menu item is hidden when the menu is built.
	 */
	boolean imageLoaded = false;
	/**
	 * Grows by 90 on each rotate and is not reset, so the image turns by the running total, e.g.
	 * 270 after three taps.
	 */
	private int rotation = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		AppLogger.logD(logTag, "onCreateOptionsMenu ", PictureActivity.class);

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.picture_activity, menu);
		this.menu = menu;

		if (!imageLoaded) {
			menu.getItem(0).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		AppLogger.logD(logTag, "onOptionsItemSelected ", PictureActivity.class);

		// The superclass result is ignored, and only the rotate item is reported as handled.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case R.id.rotate:
			rotate();
			return true;
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLogger.logD(logTag, "onCreate ", PictureActivity.class);
		setContentView(R.layout.picture_layout);

		imageView = (ImageView) findViewById(R.id.imageViewDetail);
		progressDialog = new ProgressDialog(this);
		bitmap = ChatState.getInstance().getToShowPicture();
		imageUrl = ChatState.getInstance().getUrlToDownloadPicture();
		placeholderBytes = ChatState.getInstance().getPlaceHolderByte();

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		AppLogger.logD(logTag, "onSaveInstanceState ", PictureActivity.class);
		// Only the URL and the placeholder bytes are restored; the bitmap still comes from
		// ChatState in onCreate.
		imageUrl = savedInstanceState.getString("STATE_URL");
		placeholderBytes = savedInstanceState.getByteArray("BYTE_URL");
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppLogger.logD(logTag, "onResume ", PictureActivity.class);

		// A ready bitmap wins and nothing is downloaded. With neither a bitmap nor a URL the view
		// is left as it is.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		else {
			if (imageUrl != null) {
				AppLogger.logD(logTag, "url " + imageUrl, PictureActivity.class);
				progressDialog.setMessage(getResources().getString(R.string.loading));
				progressDialog.show();
				Drawable placeholder = null;

				if (placeholderBytes != null) {
					Bitmap bitmap = BitmapUtils.getScaledBitmap(placeholderBytes, 100, 100);
					placeholder = new BitmapDrawable(getResources(), bitmap);
				}
				else {
					placeholder = getResources().getDrawable(R.drawable.contact_avatar_default);
				}

				// centerInside keeps the aspect ratio inside the 435 box, and PictureLoadCallback
				// receives the success or error of the load.
				Picasso.with(PictureActivity.this).load(imageUrl).resize(435, 435).centerInside().placeholder(placeholder).into(imageView, new PictureLoadCallback(PictureActivity.this));

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending load into the view and closes the dialog, so neither outlives the
		// activity.
		Picasso.with(this).cancelRequest(imageView);
		progressDialog.dismiss();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		AppLogger.logD(logTag, "onSaveInstanceState ", PictureActivity.class);
		// Always call the superclass so it can save the view hierarchy state
		savedInstanceState.putString("STATE_URL", imageUrl);
		savedInstanceState.putByteArray("BYTE_URL", placeholderBytes);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void rotate() {
		if (imageUrl != null) {
			rotation += 90;
			// Rotation always reloads from the URL rather than turning the shown bitmap, so
			// without a URL nothing happens.
			Picasso.with(PictureActivity.this).load(imageUrl).resize(435, 435).centerInside().rotate(rotation).into(imageView);
		}
	}

}
