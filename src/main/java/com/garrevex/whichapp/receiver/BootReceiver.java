/*
 * Schedules AlarmReceiver to fire repeatedly and records in preferences that the reminder is set.
 * It then shows again a notification for the latest unread message in each chat, as returned by
 * DatabaseManager.
 */
package com.garrevex.whichapp.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.chat.NotificationHelper;
import com.garrevex.whichapp.dao.Message;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {

	private static final String TAG = BootReceiver.class.getSimpleName();
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	
	@Override
	public void onReceive(android.content.Context context, android.content.Intent intent) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmIntent = PendingIntent.getBroadcast(context, 0, new android.content.Intent(context, AlarmReceiver.class), 0);
		// repeat roughly every 30 seconds
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 30000L, 30000L, alarmIntent); 
		AppPreferences.getInstance().setReminderSetted(true);
		List<Message> list = DatabaseManager.getInstance().getLastMessageToReadForEachChat();
		for (Message message : list) {
			NotificationHelper.getInstance(context).showNotific(message);
		}
		
	}
}
