package com.garrevex.whichapp.emoji;

/**
 * One emoji of the picker, kept as the text it inserts.
 */
public class Emoji {

	private String emoji;

	private Emoji(String emoji) {
		this.emoji = emoji;
	}

	public static Emoji fromCodePoint(int codePoint) {
		return new Emoji(new String(Character.toChars(codePoint)));
	}

	public static Emoji fromChar(char ch) {
		return new Emoji(Character.toString(ch));
	}

	public static Emoji fromChars(String chars) {
		return new Emoji(chars);
	}

	public String getEmoji() {
		return emoji;
	}

	@Override
	public String toString() {
		return emoji;
	}
}
