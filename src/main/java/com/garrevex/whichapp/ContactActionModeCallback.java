/*
 * Handles the contextual action bar opened on a long press in the contact list. It inflates the
 * contact_popup menu and turns each of its two items into an action: opening the selected
 * contact's profile, or asking whether to block that user. When the mode ends it clears the
 * activity's actionMode field. It reads selectedJid and contactsActivity from the ContactsActivity
 * it was given.
 */
package com.garrevex.whichapp;

import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.garrevex.whichapp.util.DialogBuilders;

import it.whichapp.R;

/*
 * Callback del menu popup lungo
 */

final class ContactActionModeCallback implements ActionMode.Callback {
	private ContactsActivity contactsActivity;

	ContactActionModeCallback(ContactsActivity contactsActivity) {
		this.contactsActivity = contactsActivity;
	}

	/**
	 * Only the block item finishes the mode; showing details leaves the action bar open. Any other
	 * item id returns false, so the click counts as unhandled.
	 */
	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.showdetail:
			Intent i = new Intent(contactsActivity.contactsActivity,
					ContactProfileActivity.class);
			i.putExtra("jid", contactsActivity.selectedJid);
			contactsActivity.startActivity(i);
			result = true;
			break;
		case R.id.lock_chat:
			DialogBuilders
					.getActionDialog(
							contactsActivity.contactsActivity,
							contactsActivity
									.getResources()
									.getString(
											R.string.block_user_message),
									contactsActivity
									.getResources()
									.getString(
											R.string.confirm),
											contactsActivity
											.getResources()
											.getString(
													R.string.cancel),
							contactsActivity.contactsActivity,
							2).show();
			mode.finish();
			result = true;
			break;
		}
		return result;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.contact_popup, menu);
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		contactsActivity.actionMode = null;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed.
		return false;
	}
}
