package com.garrevex.whichapp;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a contact row (avatar, nickname, formatted name, flag, initial and one icon),
 * kept as the row's tag. The icon is null where the row layout has none.
 */
final class GroupContactHolder {

	final ImageView avatarView;
	final TextView nicknameView;
	final TextView formattedNameView;
	final ImageView flagView;
	final TextView initialView;
	final ImageView removeView;

	GroupContactHolder(ImageView avatarView, TextView nicknameView, TextView formattedNameView,
			ImageView flagView, TextView initialView, ImageView removeView) {
		this.avatarView = avatarView;
		this.nicknameView = nicknameView;
		this.formattedNameView = formattedNameView;
		this.flagView = flagView;
		this.initialView = initialView;
		this.removeView = removeView;
	}
}
