/*
 * Alarm work that runs with a connectivity flag and a context fixed at construction. When the
 * service preference is on and the device is connected, it reads the pending resend operations and
 * the unsent messages from the database. If either list has entries and the shared connection is
 * authenticated, it asks the connection manager to replay them on that connection. When the
 * preference is off, it stores a boot-wait task in ChatState and starts WhichAppService with an
 * intent.
 */
package com.garrevex.whichapp.receiver;

import android.content.Context;
import android.content.Intent;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.dao.ToReSendOperations;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.tasks.BootWaitTask;
import com.garrevex.whichapp.util.AppLogger;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

final class AlarmRunnable implements java.lang.Runnable {
	private AlarmReceiver receiver;
	private boolean connected;
	private Context context;

	AlarmRunnable(AlarmReceiver alarmReceiver, boolean isConnected, Context context) {
		receiver = alarmReceiver;
		connected = isConnected;
		this.context = context;
	}

	@Override
	public final void run() {
		if (AppPreferences.getInstance().isServiceOn()) {
			if (connected) {
				AppLogger
						.logD(receiver.tag, "there's internet connection ", AlarmReceiver.class);
				List<ToReSendOperations> operations = DatabaseManager
						.getInstance().getAllToResendOperation();
				List<Message> toSendMessages = DatabaseManager.getInstance().getToSendMessages();
				boolean haveNewStuffOnDb = !operations.isEmpty() || ! toSendMessages.isEmpty() ;
				if (! haveNewStuffOnDb) {
					AppLogger.logD(receiver.tag, "haveNewStuffOnDb - all emtpty", BootWaitTask.class);
				}
				if (haveNewStuffOnDb) {
					AppLogger.logD(
							receiver.tag, "there's stuff to do ", AlarmReceiver.class);
					XMPPConnection connection = ConnectionManager.getInstance().getConnection();
					// An unauthenticated connection skips the replay, and nothing here removes the
					// pending rows, so they stay in the database for a later run.
					if (connection.isAuthenticated()) {
						AppLogger.logD(receiver.tag, "haveNewStuffOnDb - authenticated call resolveConnectionWrongOperations", BootWaitTask.class);
						ConnectionManager.getInstance().resolveConnectionWrongOperations(
								connection);
					}
				} 
			} 
		} else {
			BootWaitTask task = new BootWaitTask();
			long time = System.currentTimeMillis();
			// The same timestamp is both the key the task is stored under and the
			// WHICHAPPOPERATION extra the service receives.
			ChatState.getInstance().addOperations(time, task);
			Intent intent = new Intent(context, WhichAppService.class);
			intent.putExtra("WHICHAPPOPERATION", time);
			context.startService(intent);
		}
	}
}
