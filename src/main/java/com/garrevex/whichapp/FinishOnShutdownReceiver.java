/*
 * Finishes the WhichAppActivity when a broadcast's STATUS extra equals "SOUTHDOWN", after logging
 * that extra; any other value or a missing extra leaves the activity running.
 */
package com.garrevex.whichapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrevex.whichapp.util.AppLogger;

final class FinishOnShutdownReceiver extends  BroadcastReceiver
{
	private WhichAppActivity activity;
	FinishOnShutdownReceiver(WhichAppActivity activity)
	{
		this.activity = activity;
	}
    @Override
    public void onReceive(Context context, Intent intent) {
    	AppLogger.logD("MyActivity", intent.getExtras().getString("com.garrevex.newwhichapp.STATUS"), WhichAppActivity.class);
		if( intent.getExtras().getString("com.garrevex.newwhichapp.STATUS") != null  &&  intent.getExtras().getString("com.garrevex.newwhichapp.STATUS").equals("SOUTHDOWN"))
		{
			activity.finish();
		}	
		
    }
};
