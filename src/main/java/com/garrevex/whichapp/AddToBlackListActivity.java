/*
 * Lets the user pick contacts to block, either by typing into a search field that filters
 * suggestions or by opening a multiple-selection screen whose returned indices are mapped back
 * into allContacts. Picks join blockedContacts, which addedAdapter shows next to the users already
 * blocked that LoadBlockedUsersTask passes to showBlockedUsers. Back or the confirm menu item
 * opens a confirmation dialog whenever blockedContacts is not empty. A successful network result
 * for request 1 unblocks currentContact, sends the matching special message and reloads contacts
 * from the database.
 */
package com.garrevex.whichapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.json.BlockedUsersElementJsnPojo;
import com.garrevex.whichapp.listeners.NetworkFeedbackListener;
import com.garrevex.whichapp.tasks.MessageSendTask;
import com.garrevex.whichapp.util.AppUtils;
import com.garrevex.whichapp.util.DialogBuilders;
import com.garrevex.whichapp.util.SpecialMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import it.whichapp.R;

/**
 * Screen for picking contacts to block. blockedContacts holds users already blocked, loaded by
 * LoadBlockedUsersTask and kept in serverBlocked too, together with new picks, and confirming
 * blocks the new picks.
 */
public class AddToBlackListActivity extends WhichAppActivity implements NetworkFeedbackListener {

	/**
	 * Contacts read from the database. filterSuggestions and updateAll remove blocked ones from
	 * it, and after updateAll sorts it, its order is the one the selection screen's indices refer
	 * to.
	 */
	ArrayList<Contact> allContacts = new ArrayList<Contact>();
	ListView suggestionList;

	/**
	 * Map key under which each suggestion row stores its display name.
	 */
	String nameKey = "name";

	ListView addedList;
	private EditText searchField;
	/**
	 * Rows for the suggestion list, one map per contact. filterSuggestions and updateAll rebuild
	 * it from scratch each time.
	 */
	List<HashMap<String, String>> suggestionItems;
	ArrayList<Contact> blockedContacts = new ArrayList<Contact>();
	/**
	 * Holds only users loaded as already blocked. blockSelectedContacts skips these so their block
	 * message is not sent again.
	 */
	ArrayList<Contact> serverBlocked = new ArrayList<Contact>();

	String logTag = "AddToBlackListActivity";
	BlackListContactAdapter suggestionAdapter;
	AddToBlackListAdapter addedAdapter;
	/**
	 * Filled in step with suggestionItems, so suggestion row n corresponds to
	 * filteredContacts.get(n).
	 */
	List<Contact> filteredContacts = new ArrayList<Contact>();

	private int selectedIndex = 0;

