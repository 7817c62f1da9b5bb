/*
 * Reads the active network from ConnectivityManager. If it is connected or connecting, and the
 * XMPP connection exists and is authenticated, asks ConnectionManager to resolve its pending
 * operations. In every other case it only logs or does nothing.
 */
package com.garrevex.whichapp.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppLogger;

import org.jivesoftware.smack.XMPPConnection;

public class ResolveConnectionTask implements Task {
	
	private static String logTag = ResolveConnectionTask.class.getSimpleName();
	
	@Override
	public void execute(WhichAppService whichAppService) {
		ConnectivityManager connectivityManager = (ConnectivityManager) WhichApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that is treated
		// as not connected.
		boolean isConnected = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();

		if (isConnected) {
			XMPPConnection connection = ConnectionManager.getInstance().getConnection();
			AppLogger.logD(logTag, "isConnected", ResolveConnectionTask.class);
			if (connection != null) {
				if (connection.isAuthenticated()) {
					ConnectionManager.getInstance().resolveConnectionWrongOperations(connection);
				}
			}
		} else {
			AppLogger.logD(logTag, "notIsConnected", ResolveConnectionTask.class);
		}
		
	}

	@Override
	public void onFalureOperation() {
		
	}

}
