/*
 * Shows the user profiles that the search left in ChatState, through a SearchResultAdapter built
 * on this activity. The per-row arrays are sized to the number of profiles. A successful answer to
 * task 1 records the clicked row as an added friend and redraws the list.
 */
package com.garrevex.whichapp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;

import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.listeners.NetworkFeedbackListener;
import com.garrevex.whichapp.util.DialogBuilders;
import com.garrevex.whichapp.json.UserProfile;

import it.whichapp.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends WhichAppActivity implements
		NetworkFeedbackListener {

	static final String TAG = SearchResultActivity.class.getSimpleName();

	protected Bitmap[] bitmaps;

	protected Boolean[] selectedFlags;

	private ListView resultsList;
	UserProfile[] userProfiles;

	SearchResultActivity self;

	SearchResultAdapter resultsAdapter;

	String pendingJid, pendingName;

	List<Integer> addedFriendPositions = new ArrayList<Integer>();

	/**
	 * Stays -1 until a row is chosen; on a success of task 1 this value is appended to
	 * addedFriendPositions as it stands.
	 */
	int clickedPosition = -1;

	@Override
	public void feedBackNetworkMethod(int typeOfTask, int resultCode,
			Object... params) {

		String message;

		switch (typeOfTask) {

		// Ho ricevuto indicazione per un nuovo amico
		case 1:
			switch (resultCode) {
			// The position is recorded and the adapter notified even when the activity is
			// finishing; only the dialog is skipped.
			case 0:
				if (!isFinishing()) {
					message = getResources().getString(R.string.friend_added);

					DialogBuilders.getSimpleDialog(this, message, null, -1)
							.show();

				}
				// Rimpolpa la listview per avere la bandierina corretta
				addedFriendPositions.add(clickedPosition);
				resultsAdapter.notifyDataSetChanged();
				break;

			default:
				if (!isFinishing()) {
					message = getResources().getString(
							R.string.network_error);

					DialogBuilders.getSimpleDialog(this, message, null, -1)
							.show();
				}
				break;
			}

			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.search_result_layout);

		self = this;
		// Get entries
		userProfiles = ChatState.getInstance().getUserProfiles();

		// Both arrays match userProfiles index by index; the Boolean entries are set to false
		// explicitly because a new Boolean[] holds nulls.
		bitmaps = new Bitmap[userProfiles.length];
		selectedFlags = new Boolean[userProfiles.length];

		for (int i = 0; i < selectedFlags.length; i++) {
			selectedFlags[i] = false;
		}
		resultsList = (ListView) findViewById(R.id.search_results);
		resultsAdapter = new SearchResultAdapter(this);
		resultsList.setAdapter(resultsAdapter);
	}

}
