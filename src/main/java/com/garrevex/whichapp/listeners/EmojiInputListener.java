/*
 * Callback for emoji input: it receives the chosen emoji and supplies an EditText.
 */
package com.garrevex.whichapp.listeners;

import android.widget.EditText;

import com.garrevex.whichapp.emoji.Emoji;

public interface EmojiInputListener {
	void emojiSelected(Emoji emoji);
	EditText getEmojiEditText();
}
