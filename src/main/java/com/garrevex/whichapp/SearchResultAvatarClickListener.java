/*
 * Opens the full picture of a search result once its thumbnail is loaded, passing the picture URL
 * to PictureActivity through the ChatState singleton.
 */
package com.garrevex.whichapp;

import android.content.Intent;
import android.view.View;

import com.garrevex.whichapp.chat.ChatState;

final class SearchResultAvatarClickListener implements View.OnClickListener {

    private SearchResultAdapter adapter;

    private int position;

    @Override
    public final void onClick(View view) {

        if (this.adapter.activity.bitmaps[this.position] != null) {
            Intent intent = new Intent(this.adapter.activity.self, PictureActivity.class);
            // Every "_435" is removed from the thumbnail URL, so "/img/u_435.png" becomes
            // "/img/u.png".
            String url = this.adapter.activity.userProfiles[this.position].getFoto().replace("_435", "");
            ChatState.getInstance().setUrlToDownloadPicture(url);
            this.adapter.activity.startActivity(intent);
        }
    }

    SearchResultAvatarClickListener(SearchResultAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }
}
