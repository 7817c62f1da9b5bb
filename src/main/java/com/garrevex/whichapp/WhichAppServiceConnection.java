/*
 * Records whether the WhichAppActivity is bound to its service, setting serviceBound true when the
 * binder arrives and false when the connection is lost.
 */
package com.garrevex.whichapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.services.LocalBinder;

final class WhichAppServiceConnection implements ServiceConnection
{
	private WhichAppActivity activity;
	WhichAppServiceConnection(WhichAppActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) 
	{
		// Cast the IBinder and get the service instance
		AppLogger.logD("MyActivity", "onServiceConnected", WhichAppActivity.class);
		// The binder must be the service's LocalBinder or the cast throws ClassCastException; the
		// service returned by getService is not stored, so serviceBound is the only state kept.
		LocalBinder binder = (LocalBinder) service;
		binder.getService();
		activity.serviceBound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		AppLogger.logD("MyActivity", "onServiceDisconnected", WhichAppActivity.class);
		activity.serviceBound = false;
	}
}
