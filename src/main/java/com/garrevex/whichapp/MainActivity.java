/*
 * Startup screen. On each resume it checks Google Play services. If the app database file exists,
 * it plays the intro video, starts a single MigrationTask and cycles a fade-in/fade-out greeting.
 * Otherwise it goes straight to startNextScreen. The migration status in migrationResult and the
 * readyToBegin flag decide what tapToBegin does. buildLaunchIntent chooses registration, profile
 * completion or the chat list from the stored user and preferences.
 */
package com.garrevex.whichapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.d;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.customView.MyVideoView;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.listeners.FeedbackAlertListener;
import com.garrevex.whichapp.migration.LegacyDbMigrator;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.DialogBuilders;

import java.util.Date;

import it.whichapp.R;

/**
 * Main activity of the application
 *
 */
public class MainActivity extends Activity implements Animation.AnimationListener, FeedbackAlertListener {

	private MigrationStatusReceiver migrationReceiver;
	private MyVideoView videoView;
	private Animation fadeOutAnimation;
	Animation fadeInAnimation;
	TextView statusText;
	ProgressBar progressBar;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1001;
	/**
	 * Drives startNextScreen. A value of 1 or 0 opens the next screen, and 1 also sets
	 * FROM_REGISTER. A value of -1 shows a connection error and finishes once it is confirmed.
	 * Anything else does nothing.
	 */
	int migrationResult = 0;
	String logTag = "MainActivity";
	/**
	 * Stays false until setMigrationCompleted(true) is called, and until then tapToBegin ignores
	 * taps.
	 */
	boolean readyToBegin = false;
	private boolean migrationStarted = false;

	private void startNextScreen() {
		Intent intent;
		switch (migrationResult) {
		case 1:
			intent = buildLaunchIntent();
			intent.putExtra("FROM_REGISTER", true);
			startActivity(intent);
			finish();
			
			break;
		case 0:
			startActivity(buildLaunchIntent());

			finish();
			break;
		// -1 keeps this screen open. The dialog reports to this activity with alert id 1, and
		// feedbackAlertMethod then finishes it.
		case -1:
			DialogBuilders.getSimpleDialog(this, getResources().getString(R.string.connection_errore_message), 
					this, 1).show();
			break;
		default:
			break;
		}
	}

	/**
	 * True only for a non-null value containing a non-whitespace character, e.g. "  " gives false.
	 */
	private static boolean isNotBlank(String val) {
		return val != null && !val.trim().isEmpty();
	}

