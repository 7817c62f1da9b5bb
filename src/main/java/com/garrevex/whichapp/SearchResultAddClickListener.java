/*
 * Sends a friend request for one search result. It stores the clicked position, the
 * DatabaseManager user's jid and the target's jabberid on the activity, then runs AddFriendTask
 * with the two ids.
 */
package com.garrevex.whichapp;

import android.view.View;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.request.AddFriendTask;

import it.whichapp.R;

final class SearchResultAddClickListener implements View.OnClickListener {

    private SearchResultAdapter adapter;

    private int position;

    @Override
    public final void onClick(View view) {

        this.adapter.activity.clickedPosition = position;
        this.adapter.activity.pendingJid = DatabaseManager.getInstance().getUser().getJid();

        // pendingName holds the target's jabberid, not a display name, and is set before the task
        // starts.
        this.adapter.activity.pendingName = this.adapter.activity.userProfiles[position].getJabberid();

        AddFriendTask addFriendTask = new AddFriendTask(this.adapter.activity.self, 1, this.adapter.activity.getResources().getString(R.string.loading));

        addFriendTask.execute(this.adapter.activity.pendingJid ,this.adapter.activity.userProfiles[position].getJabberid());

    }

    SearchResultAddClickListener(SearchResultAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

}
