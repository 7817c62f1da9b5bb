package com.garrevex.whichapp.services;

import android.os.AsyncTask;

import com.garrevex.whichapp.chat.ConnectionManager;

final class ConnectionInitTask extends AsyncTask<Void, Void, Void>{

    /**
     * Runs on a background thread; execute must be called from the main thread, as onCreate does.
     */
    @Override
    protected final Void doInBackground(Void... voids) {
        // creates the connection manager singleton off the main thread
        ConnectionManager.getInstance();
        return null;
    }
}
