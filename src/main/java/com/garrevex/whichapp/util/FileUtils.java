/*
 * File helpers for copying, deleting and reading streams, for taking the extension or name from a
 * path, for mapping an extension to a media type code, and for building the app's folder paths on
 * external storage. The media folders nest under a root folder named after the app: media, then
 * one folder per type, each with a sent subfolder.
 */
package com.garrevex.whichapp.util;

import android.os.Environment;

import com.garrevex.whichapp.WhichApp;

import it.whichapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

	
	public static void copy(File src, File dest) throws IOException {
		// Both streams close when the block ends; dest is overwritten, and read returns -1 at the
		// end, which stops the loop.
		try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dest)) {
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) > 0) {
				os.write(buff, 0, len);
			}
		}
	}
	
	public static void deleteFile(String fileCompletePath){
		File fileToDelete = new File(fileCompletePath);
		// The boolean result of delete is ignored, so a failed delete goes unnoticed.
		fileToDelete.delete();
	}
	
    public static byte[] getByteFromIn(InputStream in) {
        byte[] buf = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[16384];
            int len;
            while ((len = in.read(b, 0, b.length)) != -1) {
                baos.write(b, 0, len);
            }
            baos.flush();
            buf = baos.toByteArray();
        } catch (IOException e) {
            // On an I/O error the partial data is dropped and null is returned; the stream is not
            // closed here.
            e.printStackTrace();
        }
        return buf;
    }
	
	public static String getRootWhichappFolder(){
		String path = Environment.getExternalStorageDirectory() + "/" + WhichApp.getInstance().getResources().getString(R.string.app_name);
		return path;
	}
	
	public static String getExtFromUrl(String url){
		String[] split = url.split("\\."); 
		// Text after the last dot, e.g. "clip.tar.gz" gives "gz"; no dot gives "", and a dot in a
		// folder, as in "a.b/c", gives "b/c".
		return split.length > 1 ? split[split.length - 1] : "";
	}
	
	// Returns 26 for images, 27 for videos, 28 for audio and 29 for anything else
	public static int getType(String ext){
		int type = 29;
		
		for (int j = 0; j < FileExtensions.IMAGE_EXTENSIONS.length; j++) {
            // Lists are checked image, then video, then audio; a null ext matches none and gives
            // 29.
            if (FileExtensions.IMAGE_EXTENSIONS[j].equalsIgnoreCase(ext)) {
            	type = 26;
            	return type;
            }
    	}
		
    	for (int j = 0; j < FileExtensions.VIDEO_EXTENSIONS.length; j++) {
            if (FileExtensions.VIDEO_EXTENSIONS[j].equalsIgnoreCase(ext)) {
            	type = 27;
            	return type;
            }
    	}
			
    	for (int j = 0; j < FileExtensions.AUDIO_EXTENSIONS.length; j++) {
            if (FileExtensions.AUDIO_EXTENSIONS[j].equalsIgnoreCase(ext)) {
            	type = 28;
    	    	return type;
            }
    	}
        return type;
	}
		
	public static String getFileNameFromPath(String filePath){
		String[] split = filePath.split("/"); 
		// String.split drops trailing empty parts, so "a/b/" gives "b"; a path without "/" comes
		// back whole.
		return split[split.length - 1];
	}
	
	public static String getMediaWhichappFolder() {
		String path = getRootWhichappFolder() + "/media";
		return path;
	}
	
	public static String getMediaWhichappImgFolder() {
		String path = getMediaWhichappFolder() + "/WhichAppImage";
		return path;
	}

	public static String getMediaWhichappImgSentFolder() {
		String path = getMediaWhichappImgFolder() + "/WhichAppImageSent";
		return path;
	}
	
	public static String getMediaWhichappVideoFolder() {
		String path = getMediaWhichappFolder() + "/WhichAppVideo";
		return path;
	}
	
	public static String getMediaWhichappVideoSentFolder() {
		String path = getMediaWhichappVideoFolder() + "/WhichAppVideoSent";
		return path;
	}
	
	public static String getMediaWhichappAudioFolder() {
		String path = getMediaWhichappFolder() + "/WhichAppRec";
		return path;
	}
	
	public static String getMediaWhichappAudioSentFolder() {
		String path = getMediaWhichappAudioFolder() + "/WhichAppAudioSent";
		return path;
	}
}
