package com.garrevex.whichapp;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a selectable contact row, kept as the row's tag. The check box is null where
 * the row layout has none.
 */
final class MultiSelectViewHolder {

	final ImageView avatar;
	final TextView nickname;
	final TextView formattedName;
	final ImageView flag;
	final TextView avatarText;
	final CheckBox checkBox;

	MultiSelectViewHolder(ImageView avatar, TextView nickname, TextView formattedName, ImageView flag,
			TextView avatarText, CheckBox checkBox) {
		this.avatar = avatar;
		this.nickname = nickname;
		this.formattedName = formattedName;
		this.flag = flag;
		this.avatarText = avatarText;
		this.checkBox = checkBox;
	}
}
