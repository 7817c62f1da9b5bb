/*
 * After boot, while the network is up, waits in rounds of seven seconds as queued database work is
 * pushed out. StatusReceiver is registered for three broadcast actions and sets this task's flags
 * as they arrive. Each round decides whether to stop and then sleeps. It then checks for resend
 * operations, unsent messages and groups, and if the connection is authenticated, asks
 * ConnectionManager to resolve them. The loop ends once the app has booted, or once no message
 * arrived in the last round and either a send completed or nothing was pending.
 */
package com.garrevex.whichapp.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrevex.whichapp.WhichApp;
import com.garrevex.whichapp.chat.ConnectionManager;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Chat;
import com.garrevex.whichapp.dao.Message;
import com.garrevex.whichapp.dao.ToReSendOperations;
import com.garrevex.whichapp.receiver.BroadcastSender;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppLogger;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

public class BootWaitTask implements Task {

	/**
	 * Package-visible so that StatusReceiver logs under the same tag.
	 */
	static String	logTag			= BootWaitTask.class.getSimpleName();
	private StatusReceiver	receiver;
	/**
	 * These flags are written only by StatusReceiver. messageReceived is cleared each round, while
	 * the other two stay set once raised.
	 */
	boolean sentComplete=false;
	boolean messageReceived=false;
	boolean appBooted=false;
	

	@Override
	public void execute(WhichAppService whichAppService) throws InterruptedException {
		ConnectivityManager connectivityManager = (ConnectivityManager) WhichApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();

		if (isConnected) {
			this.receiver = new StatusReceiver(this);
			
			BroadcastSender.getInstance().register(receiver, "com.garrevex.newwhichapp.SENT_COMPLETE");
			BroadcastSender.getInstance().register(receiver, "com.garrevex.newwhichapp.MESSAGE_RECEIVED");
			BroadcastSender.getInstance().register(receiver, "com.garrevex.newwhichapp.APP_BOOT");
			AppLogger.logD(logTag, "waiting", BootWaitTask.class);
			
			boolean mustEnd=false;
			boolean haveNewStuffOnDb = false;
			// poll until the app boots, or nothing new arrives and pending work is done
			while(!mustEnd) {
				// The stop test runs before the sleep, so it uses the state from the previous
				// round. On the first pass haveNewStuffOnDb is false, so mustEnd is already true
				// unless appBooted is false and a message broadcast has already set
				// messageReceived. Either way, at least one full round runs.
				mustEnd = (!messageReceived&&(sentComplete||!haveNewStuffOnDb))|| appBooted;
				// Cleared so that only messages arriving during the coming sleep keep the loop
				// going.
				messageReceived=false;
				// An interrupt during the sleep propagates to the caller as InterruptedException.
				Thread.sleep(7000);
				List<ToReSendOperations> toSendOperations = DatabaseManager.getInstance().getAllToResendOperation();
				List<Message> toSendMessages = DatabaseManager.getInstance().getToSendMessages();
				List<com.garrevex.whichapp.dao.Chat> groups = DatabaseManager.getInstance().getGroups();
				// Stored groups count as pending work too, so while any group exists and the
				// connection is authenticated, the resolve call runs every round.
				if(!toSendOperations.isEmpty()||!toSendMessages.isEmpty()||!groups.isEmpty()){
					XMPPConnection connection = ConnectionManager.getInstance().getConnection();
					if (connection.isAuthenticated()) {
						AppLogger.logD(logTag, "haveNewStuffOnDb - authenticated call resolveConnectionWrongOperations", BootWaitTask.class);
						ConnectionManager.getInstance().resolveConnectionWrongOperations(connection);
						haveNewStuffOnDb =true;
					}else {
						AppLogger.logD(logTag, "haveNewStuffOnDb - not authenticated" , BootWaitTask.class);
						// Without authentication, pending work is treated as absent, so the next
						// check may end the loop with work still queued.
						haveNewStuffOnDb =false;
					}
				}else {
					AppLogger.logD(logTag, "haveNewStuffOnDb - all emtpty" , BootWaitTask.class);
					haveNewStuffOnDb=false;
				}
				AppLogger.logD(logTag, "appBoot "+appBooted + " messageReceived "+ messageReceived +" sentComlete "+ sentComplete+" haveNewStuff "+ haveNewStuffOnDb + " mustEnd " + mustEnd, BootWaitTask.class);
			}
			BroadcastSender.getInstance().unregister(receiver);
		} else {
			AppLogger.logD(logTag, "notIsConnected", BootWaitTask.class);
		}
		
	}

	@Override
	public void onFalureOperation() {
		
	}
	
	
	
	
}
