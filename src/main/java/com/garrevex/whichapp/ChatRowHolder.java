/*
 * Bundles the fourteen view references of one chat message row into a single object, every one set
 * once by the constructor, plus a mutable position.
 */
package com.garrevex.whichapp;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View holder for one chat message row. Every view reference is fixed at construction. Only
 * position can change later, to track which item the row currently shows.
 */
final class ChatRowHolder {

	/**
	 * The first six views are public; the fields below them are package-private and reachable only
	 * from com.garrevex.whichapp.
	 */
	public final ImageView deliveryIconView;
	public final RelativeLayout rowLayout;
	public final TextView textView;
	public final TextView dateView;
	public final TextView timeView;
	public final TextView senderNameView;
	final View mediaContainer;
	final ImageView progressView;
	final ImageView previewView;
	final ImageView playView;
	final View bottomContainer;
	final ImageView flagView;
	final ImageView cancelRetryView;

	/**
	 * The only non-final field; the constructor leaves it at 0, so callers set it for each item
	 * the row shows.
	 */
	public int position;

	final Button loadPreviousButton;

	/**
	 * Arguments arrive in a different order from the field declarations; textView and dateView are
	 * adjacent TextView parameters, so swapping them still compiles but binds the wrong views.
	 */
	@SuppressWarnings("javadoc")
	public ChatRowHolder(TextView textView, TextView dateView, RelativeLayout rowLayout,
		ImageView deliveryIconView, View mediaContainer, ImageView progressView, ImageView previewView,
		ImageView playView, Button loadPreviousButton, View bottomContainer, TextView timeView,
		TextView senderNameView, ImageView flagView, ImageView cancelRetryView) {
		this.textView = textView;
		this.dateView = dateView;
		this.rowLayout = rowLayout;
		this.deliveryIconView = deliveryIconView;
		this.mediaContainer = mediaContainer;
		this.progressView = progressView;
		this.previewView = previewView;
		this.playView = playView;
		this.loadPreviousButton = loadPreviousButton;
		this.bottomContainer = bottomContainer;
		this.timeView = timeView;
		this.senderNameView = senderNameView;
		this.flagView = flagView;
		this.cancelRetryView = cancelRetryView;
	}

}
