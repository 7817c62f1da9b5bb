/*
 * Lets the user pick an image from the gallery or take a photo, then crops it square and returns
 * it. Both sources end in tempFile, which onCreate places on external storage when it is mounted
 * and in the app's files directory otherwise. Request code 1 copies a gallery pick into that file
 * and code 2 follows a camera capture; both then start CropImage on the file with request code 3.
 * The crop result is shown in the preview and passed back as this activity's result.
 */
package com.garrevex.whichapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import eu.janmuller.android.simplecropimage.CropImage;

import it.whichapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SelectPictureActivity extends Activity {
	// file temporaneo su disco
	File tempFile;
	private ImageView imageView;

	private void startCropActivity() {
		// crop dell'immagine
		Intent intent = new Intent(this, CropImage.class);
		// Aspect 1:1 with scale on asks the crop screen for a square image; its result comes back
		// to onActivityResult as code 3.
		intent.putExtra("image-path", tempFile.getPath());
		intent.putExtra("scale", true);

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		startActivityForResult(intent, 3);
	}

	// sceglie un'immagine dalla galleria
	static void openGallery(SelectPictureActivity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1);
	}

	// scatta una foto, salvata nel file temporaneo
	static void takePicture(SelectPictureActivity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// The camera is told to write into tempFile only when external storage is mounted;
			// otherwise InternalStorageContentProvider.CONTENT_URI is given as the output target.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Uri
							.fromFile(activity.tempFile)
							: InternalStorageContentProvider.CONTENT_URI);
			intent.putExtra("return-data", true);
			activity.startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			Log.d("SelectPictureActivity", "cannot take picture", e);
		}
	}

	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {

		// Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
		// caller owns both.
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored, and super is then not called.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 1:
			try (InputStream inputStream = getContentResolver()
						.openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(
						tempFile)) {
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();

				startCropActivity();

			} catch (Exception e) {
				
				Log.e("SelectPictureActivity", "Error while creating temp file", e);
			}

			break;
		case 2:
			startCropActivity();
			break;
		case 3:
			final String path = data.getStringExtra("image-path");
			// A crop result without an "image-path" extra returns early, so no result is set.
			if (path == null) {
				return;
			}

			Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath());
			imageView.setImageBitmap(bitmap);
			// The caller (ProfileActivity) reads the cropped file's path back.
			setResult(RESULT_OK, data);
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_gallery);
		findViewById(R.id.gallery).setOnClickListener(
				new SelectPictureGalleryClickListener(this));
		findViewById(R.id.take_picture).setOnClickListener(
				new SelectPictureCameraClickListener(this));

		imageView = (ImageView) findViewById(R.id.image);

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			tempFile = new File(Environment.getExternalStorageDirectory(),
					"temp_photo.jpg");
		} else {
			tempFile = new File(getFilesDir(), "temp_photo.jpg");
		}
	}
}
