/*
 * Reports every media error as unhandled by returning false; the activity argument is ignored.
 */
package com.garrevex.whichapp;

import android.media.MediaPlayer;

final class MediaErrorListener implements MediaPlayer.OnErrorListener {
	MediaErrorListener(MainActivity activity) {
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

}
