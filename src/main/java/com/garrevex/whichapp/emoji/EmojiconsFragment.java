package com.garrevex.whichapp.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * The emoji picker: a backspace key over a grid of EmojiTable.EMOJIS. Taps go to the parent
 * fragment (EmojiFragments), which implements both picker listeners.
 */
public class EmojiconsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		Button backspace = new Button(getActivity());
		backspace.setText("\u232B");
		backspace.setOnClickListener(this);
		root.addView(backspace);
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(7);
		grid.setAdapter(new ArrayAdapter<Emoji>(getActivity(), android.R.layout.simple_list_item_1, EmojiTable.EMOJIS));
		grid.setOnItemClickListener(this);
		root.addView(grid);
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((OnEmojiconClickedListener) getParentFragment()).onEmojiconClicked(EmojiTable.EMOJIS[position]);
	}

	@Override
	public void onClick(View v) {
		((OnEmojiconBackspaceListener) getParentFragment()).onEmojiconBackspaceClicked(v);
	}

	/**
	 * Puts the emoji in place of the selection, or at the end when the field has no cursor.
	 */
	public static void input(EditText editText, Emoji emoji) {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			editText.append(emoji.getEmoji());
		} else {
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getEmoji());
		}
	}

	/**
	 * Deletes as the keyboard's delete key does.
	 */
	public static void backspace(EditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}
}
