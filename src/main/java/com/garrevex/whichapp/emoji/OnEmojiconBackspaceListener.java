package com.garrevex.whichapp.emoji;

import android.view.View;

/**
 * Told by the picker that its backspace key was tapped.
 */
public interface OnEmojiconBackspaceListener {
	void onEmojiconBackspaceClicked(View v);
}
