/*
 * Downloads the profile's avatar off the UI thread into the activity's avatarBitmap, then on the
 * UI thread shows it, saves it to the picture directory and updates the profile.
 */
package com.garrevex.whichapp;

import android.os.AsyncTask;

import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.BitmapUtils;

final class ProfileBitmapLoadTask extends AsyncTask<Void, Void, Void> {

    private ProfileActivity profileActivity;

    @Override
    protected final Void doInBackground(Void... params) {

        // For a jid j the URL is the complete host followed by /img/j_200.png.
        String completeUrl = AppLogger.getCompleteHost() + "/img/" + profileActivity.user.getJid() + "_200" + ".png";
        profileActivity.avatarBitmap = BitmapUtils.getBitmapFromURL(completeUrl);
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {

        super.onPreExecute();

        if (profileActivity.avatarBitmap != null) {
            profileActivity.setImageView(profileActivity.avatarBitmap);
            // The saved file is named by the jid's hash code, e.g. 12345.jpg; a null download
            // skips all of this.
            BitmapUtils.saveBitmap(profileActivity.pictureDirectory, profileActivity.user.getJid().hashCode() + ".jpg", profileActivity.avatarBitmap);
            profileActivity.update(true);
        }

    }

    ProfileBitmapLoadTask(ProfileActivity profileActivity) {
        super();
        this.profileActivity = profileActivity;
    }

}
