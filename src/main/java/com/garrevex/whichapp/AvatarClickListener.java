package com.garrevex.whichapp;

import android.content.Intent;
import android.view.View;

import com.garrevex.whichapp.chat.ChatState;

/**
 * Opens the contact's picture in PictureActivity: the URL to download and the stored bytes as
 * placeholder reach it through ChatState.
 */
final class AvatarClickListener implements View.OnClickListener {

	private ContactProfileActivity activity;
	private String url;
	private byte[] picture;

	AvatarClickListener(ContactProfileActivity activity, String url, byte[] picture) {
		this.activity = activity;
		this.url = url;
		this.picture = picture;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity.context, PictureActivity.class);
		ChatState.getInstance().setPlaceHolderByte(picture);
		ChatState.getInstance().setUrlToDownloadPicture(url);
		activity.startActivity(intent);
	}
}
