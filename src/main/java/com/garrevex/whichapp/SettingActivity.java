/*
 * Settings screen that shows the live connection state and offers a language spinner, a
 * public-profile toggle and links to status, privacy, profile, credits and a problem-report email.
 * Choosing a new language starts UpdateLanguageTask with task id 2. Network tasks report back
 * through feedBackNetworkMethod: id 1 saves the public-profile flag, id 2 applies and stores the
 * new locale, and any non-zero state shows a network error dialog. Connection state comes from
 * ConnectionManager on resume and from a ConnectionStatusReceiver registered in onCreate and
 * unregistered in onDestroy.
 */
package com.garrevex.whichapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.enums.ConnectionState;
import com.garrevex.whichapp.listeners.NetworkFeedbackListener;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.request.UpdateLanguageTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.DialogBuilders;

import it.whichapp.R;

import java.util.Locale;

public class SettingActivity extends WhichAppActivity implements
		AdapterView.OnItemSelectedListener, NetworkFeedbackListener {

	Activity activity;
	String tag = SettingActivity.class.getSimpleName();
	/**
	 * Makes the first onItemSelected call, which the spinner makes for its initial selection, skip
	 * the language update.
	 */
	private boolean skipInitialSelection = true;
	/**
	 * Saved to AppPreferences only when task id 1 reports state 0; false until changed.
	 */
	boolean publicProfile = false;

	private ConnectionStatusReceiver connectionReceiver;

	// usato dal receiver dello stato di connessione
	static void showConnectionState(SettingActivity settingActivity,
			ConnectionState connectionState) {
		settingActivity.updateConnectionState(connectionState);
	}

	/**
	 * Starts from the plain state label in black. Disconnected turns it red, connecting orange,
	 * and connected or authenticated green; any other state keeps the default.
	 */
	private void updateConnectionState(ConnectionState connectionState) {
		String text = getResources().getString(R.string.state);
		int color = android.R.color.black;
		if (connectionState.ordinal() == ConnectionState.DISCONNECTED.ordinal()) {
			text = getResources().getText(R.string.disconnected).toString();
			color = android.R.color.holo_red_dark;
		}
		if (connectionState.ordinal() == ConnectionState.CONNECTING.ordinal()) {
			text = getResources().getText(R.string.connecting).toString();
			color = android.R.color.holo_orange_dark;
		}
		if (connectionState.ordinal() == ConnectionState.AUTHENTICATED.ordinal()
				|| connectionState.ordinal() == ConnectionState.CONNECTED
						.ordinal()) {
			text = getResources().getText(R.string.connected).toString();
			color = android.R.color.holo_green_dark;

		}
		((TextView) findViewById(R.id.statetw)).setText(text);
		((TextView) findViewById(R.id.statetw)).setTextColor(getResources()
				.getColor(color));
	}

	public void credits(View v) {
		startActivity(CreditsActivity.createIntent(this));
	}

	@Override
	public void feedBackNetworkMethod(int idCompito, int stato, Object... params) {
		switch (idCompito) {
		case 1:
			switch (stato) {
			case 0:
				AppPreferences.getInstance().setPublic(publicProfile);
				break;
			default:
				DialogBuilders.getSimpleDialog(SettingActivity.this,
						getResources().getString(R.string.network_error), null,
						-1).show();
				break;
			}
			break;
		case 2:
			switch (stato) {
			case 0:
				
				
				// The raw spinner locale is saved first and then overwritten below by its last two
				// characters in lower case.
				AppPreferences.getInstance().saveLocale(selectedLocale);
				
				Locale locale = new Locale(selectedLocale);
	            Resources resources = getResources();
	            Configuration config = resources.getConfiguration();
	            config.locale = locale;
	            // Updating the resource configuration makes text loaded afterwards use the new
	            // language; views already shown keep their old text.
	            resources.updateConfiguration(config, resources.getDisplayMetrics());
	            
				// Keeps the last two characters of the locale string, or all of it when shorter.
				// For example, "it" gives "it", and a one-letter "x" gives "x" because the start
				// index is clamped to 0.
				String lang = locale.toString()
						.substring(
								Math.max(locale.toString().length() - 2, 0))
						.toLowerCase();
				
				AppPreferences.getInstance().saveLocale(lang);

				DialogBuilders.getSimpleDialog(
						SettingActivity.this,
						getResources().getString(R.string.update_language_message),
						null, -1).show();

				break;
			default:
				DialogBuilders.getSimpleDialog(SettingActivity.this,
						getResources().getString(R.string.network_error), null,
						-1).show();
				break;
			}
			break;
		}

	}

	public void editStatus(View v) {
		startActivity(new Intent(this, StatusEditor.class));
	}

	public void goToPrivacy(View v) {
		Intent i = new Intent(this, PrivacyActivity.class);
		startActivity(i);
	}

	public void notifyProblem(View v) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		String recipients[] = { "support@app.example" };
		i.putExtra(Intent.EXTRA_EMAIL, recipients);
		i.putExtra(Intent.EXTRA_SUBJECT, "CHATAPP PROBLEM");
		startActivity(Intent.createChooser(i, getResources().getString(R.string.report_problem)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.setup_layout);
		activity = this;
		// spinner lingue
		Spinner spinner = (Spinner) findViewById(R.id.spinnerLanguages);
		ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter
				.createFromResource(this, R.array.languages,
						android.R.layout.simple_spinner_item);

		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setOnItemSelectedListener(this);
		String current = AppPreferences.getInstance().getLoclale();
		
		// Position stays 0 when the stored locale is null or not in the locales array, so the
		// first entry is selected.
		int position =0;
		String[] locales = getResources().getStringArray(R.array.locales);
		for (int i = 0; i < locales.length; i++) {
			AppLogger.logD(tag,
					"stringArray " + locales[i], SettingActivity.class);
			if(locales[i].equals(current)){
				position =i;
				break;
			}
		}
		
		AppLogger.logD(tag,
				"stored locale " + current, SettingActivity.class);
		AppLogger.logD(tag,
				"stored position " + position, SettingActivity.class);
		spinner.setSelection(position);

		ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButtonPublic);
		toggle.setChecked(AppPreferences.getInstance().isPublicProfile());
		toggle.setOnCheckedChangeListener(new SettingCheckedChangeListener(this));
		connectionReceiver = new ConnectionStatusReceiver(this);
		// Registered here and removed in onDestroy, so the receiver is released together with the
		// activity.
		BroadcastSender.getInstance().register(connectionReceiver,
				"com.garrevex.newwhichapp.CONNECTION_STATUS");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastSender.getInstance().unregister(connectionReceiver);
	}

	private String selectedLocale;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The locales array is indexed by spinner position, so it needs the same order and length
		// as the languages array.
		if (!skipInitialSelection) {
			String current = AppPreferences.getInstance().getLoclale();
			String[] locales = getResources().getStringArray(R.array.locales);
			selectedLocale =locales[position];
			Log.i(tag, "locales to update: " + selectedLocale);
			if (!selectedLocale.isEmpty()) {
				
				// No task is sent for an empty entry or for the locale already stored.
				// selectedLocale is still updated, and task id 2's feedback reads it later.
				if(!selectedLocale.equals(current)){
				UpdateLanguageTask updateLanguageTask = new UpdateLanguageTask(
						this, 2, getResources().getString(R.string.update));
				updateLanguageTask.execute(DatabaseManager.getInstance().getUser().getUserid(),
						locales[position]);
				}
			}
		}
		skipInitialSelection = false;

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onResume() {
		// check connessione

		super.onResume();
		// Refreshes the label from ConnectionManager each time the screen comes to the front.
		updateConnectionState(ConnectionManager.getConnectionState());
	}

	public void profileSettings(View v) {
		try {
			Intent i = new Intent(this, ProfileActivity.class);
			startActivity(i);
		} catch (Exception e) {
			
			// Any exception while starting the profile screen shows a connection error dialog
			// instead.
			DialogBuilders.getSimpleDialog(
					SettingActivity.this,
					getResources().getString(
							R.string.connection_errore_message), null, -1).show();
		}
	}

}
