/*
 * Gives other apps access to one fixed file through openFile: ChatActivity passes CONTENT_URI to
 * the camera as its output and afterwards copies temp_photo.jpg out of the files directory. The
 * query, type, insert, delete and update calls do nothing and report no rows.
 */
package com.garrevex.whichapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves temp_photo.jpg in the app's files directory, so the camera can write the picture there
 * when no external storage is mounted.
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://it.whichapp.internalstorage/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The uri argument is ignored, so any path under this authority opens the same file; the
		// mode string, such as "rw" or "w", is parsed into the open flags.
		File file = new File(getContext().getFilesDir(), "temp_photo.jpg");
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
