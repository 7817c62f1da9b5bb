/*
 * Lowercase extension lists, without dots, that FileUtils.getType matches case-insensitively to
 * classify files.
 */
package com.garrevex.whichapp.util;

public final class FileExtensions {

	
	public static final String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "png" };

	public static final String[] VIDEO_EXTENSIONS = { "mpg", "mpeg", "avi", "mp4", "mov" };

	public static final String[] AUDIO_EXTENSIONS = { "mp3", "wav", "aac", "wma", "3gp", "caf" };

}
