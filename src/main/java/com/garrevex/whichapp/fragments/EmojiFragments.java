/*
 * Inflates the emoji picker layout and passes each picked emoji and each backspace press on to the
 * hosting activity. The activity must implement EmojiInputListener, or the casts in both callbacks
 * throw ClassCastException.
 */
package com.garrevex.whichapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrevex.whichapp.listeners.EmojiInputListener;
import com.garrevex.whichapp.emoji.Emoji;
import com.garrevex.whichapp.emoji.EmojiconsFragment;
import com.garrevex.whichapp.emoji.OnEmojiconBackspaceListener;
import com.garrevex.whichapp.emoji.OnEmojiconClickedListener;

public class EmojiFragments extends Fragment implements OnEmojiconBackspaceListener, OnEmojiconClickedListener {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false for attachToRoot means the container only supplies layout parameters, and
		// the fragment manager adds the view itself.
		return inflater.inflate(it.whichapp.R.layout.whichappemoji, container, false);

	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// The backspace is applied to the activity's own edit text, so the fragment holds no text
		// state of its own.
		EmojiconsFragment.backspace(((EmojiInputListener) getActivity()).getEmojiEditText());

	}

	@Override
	public void onEmojiconClicked(Emoji emoji) {
		((EmojiInputListener) getActivity()).emojiSelected(emoji);

	}
}
