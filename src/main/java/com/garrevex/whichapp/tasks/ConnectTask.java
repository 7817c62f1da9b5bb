/*
 * Hands the shared ConnectionManager to the service, but only when its connection already reports
 * itself connected. Otherwise the service is left unchanged.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppLogger;

import org.jivesoftware.smack.XMPPConnection;

public class ConnectTask implements Task {
	private static String	logTag	= "InitConnectAndSmackReceiverTask";

	@Override
	public void execute(WhichAppService whichAppService) {
		AppLogger.logD(logTag, "execute", ConnectTask.class);
		ConnectionManager connectionManager = ConnectionManager.getInstance();

		XMPPConnection connection = connectionManager.getConnection();
		if (connection.isConnected()) {
			whichAppService.setConnectionManager(connectionManager);
		}
	}

	/**
	 * Nothing is done on failure.
	 */
	@Override
	public void onFalureOperation() {

	}

}
