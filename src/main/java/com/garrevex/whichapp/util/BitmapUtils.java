/*
 * Bitmap helpers that decode images from bytes, files, an app folder or a URL, downscale while
 * decoding, turn photos by their EXIF angle, and scale, compress or save bitmaps. The sampled
 * decoders read bounds first, take a power-of-two sample size from calculateInSampleSize, then
 * decode; getBitmapFromPath adds getCameraPhotoOrientation and rotateBitmap.
 */
package com.garrevex.whichapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	private static String LOG_TAG = BitmapUtils.class.getSimpleName();

	/**
	 * Doubles the sample size while both halved sides divided by it stay above the request, e.g.
	 * 4000x3000 with 500x500: halves are 2000 and 1500; sizes 1 and 2 pass, at 4 the height gives
	 * 375, not above 500, so 4 is returned and decoding yields about 1000x750. Images already
	 * within the request get 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize <<= 1;
			}
		}
		return inSampleSize;
	}

	public static Bitmap getBitmap(byte[] pictureRaw) {
		BitmapFactory.Options options =new BitmapFactory.Options();
		options.inMutable = true;
		// inMutable lets callers draw on the decoded bitmap.
		return BitmapFactory.decodeByteArray(pictureRaw, 0, pictureRaw.length, options);
	}
	
	public static Bitmap getBitmapFromPath(String path, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight, without
		// allocating pixels.
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		// Rotate according to EXIF
		int rotate = 0;
		rotate = getCameraPhotoOrientation(path);

		// A failed decode leaves bitmap null, and rotateBitmap then returns null too.
		bitmap = rotateBitmap(bitmap, rotate);
		return bitmap;
	}

	public static Bitmap getBitmapFromRoot(String fileName, String folderName) {
		Bitmap pictureBitmap = null;
		// folderName is appended with no separator, so it must begin with "/"; a missing folder or
		// unreadable file gives null.
		File file = new File(FileUtils.getRootWhichappFolder() + folderName);
		if (file.exists()) {
			File newFile = new File(file.getPath(), fileName);
			try {
				FileInputStream inputStream = new FileInputStream(newFile);
				pictureBitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				Log.i("TAG", "getting file from: name.jpg into: "
						+ newFile.getAbsolutePath());
			} catch (Exception e) {
				Log.e("TAG", "Problem reading: " + newFile.getAbsolutePath());
			}
		}
		return pictureBitmap;
	}

	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        // The stream is closed and the connection disconnected whether decoding succeeds or
	        // not; a response that is not an image yields null from decodeStream.
	        try (InputStream input = connection.getInputStream()) {
	            Bitmap myBitmap = BitmapFactory.decodeStream(input);
	            return myBitmap;
	        } finally {
	            connection.disconnect();
	        }
	    } catch (IOException e) {
	    	AppLogger.logE(LOG_TAG, "getBitmapFromURL --<> " + src, BitmapUtils.class);
	        return null;
	    }
	}

	public static int getCameraPhotoOrientation(String imagePath) {
		int rotate = 0;
		try {

			File imageFile = new File(imagePath);

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Only the three pure rotations map to angles; other orientations, including flips,
			// and any read error give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			default:
				rotate = 0;
			}
			Log.v(LOG_TAG, "Exif orientation: " + orientation);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	public static byte[] getScaledArrayFromBitmap(Bitmap bitmap, int width,
			int height, int quality) {
		// Scales to exactly width by height without filtering, so the aspect ratio holds only if
		// the caller passes matching sizes.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height,
				false);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		return stream.toByteArray();
	}

	public static Bitmap getScaledBitmap(byte[] pictureRaw, int reqWidth,
			int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Same two-pass decode as getBitmapFromPath, but from bytes and without EXIF rotation.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(pictureRaw, 0, pictureRaw.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(pictureRaw, 0,
				pictureRaw.length, options);
		return bitmap;
	}

	public static Bitmap rotateBitmap(Bitmap src, int degree) {

		// create new matrix object
		Matrix matrix = new Matrix();
		Bitmap dst = null;
		// setup rotation degree
		matrix.postRotate(degree);
		// A null source gives null; otherwise createBitmap applies the rotation matrix with
		// filtering.
		if (src == null)
			AppLogger.logE(LOG_TAG, "bimap null", BitmapUtils.class);
		else {
			// create a new bitmap from the original using the matrix to
			// transform the result
			dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, true);
		}

		return dst;
	}

	public static void saveBitmap(String mainFolder, String fileName,
			Bitmap bitmap) {
		File file = new File(FileUtils.getRootWhichappFolder() + "/"
				+ mainFolder + "/" + fileName);

		File dirFile = new File(file.getParent());
		try {
			if (bitmap != null) {
				// Creates the missing folder chain before opening the file, which is overwritten
				// if it exists.
				if (file.getParent() != null && !dirFile.isDirectory())
					dirFile.mkdirs();

				FileOutputStream fos = new FileOutputStream(file);
				// PNG is lossless, so the quality value 90 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();

			} else {
				AppLogger.logI(LOG_TAG, "savePicture image parsing error", BitmapUtils.class);
			}
		} catch (Exception e) {
			// I/O errors are printed and swallowed, so callers get no failure signal.
			e.printStackTrace();
		}
	}
}
