/*
 * Base activity that checks Google Play services on creation. It also binds WhichAppService,
 * registers a local receiver for the app broadcast and applies the saved locale to the resources.
 * onDestroy removes the receiver and, when serviceBound is set, the binding. onStart and onStop
 * open and close a Flurry session. startService(Task) queues a task in ChatState under a
 * time-based id and starts the service with that id as an extra.
 */
package com.garrevex.whichapp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.tasks.Task;

import java.util.Locale;

import it.whichapp.R;

public class WhichAppActivity extends FragmentActivity {

    /**
     * Decides whether onDestroy unbinds; this class only reads it and clears it.
     */
    protected boolean serviceBound;

    private ConnectivityManager connectivityManager;

    /**
     * The same connection object is passed to bindService and unbindService, as Android requires
     * for the unbind to match.
     */
    private ServiceConnection serviceConnection = new WhichAppServiceConnection(this);

    private BroadcastReceiver finishReceiver;


    /**
     * True only when the launching intent carries FROM_REGISTER set to true; no extras or no such
     * key give false.
     */
    protected boolean comeFromRegistration() {

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("FROM_REGISTER")) {
                return getIntent().getBooleanExtra("FROM_REGISTER", false);
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    protected void hideKeyboard() {
        if(this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        AppLogger.logD( "MyActivity", "onCreate" , WhichAppActivity.class);

        boolean servicesActive = true;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A recoverable error gets a dialog so the user can repair it, and the screen stays. Any
        // other result than SUCCESS marks services inactive.
        if(status != ConnectionResult.SUCCESS){
            if(GooglePlayServicesUtil.isUserRecoverableError(status)){
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 9000);
                dialog.show();
            } else {
                // Only this non-recoverable branch clears servicesActive; a recoverable error
                // leaves it true.
                servicesActive = false;
                AppLogger.logI( "MyActivity", "This device is not supported." , WhichAppActivity.class);
                this.finish();
            }
        }

        if(!servicesActive){
            Toast.makeText(this, "play services not installed", Toast.LENGTH_LONG).show();
            this.finish();
        }

        // finish() does not end onCreate, so binding and receiver registration still run after it,
        // and onDestroy undoes both.
        Intent intent = new Intent(this, WhichAppService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        // Register a local receiver for the app broadcast.
        IntentFilter intentFilter = new IntentFilter("com.garrevex.newwhichapp.BROADCAST");
        finishReceiver = new FinishOnShutdownReceiver(this);
        // Registered with LocalBroadcastManager, so only broadcasts sent within this app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);

        this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.getActiveNetworkInfo();
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        String language = AppPreferences.getInstance().getLoclale();

        // An empty saved locale keeps the device language, while "it" switches the resources to
        // Italian.
        if(!language.isEmpty()) {
            Locale locale = new Locale(language);
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppLogger.logD( "MyActivity", "onDestroy" , WhichAppActivity.class);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);

        // The serviceBound guard keeps unbindService from being called on a connection that was
        // never bound, which throws IllegalArgumentException.
        if(this.serviceBound) {
            unbindService(serviceConnection);
            this.serviceBound = false;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with onEndSession in onStop so each visible period is one session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        AppLogger.logD( "MyActivity", "onStart" , WhichAppActivity.class);

    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
        AppLogger.logD( "MyActivity", "onStop" , WhichAppActivity.class);
    }

    public void startService(Task task) {
        Intent intent = new Intent(this, WhichAppService.class);
        // The id is the wall-clock time in milliseconds; the same number keys the task in
        // ChatState and travels in the intent as the WHICHAPPOPERATION extra.
        long id = System.currentTimeMillis();
        ChatState.getInstance().addOperations(id, task);
        intent.putExtra("WHICHAPPOPERATION", id);
        // Passing an Intent selects Context.startService(Intent), not this method.
        startService(intent);
    }
}
