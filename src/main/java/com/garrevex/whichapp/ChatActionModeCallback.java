/*
 * Drives the contextual action bar for the entry selected in ChatsListActivity, reading that
 * activity's groupSelected and selectedJid fields. onCreateActionMode inflates the menu, and
 * onPrepareActionMode hides or relabels entries depending on whether the selection is a group.
 * onActionItemClicked either opens a detail screen or shows a confirmation dialog with request
 * code 5, 6 or 7, passing the activity's activity field both as context and as the dialog's fifth
 * argument. onDestroyActionMode clears the activity's actionMode field.
 */
package com.garrevex.whichapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.Menu;
import android.view.MenuItem;

import com.garrevex.whichapp.util.DialogBuilders;

import it.whichapp.R;

final class ChatActionModeCallback implements Callback {

	private ChatsListActivity activity;

	ChatActionModeCallback(ChatsListActivity chatsListActivity) {
		this.activity = chatsListActivity;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		Intent intent;
		AlertDialog dialog;
		// Returning true marks the click as handled; ids not listed fall to default and return
		// false.
		switch (item.getItemId()) {
		case R.id.showdetail:
			// Both target screens receive the selected jid under the "jid" extra, the key
			// GroupDetailActivity.onCreate reads.
			if (this.activity.groupSelected) {
				intent = new Intent(this.activity.activity,
						GroupDetailActivity.class);
				intent.putExtra("jid", this.activity.selectedJid);
				activity.startActivity(intent);
			} else {
				intent = new Intent(this.activity.activity,
						ContactProfileActivity.class);
				intent.putExtra("jid", this.activity.selectedJid);
				activity.startActivity(intent);
			}
			return true;
		case R.id.del_group:
			// When a contact is selected this case shows nothing but still returns true.
			if (activity.groupSelected) {
				// task per eliminare la chat
				final String msgstr = this.activity.getRemoveGroupMessage();
				final String ok_string = "Ok";
				final String cancel_string = this.activity.getResources()
						.getString(R.string.cancel);
				
	 
				// Request code 6 tells this confirmation apart from the chat-delete (7) and block
				// (5) dialogs when the answer comes back.
				final int requestcode = 6;
				dialog = DialogBuilders.getActionDialog(
						this.activity.activity, msgstr, ok_string, cancel_string,
						this.activity.activity, requestcode);
				dialog.show();
				// finish() closes the action bar as soon as the dialog is up, which also runs
				// onDestroyActionMode.
				mode.finish();
			}
			return true;
		case R.id.del_chat:
			// Chat deletion acts only for single contacts; with a group selected this case just
			// returns true.
			if (!this.activity.groupSelected) {
				// task
				// per
				// eliminare
				// la chat
				final String msgstr = this.activity
						.getResources().getString(R.string.chat_remove_message);
				final String ok_string = "Ok";
				final String cancel_string = this.activity.getResources()
						.getString(R.string.cancel);
				final int requestcode = 7;
				dialog = DialogBuilders.getActionDialog(
						this.activity.activity, msgstr, ok_string, cancel_string,
						this.activity.activity, requestcode);
				dialog.show();
				mode.finish();
			}
			return true;
		// Blocking takes the same path whether a group or a contact is selected.
		case R.id.lock_chat:
			// blocca chat int qualsiasi caso
			final String msgstr = this.activity.getResources().getString(
					R.string.block_user_message);
			final String ok_string = this.activity.getResources().getString(
					R.string.confirm);
			final String cancel_string = this.activity.getResources()
					.getString(R.string.cancel);
			final int requestcode = 5;
			dialog = DialogBuilders.getActionDialog(this.activity.activity,
					msgstr, ok_string, cancel_string, this.activity.activity,
					requestcode);
			dialog.show();
			mode.finish();
			return true;
		default:
			return false;
		}
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.chat_contact_popup, menu);
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		// Runs however the mode ends, including through the finish() calls in onActionItemClicked.
		activity.actionMode = null;
		
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Entries are addressed by position in R.menu.chat_contact_popup, so reordering that menu
		// changes which ones are hidden or relabelled: a contact selection hides index 1, while a
		// group selection relabels index 1 and hides 2 and 3.
		if (!this.activity.groupSelected) {
			menu.getItem(1).setVisible(false);
		} else {
			final String label_chat_delete = this.activity.getDeleteGroupLabel();
			menu.getItem(1).setTitle(label_chat_delete);
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
		}
		return true;
	}
}
