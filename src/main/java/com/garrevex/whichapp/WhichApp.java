/*
 * Application entry point that prepares app-wide services once per process. It initialises Smack
 * and Flurry, restores or requests a GCM registration ID, broadcasts an app boot message and, the
 * first time, schedules a repeating reminder alarm. The registration ID is kept in private
 * SharedPreferences together with the app version code. onCreate reuses it only for the same
 * version, and storeRegistrationId saves a newly obtained one both there and in AppPreferences.
 * The static instance is set in the constructor and served by getInstance.
 */
package com.garrevex.whichapp;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.receiver.AlarmReceiver;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.util.AppLogger;

import org.jivesoftware.smack.SmackAndroid;

/**
 * controlla i cicli di vita dell'intera app
 * 
 */
public class WhichApp extends Application {

	private static WhichApp instance;
	static String TAG = WhichApp.class.getSimpleName();
	
	/**
	 * Android creates the Application object before other components of the process, so the static
	 * instance is set before they run.
	 */
	public WhichApp() {
		instance = this;
	}

	/**
	 * Key of the app version stored with the registration ID in
	 * {@code SharedPreferences}.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Key of the GCM registration ID in {@code SharedPreferences}.
	 */
	private static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * Substitute your own sender ID here.
	 */
	String senderId = "YOUR_GCM_SENDER_ID";

	GoogleCloudMessaging gcm;
	String registrationId;

	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.logD(TAG, "start app", WhichApp.class);

		SmackAndroid.init(this);
		
		FlurryAgent.setLogEnabled(false);		

		// init Flurry
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		
		gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		Context context = getApplicationContext();
		String registrationId = null;

		final SharedPreferences prefs = getPreferences();
		String storedRegistrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (storedRegistrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			registrationId = "";
		} else {
			// Check if app was updated; if so, clear the registration ID
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = getVersionCode(context);
			if (registeredVersion != currentVersion) {
				Log.i(TAG, "App version changed.");
				registrationId = "";
			} 
			else
				registrationId = storedRegistrationId;
		}

	
		
		this.registrationId = registrationId;
		
		// The token is saved even when empty, so AppPreferences holds an empty token until
		// storeRegistrationId saves a new one.
		AppPreferences.getInstance().saveRemoteNotificationToken(this.registrationId);
		
		if(this.registrationId.isEmpty()){
			// The task runs asynchronously; storeRegistrationId saves the new token once it is
			// registered.
			new GcmRegisterTask(this).execute(null, null, null);
		}
		
		BroadcastSender.getInstance().sendResult("com.garrevex.newwhichapp.APP_BOOT_MESSAGE",
				"com.garrevex.newwhichapp.APP_BOOT");
		
		// Runs only while the reminder flag is unset, and the flag is set right after, so later
		// launches skip scheduling. The alarm fires AlarmReceiver with a first trigger at 30 000
		// ms on the elapsed-since-boot clock and an inexact period of 30 000 ms, waking the
		// device.
		if(!AppPreferences.getInstance().isReminderSetted()){
			//start reminder
		    alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		    Intent intent = new Intent(this, AlarmReceiver.class);
		    reminderIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		    alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,  30* 1000  , 30 * 1000, reminderIntent);
		}
	
		AppPreferences.getInstance().setReminderSetted(true);
	
		}
	
	final SharedPreferences getPreferences() {
		return getSharedPreferences(WhichApp.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Stores the registration ID together with the current app version.
	 */
	static void storeRegistrationId(WhichApp app, Context context, String regId) {
		final SharedPreferences prefs = app.getPreferences();
		int appVersion = getVersionCode(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, so the stored ID is on disk before the token is handed to
		// AppPreferences.
		editor.commit();
		AppPreferences.getInstance().saveRemoteNotificationToken(regId);
	}

	
	private AlarmManager alarmManager;
	private PendingIntent reminderIntent;

	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	static int getVersionCode(Context context) {
		// Looks up this package's own PackageInfo with no flags and returns its versionCode; a
		// lookup failure becomes a RuntimeException.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		AppLogger.logD(TAG, "onTerminate", WhichApp.class);

	}
	
	
	
	 public static Application getInstance() {
	        // Throws IllegalStateException if called before the constructor has run.
	        if (instance == null) throw new IllegalStateException();
	        return instance;
	    }
	 
	 
	 
	 public static void setConnectionManager(ConnectionManager connectionManager){
	 }
}
