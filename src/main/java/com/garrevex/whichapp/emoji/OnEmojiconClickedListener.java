package com.garrevex.whichapp.emoji;

/**
 * Told by the picker which emoji was tapped.
 */
public interface OnEmojiconClickedListener {
	void onEmojiconClicked(Emoji emoji);
}
