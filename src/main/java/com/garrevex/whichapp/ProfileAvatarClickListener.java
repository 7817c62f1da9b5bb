/*
 * Opens PictureActivity with the profile avatar when the avatar is tapped, handing the bitmap over
 * through the ChatState singleton rather than the intent.
 */
package com.garrevex.whichapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.garrevex.whichapp.chat.ChatState;

final class ProfileAvatarClickListener implements View.OnClickListener {

    private ProfileActivity profileActivity;

    private Bitmap avatarBitmap;

    @Override
    public final void onClick (View view) {

        // A null bitmap means nothing happens; the bitmap used is the one given at construction,
        // not the activity's current one.
        if (this.avatarBitmap != null) {
            Intent intent = new Intent(profileActivity.context, PictureActivity.class);
            ChatState.getInstance().setToShowPicture(this.avatarBitmap);
            profileActivity.startActivity(intent);
        }

    }

    ProfileAvatarClickListener(ProfileActivity activity, Bitmap bitmap) {
        super();
        profileActivity = activity;
        avatarBitmap = bitmap;
    }

}