	/**
	 * With no stored user it opens RegisterActivity. A user opens ChatsListActivity only when the
	 * preference marks the profile complete and name, surname, city and birthday are all present.
	 * Otherwise the user is handed to ChatState and ProfileActivity opens with FROM_REGISTER set.
	 */
	private Intent buildLaunchIntent() {
		Intent intent = null;
		User user = DatabaseManager.getInstance().getUser();
		if (user == null) {
			intent = new Intent(MainActivity.this, RegisterActivity.class);
		}
		else {
			boolean profileComplete = AppPreferences.getInstance().isProfileComplete();
			boolean profiledFilled = isNotBlank(user.getName())
					&& isNotBlank(user.getSurname()) && isNotBlank(user.getCity());
			Date birthday = user.getBirthday();
			profiledFilled = profiledFilled && birthday != null && !birthday.toString().trim().isEmpty();
			if (profileComplete && profiledFilled) {
				intent = new Intent(MainActivity.this, ChatsListActivity.class);
			}
			else {
				ChatState.getInstance().setTempUser(user);
				intent = new Intent(MainActivity.this, ProfileActivity.class);
				intent.putExtra("FROM_REGISTER", true);
			}
		}
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PLAY_SERVICES_RESOLUTION_REQUEST:
			// Only a cancelled resolution finishes the screen. Any other result falls through, and
			// onResume runs the check again when the screen returns.
			if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(MainActivity.this,
						this.getResources().getString(R.string.play_services_message),
						Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		AppLogger.logD(logTag, animation.toString(), MainActivity.class);

		// Runs the greeting cycle. "welcome" fades in and out and becomes "to", which fades in and
		// out and becomes the whichapp20 text, which only fades in and then stays. A fade-in end
		// starts the fade-out unless the final text is showing; a fade-out end swaps the text and
		// fades in again.
		if (animation.equals(fadeInAnimation) && !statusText.getText().equals(getResources().getString(R.string.whichapp20))) {
			statusText.startAnimation(fadeOutAnimation);
		}
		else if (statusText.getText().equals(getResources().getString(R.string.welcome))) {
			statusText.setText(getResources().getString(R.string.to));
			statusText.startAnimation(fadeInAnimation);
		}
		else if (statusText.getText().equals(getResources().getString(R.string.to))) {
			statusText.setText(getResources().getString(R.string.whichapp20));
			statusText.startAnimation(fadeInAnimation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		AppLogger.logD(logTag, animation.toString(), MainActivity.class);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		AppLogger.logD(logTag, animation.toString(), MainActivity.class);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		d.start(this);
		setContentView(R.layout.whichapp_main);

		getActionBar().hide();
		// Registered here and unregistered in onDestroy, so the receiver lasts as long as the
		// activity.
		migrationReceiver = new MigrationStatusReceiver(this);
		BroadcastSender.getInstance().register(migrationReceiver, "MIGRATION");

		videoView = (MyVideoView) findViewById(R.id.mediaContainer);
		fadeInAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_out);
		// Points the video at the bundled raw intro resource through an android.resource URI.
		Uri video = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.intro);
		videoView.setOnErrorListener(new MediaErrorListener(this));
		try {
			videoView.setVideoURI(video);
		}
		catch (Exception e) {
		}
		videoView.setOnPreparedListener(new MediaPreparedListener(this));
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean playServicesAvaible = true;
		// Play services are checked on every resume, before any database or migration work.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// SUCCESS means Play services are available. Any other status skips the rest of this resume.
		if (status != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
				// The request code lets onActivityResult recognise the result of this dialog.
				Dialog resDialog = GooglePlayServicesUtil.getErrorDialog(status, this, PLAY_SERVICES_RESOLUTION_REQUEST);
				resDialog.show();
			}
			else {
				Toast.makeText(MainActivity.this, "This device is not supported.", Toast.LENGTH_LONG).show();
				finish();
			}
			playServicesAvaible = false;
		}
		
		if (playServicesAvaible) {
			boolean dbExists = getDatabasePath("whichapp.db").exists();

			if (dbExists) {
				try {
					videoView.start();
				}
				catch (Exception e) {
				}
				// One migration per screen, however often it resumes.
				if (!migrationStarted) {
					migrationStarted = true;
					new MigrationTask(this).execute();
				}
				// Listeners and statusText must be set before the animation is posted, because
				// onAnimationEnd reads statusText.
				fadeInAnimation.setAnimationListener(this);
				fadeOutAnimation.setAnimationListener(this);
				statusText = (TextView) findViewById(R.id.text_migraton_center);
				statusText.setText(getResources().getString(
						R.string.welcome));
				// Hands the first animation to AnimationStarter through the view's message queue,
				// so it runs after this resume returns.
				statusText.post(new AnimationStarter(this));
			}
			else {
				startNextScreen();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastSender.getInstance().unregister(migrationReceiver);
	}

	void runMigration() {
		// Stores the status code of the legacy migrations for startNextScreen; migrationResult
		// documents the values it acts on.
		migrationResult = LegacyDbMigrator.makeMigrations();
	}

	void setMigrationCompleted(boolean completed) {
		readyToBegin = completed;
	}

	@Override
	public void feedbackAlertMethod(int alertId, boolean cancelled) {
		// Alert 1 is the connection error's ok, which ends startup.
		finish();
	}

	/**
	 * Taps before setMigrationCompleted(true) do nothing. After that each tap calls
	 * startNextScreen, so a -1 result shows the error dialog again.
	 */
	public void tapToBegin(View v){
		if(readyToBegin){
			AppLogger.logD(logTag, "tap to begin", MainActivity.class);
			startNextScreen();
		}
	}

}
