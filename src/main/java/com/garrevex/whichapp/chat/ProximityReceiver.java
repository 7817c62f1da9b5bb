/*
 * Receives "PROXIMITY" broadcasts, parses the "com.garrevex.newwhichapp.STATUS" extra as a float,
 * and, while audio is playing, passes it to AudioPlayer.toggleOutput to switch between speaker and
 * earpiece.
 */
package com.garrevex.whichapp.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrevex.whichapp.ChatActivity;
import com.garrevex.whichapp.util.AppLogger;

final class ProximityReceiver extends BroadcastReceiver {

	private AudioPlayer audioPlayer;

	ProximityReceiver(AudioPlayer audioPlayer) {
		super();
		this.audioPlayer = audioPlayer;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String message = intent.getExtras().getString("com.garrevex.newwhichapp.STATUS");
		AppLogger.logD(audioPlayer.tag, "onReceive --> " + message, ChatActivity.class);
		String action = intent.getAction();

		if (action.equals("PROXIMITY")) {
			try
			{
				// A non-numeric extra throws here and is logged below. Readings that arrive while
				// nothing is playing are dropped.
				float proximity = Float.parseFloat(message);
				if (audioPlayer.player.isPlaying()){
					audioPlayer.toggleOutput(proximity);
				}
			}
			catch (Exception e)
			{
				AppLogger.logE(audioPlayer.tag, "errore parsing proximity info  --> " + message, e, AudioPlayer.class);
			}
		}
	}

}
