/*
 * Stores references to the nine views of one search-result row, set once by the constructor in the
 * order they are declared; every field is final, so a holder never switches to other views after
 * it is created.
 */
package com.garrevex.whichapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View holder for one row of the search results (search_result_item), kept as the row's tag.
 */
final class SearchResultViewHolder {

	final LinearLayout blurLayout;
	final ImageView avatarView;
	final TextView nicknameView;
	final TextView nameView;
	final ImageView addView;
	final TextView ageView;
	final TextView cityView;
	final TextView sexView;
	final ImageView sexIconView;

	/**
	 * Arguments are assigned by position, so swapping two TextView or two ImageView arguments
	 * still compiles but fills the wrong field.
	 */
	SearchResultViewHolder(LinearLayout blurLayout, ImageView avatarView, TextView nicknameView,
			TextView nameView, ImageView addView, TextView ageView, TextView cityView, TextView sexView,
			ImageView sexIconView) {
		this.blurLayout = blurLayout;
		this.avatarView = avatarView;
		this.nicknameView = nicknameView;
		this.nameView = nameView;
		this.addView = addView;
		this.ageView = ageView;
		this.cityView = cityView;
		this.sexView = sexView;
		this.sexIconView = sexIconView;
	}
}