	String userJid;
	String userName;
	Activity hostActivity;
	/**
	 * Contact that a request 1 network result applies to. feedBackNetworkMethod reads its jid, so
	 * it must be non-null when a success arrives.
	 */
	Contact currentContact = null;
	ProgressDialog progressDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 matches the one updateAll passes to startActivityForResult. The indices
		// point into allContacts in the order updateAll sorted it, so allContacts must not change
		// in between. For example, index 2 is the third contact after sorting.
		if (requestCode == 0) {
			if (resultCode == WhichAppActivity.RESULT_OK) {
				Bundle b = data.getExtras();
				ArrayList<Integer> result = b.getIntegerArrayList("selectedItems");
				Log.i("whichapp", result.toString());
				for (Integer contactIndx : result) {
					// id contatto da aggiungere
					Contact contactSelected = allContacts.get(contactIndx);
					// Duplicates are skipped through Contact equality, and continue also skips the
					// adapter refresh, so the list only refreshes after a real addition.
					if (!blockedContacts.contains(contactSelected)) {
						blockedContacts.add(contactSelected);
					}
					else {
						continue;
					}
					addedAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// blockedContacts also holds server-loaded users, so the dialog appears even when nothing
		// new was picked, as long as someone is already blocked.
		if (!blockedContacts.isEmpty()) {
			showConfirmBlacklistDialog();
		}
		else {
			finish();
		}
	}

	/**
	 * Builds a warning dialog whose positive button goes to ConfirmBlockListener and whose
	 * negative button goes to NoOpDialogListener, both bound to this activity.
	 */
	private void showConfirmBlacklistDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
		alertDialogBuilder.setTitle(R.string.warning_title);

		alertDialogBuilder.setMessage(R.string.confirm_blacklist_message);
		alertDialogBuilder.setPositiveButton("ok", new ConfirmBlockListener(this));
		alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new NoOpDialogListener(this));
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Empty text clears and hides the suggestions. Otherwise each contact whose name-and-nickname
	 * contains the text, ignoring case, becomes a row. For example, "an" matches "Anna" because
	 * both sides are lowercased. The match uses the full name, but the row shows the name with
	 * removeLocale applied.
	 */
	void filterSuggestions(String text) {
		suggestionItems.clear();
		if (text.isEmpty()) {
			suggestionAdapter.notifyDataSetChanged();
			suggestionList.setVisibility(View.INVISIBLE);
		}
		else {
			// This removal lasts: allContacts stays narrowed until a request 1 success reloads it
			// from the database.
			allContacts.removeAll(blockedContacts);
			filteredContacts.clear();
			for (Contact contact : allContacts) {
				HashMap<String, String> map = new HashMap<String, String>();
				String name = AppUtils.getNameAndNickName(contact);
				if (name.toLowerCase().contains(text.toLowerCase()) && !blockedContacts.contains(contact)) {
					map.put(nameKey, AppUtils.removeLocale(name));
					String jid = contact.getJid();
					suggestionItems.add(map);
					Log.i("whichapp", jid.hashCode() + ", user: " + jid + ", name: " + name);
					// Both lists grow together, so a tap position on the suggestion list can be
					// mapped back to a contact.
					filteredContacts.add(contact);
				}
			}
			suggestionList.setVisibility(View.VISIBLE);
			suggestionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each server entry becomes a Contact with only jid and nickname set. The same object goes
	 * into both lists, so serverBlocked.contains finds it in blockSelectedContacts. The added list
	 * is made visible even when the input is empty.
	 */
	void showBlockedUsers(List<BlockedUsersElementJsnPojo> blockedUsers) {
		for (BlockedUsersElementJsnPojo blockedUser : blockedUsers) {
			Contact contact = new Contact();
			contact.setJid(blockedUser.getJabberid());
			contact.setNickName(blockedUser.getNickname());
			blockedContacts.add(contact);
			serverBlocked.add(contact);
		}
		addedList.setVisibility(View.VISIBLE);
		addedAdapter.notifyDataSetChanged();
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, AddToBlackListActivity.class);
	}

	/**
	 * Returns the text before the first '@'. For example, "alice@host" gives "alice". A jid
	 * without '@' comes back whole.
	 */
	static String getUsernameFromJid(String jid) {
		return jid.split("@")[0];
	}

	/**
	 * For every new pick, this removes it from contacts, records the lock and queues a
	 * "WHICHAPPBLOCK:YES" special message. The screen closes afterwards. currentContact follows
	 * the loop and ends as null.
	 */
	void blockSelectedContacts() {
		for (Contact contact : blockedContacts) {
			// Server-loaded users are already blocked, so only this session's picks send a block
			// message.
			if (serverBlocked.contains(contact))
				continue;
			currentContact = contact;
			Message m = SpecialMessages.createLockSpecialMessageDao(
					"WHICHAPPBLOCK:YES", userJid, currentContact.getJid());
			// The contact is removed from stored contacts before it is recorded as locked with its
			// jid and nickname. The message is then converted to an XMPP packet and handed to
			// MessageSendTask through startService, one service start per contact.
			DatabaseManager.getInstance().removeContactOperation(contact.getJid());
			DatabaseManager.getInstance().lockUser(contact.getJid(), contact.getNickName());
			org.jivesoftware.smack.packet.Message msgXmpp = SpecialMessages.prepareMessageToBeSent(m);
			startService(new MessageSendTask(m, msgXmpp));
		}
		currentContact = null;
		finish();
	}

	/**
	 * Single-button error dialog whose ok action is handled by CancelDialogListener.
	 */
	void showNetworkErrorDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
		alertDialogBuilder.setTitle(R.string.warning_title);
		alertDialogBuilder.setMessage(R.string.network_error);
		alertDialogBuilder.setPositiveButton("ok", new CancelDialogListener(this));
		alertDialogBuilder.create().show();
	}

	/**
	 * Only request 1 is handled. Result 0 sends the unblock message for currentContact, clears its
	 * lock in the database and drops it from blockedContacts. Any other result shows a network
	 * error dialog. Other request ids are ignored.
	 */
	@Override
	public void feedBackNetworkMethod(int requestId, int result, Object... data) {
		switch (requestId) {
		case 1:
			switch (result) {
			case 0:
				Message m = SpecialMessages.createLockSpecialMessageDao(
						"WHICHAPPBLOCK:NO", userJid, currentContact.getJid());
				org.jivesoftware.smack.packet.Message msgXmpp = SpecialMessages.prepareMessageToBeSent(m);
				final MessageSendTask msgTask = new MessageSendTask(m, msgXmpp);

				DatabaseManager.getInstance().unlockUser(currentContact.getJid());
				startService(msgTask);

				blockedContacts.remove(currentContact);

				currentContact = null;
				// Rebuilding from the database restores the contacts that filterSuggestions and
				// updateAll removed, so the unblocked user can be suggested again.
				allContacts.clear();
				for (Contact contact : DatabaseManager.getInstance().getAllContacts()) {
					allContacts.add(contact);
				}
				addedAdapter.notifyDataSetChanged();
				break;

			default:
				AlertDialog alertDialog = DialogBuilders.getSimpleDialog(
						this, getResources().getString(R.string.network_error), null, -1);
				alertDialog.show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup is skipped when the activity is already finishing, which leaves views and
		// adapters unset.
		if (!isFinishing()) {
			progressDialog = new ProgressDialog(this);

			for (Contact contact : DatabaseManager.getInstance().getAllContacts()) {
				allContacts.add(contact);
			}

			// Contacts are loaded before the views and adapters exist. The adapters are bound
			// before LoadBlockedUsersTask runs, because showBlockedUsers uses addedList and
			// addedAdapter.
			setContentView(R.layout.add_toblacklist);

			searchField = (EditText) findViewById(R.id.textViewSearch);

			searchField.addTextChangedListener(new BlackListTextWatcher(this));

			suggestionItems = new ArrayList<HashMap<String, String>>();
			suggestionAdapter = new BlackListContactAdapter(this);

			suggestionList = (ListView) findViewById(R.id.list_toadd_roadster);
			suggestionList.setAdapter(suggestionAdapter);

			addedAdapter = new AddToBlackListAdapter(this, this, R.layout.group_added_item);
			addedList = (ListView) findViewById(R.id.list_added);
			addedList.setAdapter(addedAdapter);

			LoadBlockedUsersTask task = new LoadBlockedUsersTask(this);
			task.execute();
			suggestionList.setVisibility(View.INVISIBLE);
			// userJid addresses every special message sent by blockSelectedContacts and
			// feedBackNetworkMethod.
			userJid = DatabaseManager.getInstance().getUser().getJid();
			userName = getUsernameFromJid(userJid);
			hostActivity = this;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// Reuses the registration step-two menu, whose registration_confirm item serves as this
		// screen's confirm action.
		menuInflater.inflate(R.menu.registration_step_two_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;

		switch (item.getItemId()) {
		case R.id.registration_confirm:
			// Confirm behaves like back: it opens the dialog when the list is not empty and closes
			// the screen otherwise.
			if (!blockedContacts.isEmpty()) {
				showConfirmBlacklistDialog();
			}
			else {
				finish();
			}
			retValue = true;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Opens the multiple-selection screen with every contact not yet blocked, sorted with
	 * BlackListNickComparator. onActivityResult reads the returned indices against this same order.
	 */
	public void updateAll(View v) {
		suggestionItems.clear();
		// Blocked contacts are removed before sorting, so the returned indices can never point at
		// users already in the list.
		allContacts.removeAll(blockedContacts);
		Collections.sort(allContacts, new BlackListNickComparator(this));
		// listToSave holds the same contacts in the same sorted order. It is handed over through
		// the ChatState singleton rather than as intent extras.
		ArrayList<Contact> listToSave = new ArrayList<Contact>();
		for (Contact contact : allContacts) {

			HashMap<String, String> map = new HashMap<String, String>();
			String name = AppUtils.getNameAndNickName(contact);
			map.put(nameKey, name);
			listToSave.add(contact);
			suggestionItems.add(map);

		}

		Intent intent = new Intent(this, ListViewMultipleSelectionActivity.class);
		ChatState.getInstance().setGroupContactsToChoose(listToSave);
		startActivityForResult(intent, 0);
	}
}
