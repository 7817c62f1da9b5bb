/*
 * Plays chat audio clips through one shared MediaPlayer and broadcasts each change on
 * "INTENT_AUDIO_CHAT" as "PLAINING", "PAUSING" or "ENDING" followed by the path. play resets the
 * player, chooses speaker or earpiece from the last proximity value, and prepares asynchronously;
 * onPrepared then starts playback. A ProximityReceiver registered for "PROXIMITY" calls
 * toggleOutput, which replays the current clip with the new routing. onCompletion and onPause
 * reset the player and restore normal audio mode.
 */
package com.garrevex.whichapp.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.util.AppLogger;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener{
	private String currentPath;
	MediaPlayer player;
	/**
	 * Set by pause and cleared by resume and onPause; play uses it to know that a paused clip must
	 * be stopped.
	 */
	private boolean paused = false;
	/**
	 * Values above 3 route to the speakerphone on the music stream; values of 3 or less use call
	 * mode on the voice-call stream. For example, a reading of 0 selects the earpiece. The default
	 * 8 selects the speaker.
	 */
	private float proximityValue = 8.0f;
	String tag = AudioPlayer.class.getSimpleName();
	private ProximityReceiver proximityReceiver;
	private Context context;
	private final AudioManager audioManager;

	private static AudioPlayer instance;
	
	/**
	 * Creates the single player on first use; this needs the WhichApp application instance to
	 * exist.
	 */
	public static synchronized AudioPlayer getInstance() {
		if (instance == null) {
			synchronized (WhichAppChatManager.class) {
				instance = new AudioPlayer();
			}
		}
		return instance;
	}

	private AudioPlayer() {
		this.context = WhichApp.getInstance().getApplicationContext();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);//start playing
		player.setOnInfoListener(this);
		player.setOnCompletionListener(this);//ending of the current song
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    proximityReceiver = new ProximityReceiver(this);
	    BroadcastSender.getInstance().register(proximityReceiver, "PROXIMITY");
	}
	
	@Override
	public void onCompletion(MediaPlayer player) {
		AppLogger.logD(tag,"onCompletion", AudioPlayer.class);
		BroadcastSender.getInstance().sendResult("ENDING "+currentPath, "INTENT_AUDIO_CHAT");
		proximityValue = 8.0f;
		player.reset();
		// A clip played on the earpiece left call mode on; the device goes back to normal.
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		AppLogger.logD(tag,"what "+what+" extra "+extra, AudioPlayer.class);
		return false;
	}
	
	public void onPause() {
		player.reset();
		proximityValue = 8.0f;
		paused = false;
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
		BroadcastSender.getInstance().sendResult("PLAINING "+currentPath, "INTENT_AUDIO_CHAT");
	}

	public void onResume() {
	}
	
	public void pause() {
		AppLogger.logD(tag,"pause", AudioPlayer.class);
		boolean playing = player.isPlaying();
		paused = true;
		AppLogger.logD(tag,"playing "+playing, AudioPlayer.class);
		if (playing){
			player.pause();
			// A clip paused on the earpiece leaves call mode until it resumes.
			audioManager.setMode(AudioManager.MODE_NORMAL);
			BroadcastSender.getInstance().sendResult("PAUSING "+currentPath, "INTENT_AUDIO_CHAT");
		}
	}

	public void play(String newPath) {
		AppLogger.logD(tag,"play", AudioPlayer.class);
		// The old clip is stopped and reported as ENDING only if it is playing or paused.
		if (player.isPlaying() || paused){
			player.stop();
			player.reset();
			BroadcastSender.getInstance().sendResult("ENDING "+currentPath, "INTENT_AUDIO_CHAT");
		}
		try{
			// A clip still preparing is neither playing nor paused; reset returns the player to idle
			// in any state, so the new data source can be set.
			player.reset();
			audioManager.setSpeakerphoneOn(proximityValue > 3);
	        audioManager.setMode(proximityValue > 3 ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
	        player.setAudioStreamType(proximityValue > 3 ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
			player.setDataSource(newPath);
			// The path is stored only after setDataSource succeeds, so on IOException the previous
			// path is kept.
			currentPath = newPath;
			player.prepareAsync();
		} catch (IOException e){
			AppLogger.logE(tag, "path error", e, AudioPlayer.class);
		}
	}
	
	public void resume() {
		player.start();
		audioManager.setMode(proximityValue > 3 ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL);
		paused = false;
		BroadcastSender.getInstance().sendResult("PLAINING "+currentPath, "INTENT_AUDIO_CHAT");
	}
	
	public void toggleOutput(float value){
		AppLogger.logD(tag, "toggleOutput "+value, AudioPlayer.class);
		proximityValue = value;
		player.reset();
		// The clip restarts from the beginning, because play sets the data source again.
		play(currentPath);
	}
}
