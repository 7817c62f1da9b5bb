/*
 * Collects search filters (gender from the radio buttons, an age choice, location and pin text)
 * and, when the menu's done item is pressed with at least one filter set, runs SearchUserTask as
 * task 1. The task reports back through feedBackNetworkMethod. A successful JSON answer is parsed
 * into UserProfile records, stored in ChatState and shown by SearchResultActivity, which reads
 * them from there. Codes 106 and 1111 show a dialog instead.
 */
package com.garrevex.whichapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.listeners.NetworkFeedbackListener;
import com.garrevex.whichapp.request.SearchUserTask;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.DialogBuilders;
import com.garrevex.whichapp.json.UserProfile;

import it.whichapp.R;

public class SearchActivity extends WhichAppActivity implements NetworkFeedbackListener{

	private EditText locationEditText;
	private EditText pinEditText;
	/**
	 * Filters start as empty strings, and an empty string means the filter is unset; the done
	 * action refuses to search when all four are empty.
	 */
	private String gender = "";
	private String location = "";
	private String pin = "";
	/**
	 * Unlike the other filters, age is package-visible and no method in this class assigns it; the
	 * spinner listener built in onCreate receives this activity.
	 */
	String age = "";
	private String TAG = SearchActivity.class.getSimpleName();

	@Override
	public void feedBackNetworkMethod(int typeOfTask, int resultCode,
			Object... params) {
		String message;
		switch (typeOfTask) {
		case 1:

			// resultCode comes from SearchUserTask: 0 carries the JSON in params[0], 106 gets the
			// no-friends message and 1111 the connection error; any other code is ignored without
			// feedback.
			switch (resultCode) {
			case 0:
				// isFinishing keeps the code from starting a screen or showing a dialog on an
				// activity that is already closing.
				if(!isFinishing()){
					String json = (String) params[0];
					AppLogger.logD(TAG, json, SearchActivity.class);
					try {
						UserProfile[] contacts = AppUtils.getObjectFromJson(
								json, UserProfile[].class);
						// The results travel through the ChatState singleton rather than the
						// intent; SearchResultActivity sizes its arrays from them, so they must be
						// stored before it starts.
						ChatState.getInstance().setUserProfiles(contacts);
						Intent intent = new Intent(
								SearchActivity.this, SearchResultActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						AppLogger
								.logE(TAG,
										"feedBackNetworkMethod --<> parsing json problem",
										SearchActivity.class);
					}
				}

				break;

				case 106:
					if(!isFinishing()){
						message = getResources().getString(R.string.no_friends);

						DialogBuilders.getSimpleDialog(this, message, null, -1)
						.show();
					}

				break;
			case 1111:
				if(!isFinishing()){
					message = getResources().getString(
							R.string.connection_errore_message);

					DialogBuilders.getSimpleDialog(this, message, null, -1)
							.show();
				}

				break;

			default:
				break;
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.search_layout);

		locationEditText = (EditText) findViewById(R.id.location);
		pinEditText = (EditText) findViewById(R.id.pin);

		// Fill age spinner
		Spinner spinner = (Spinner) findViewById(R.id.age_spinner);
		// Create an ArrayAdapter using the string array and a default
		// spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.ages, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new SearchSpinnerItemSelectedListener(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String message;
		switch (item.getItemId()) {
		case R.id.search_done:

			location = locationEditText.getText().toString();
			pin = pinEditText.getText().toString();

			// Example: gender "F" with the other three empty gives allEmpty false and the search
			// runs; with no radio button picked, no age and both fields blank, the Toast appears
			// instead.
			boolean allEmpty = gender.equalsIgnoreCase("")
					&& location.equalsIgnoreCase("")
					&& pin.equalsIgnoreCase("") && age.equalsIgnoreCase("");

			if (!allEmpty) {
				// Do search
				String myJid = DatabaseManager.getInstance().getUser().getJid();
				message = getResources().getString(R.string.loading);
				// Arguments go in the order gender, location, pin, age, own jid; the task id 1 is
				// what feedBackNetworkMethod switches on.
				new SearchUserTask(this, 1, message).execute(gender, location,
						pin, age, myJid);
			} else {
				Toast.makeText(this, getResources().getString(R.string.empty_field), Toast.LENGTH_LONG).show();
			}

			// Returning true marks the done item as handled in both branches.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
		RadioButton otherButton;
		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.radio_male:
			// The other radio button is cleared by hand so the two act as a pair; once gender is
			// set it only switches between "M" and "F" and never returns to empty.
			if (checked) {
				gender = "M";
				otherButton = (RadioButton) findViewById(R.id.radio_female);
				otherButton.setChecked(false);
			}

			break;
		case R.id.radio_female:
			if (checked) {
				gender = "F";
				otherButton = (RadioButton) findViewById(R.id.radio_male);
				otherButton.setChecked(false);
			}

			break;
		}
	}
}
