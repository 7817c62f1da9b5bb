/*
 * Edits the user's status text. It loads the stored status into the field and lets the user type,
 * insert emoji or tap a preset phrase. On the done menu item it sends the status through
 * PresenceTask, saves it on the stored User and returns it under the "result" extra. The emoji
 * panel and the phrase list share space, and showEmotionView swaps them.
 */
package com.garrevex.whichapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.emoji.Emoji;
import com.garrevex.whichapp.emoji.EmojiconsFragment;
import com.garrevex.whichapp.listeners.EmojiInputListener;
import com.garrevex.whichapp.tasks.PresenceTask;

import it.whichapp.R;

public class StatusEditor extends WhichAppActivity implements
		EmojiInputListener {
	
	
	
	
	@Override
	public EditText getEmojiEditText() {
		// Null until onCreate has found the field.
		return statusEditText;
	}

	private EditText statusEditText;
	private ImageView emojiButton;
	private View emojiContainer;

	@Override
	public void emojiSelected(Emoji emoji) {
		EmojiconsFragment.input(statusEditText, emoji);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_editor);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		String status = DatabaseManager.getInstance().getUser().getStatus_text();
		if (status != null && status.isEmpty())
			((EditText) findViewById(R.id.ed_status)).setText(status);
		
		
		emojiButton = (ImageView) findViewById(R.id.chat_open_emoview);
		emojiContainer = findViewById(R.id.fragment_emoji);
		emojiContainer.setVisibility(View.GONE);
		statusEditText = (EditText) findViewById(R.id.ed_status);
		statusEditText.setText(status);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.status_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.status_done:
			String status = ((EditText) findViewById(R.id.ed_status)).getText().toString();
			// The status goes both to PresenceTask, started as a service, and to the stored User
			// before the screen closes with RESULT_OK.
			this.startService(new PresenceTask(status));
			User u  =DatabaseManager.getInstance().getUser();
			
			u.setStatus_text(status);
			DatabaseManager.getInstance().insertOrUpdateUser(u);
			Intent intent = new Intent();
			intent.putExtra("result", status);
			setResult(RESULT_OK, intent);
			finish();
			handled = true;
			break;
		}
		return handled;
	}

	public void setText(View v) {
		// Preset phrase views call this with themselves, so the tapped view must be a TextView.
		String status =((TextView) v).getText().toString(); 
		((EditText) findViewById(R.id.ed_status)).setText(status);
	}
	
	public void showEmotionView(View v){
	 	// The phrase list takes the emoji panel's old visibility before the panel flips. For
	 	// example, a hidden panel becomes visible while the phrases are hidden, and the button
	 	// switches to the text icon.
	 	findViewById(R.id.phrasesContainer).setVisibility(emojiContainer.getVisibility());
		emojiContainer.setVisibility(emojiContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		emojiButton.setImageResource(emojiContainer.getVisibility() == View.GONE ? R.drawable.emoji_btn : R.drawable.text);
	}
	
}
