package com.garrevex.whichapp;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View holder for one chat list row. Every view reference is fixed at construction. Only position
 * can change later, to track which item the row currently shows.
 */
final class ChatRowHolder {

	public final ImageView avatarView;
	public final RelativeLayout rowLayout;
	public final TextView nameView;
	public final TextView statusView;
	public final TextView timeView;
	public final TextView unreadView;
	final View selectionView;
	final ImageView checkView;
	final ImageView statusIconView;
	final ImageView muteIconView;
	final View divider;
	final ImageView lockIconView;
	final ImageView groupIconView;

	public int position;

	final Button actionButton;

	@SuppressWarnings("javadoc")
	public ChatRowHolder(TextView nameView, TextView statusView, RelativeLayout rowLayout,
		ImageView avatarView, View selectionView, ImageView checkView, ImageView statusIconView,
		ImageView muteIconView, Button actionButton, View divider, TextView timeView,
		TextView unreadView, ImageView lockIconView, ImageView groupIconView) {
		this.nameView = nameView;
		this.statusView = statusView;
		this.rowLayout = rowLayout;
		this.avatarView = avatarView;
		this.selectionView = selectionView;
		this.checkView = checkView;
		this.statusIconView = statusIconView;
		this.muteIconView = muteIconView;
		this.actionButton = actionButton;
		this.divider = divider;
		this.timeView = timeView;
		this.unreadView = unreadView;
		this.lockIconView = lockIconView;
		this.groupIconView = groupIconView;
	}

}
