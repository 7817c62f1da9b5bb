/*
 * Registers the device with Google Cloud Messaging in the background using the app's senderId. It
 * keeps the returned registration ID on WhichApp and persists it through storeRegistrationId, then
 * returns a status string.
 */
package com.garrevex.whichapp;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class GcmRegisterTask extends AsyncTask {
    private WhichApp app;

    GcmRegisterTask(WhichApp whichApp) {
        super();
        this.app = whichApp;
    }

    @Override
    protected final String doInBackground(Object ... params) {
        String message;
        try {
            // The GoogleCloudMessaging instance is created once and cached on the app, so later
            // runs reuse it.
            if(this.app.gcm == null) {
                this.app.gcm = GoogleCloudMessaging.getInstance(this.app.getApplicationContext());
            }

            this.app.registrationId = this.app.gcm.register(this.app.senderId);
            message = "Device registered, registration ID=" + this.app.registrationId;
            WhichApp.storeRegistrationId(this.app, this.app.getApplicationContext(), this.app.registrationId);
        } catch (IOException e) {
            // On IOException, registrationId keeps its previous value and nothing is stored.
            message = "Error :" + e.getMessage();
        }

        return message;
    }
}
