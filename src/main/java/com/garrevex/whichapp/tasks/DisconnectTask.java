/*
 * Asks the shared ConnectionManager to disconnect, logging the call first.
 */
package com.garrevex.whichapp.tasks;

import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppLogger;

public class DisconnectTask implements Task {
	private static String logTag = DisconnectTask.class.getSimpleName();

	@Override
	public void execute(WhichAppService whichAppService) {
		AppLogger.logD(logTag, "execute", DisconnectTask.class);
		ConnectionManager.getInstance().disconnnect();
	}

	/**
	 * Nothing is done on failure.
	 */
	@Override
	public void onFalureOperation() {

	}

}
