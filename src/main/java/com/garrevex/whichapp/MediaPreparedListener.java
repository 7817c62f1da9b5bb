/*
 * Once the player is prepared, makes it loop and removes any completion listener; the activity
 * argument is unused.
 */
package com.garrevex.whichapp;

import android.media.MediaPlayer;

final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
	MediaPreparedListener(MainActivity activity) {
	}

	public final void onPrepared(MediaPlayer player) {
		player.setLooping(true);
		player.setOnCompletionListener(null);
	}
}
