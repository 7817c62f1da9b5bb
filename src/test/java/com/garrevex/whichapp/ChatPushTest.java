/*
 * Simulates a GCM push: the test broadcasts the RECEIVE intent, expects the receiver to start
 * GcmIntentService, and runs that service by hand. Depending on the "action" extra, the result is
 * either a posted notification or a started WhichAppService.
 */
package com.garrevex.whichapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garrevex.whichapp.chat.ChatState;
import com.garrevex.whichapp.services.GcmIntentService;
import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.tasks.BootWaitTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 12, push: a GCM message reaches GcmBroadcastReceiver, which hands it to GcmIntentService.
 */
@RunWith(WhichAppTestRunner.class)
public class ChatPushTest {

	@Before
	public void newProcess() throws Exception {
		AndroidHost.newProcess();
	}

	/** Broadcasts the push as GCM does and runs the service the receiver started. */
	private static Intent push(String action) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action", action)
				.putExtra("title", "Mario").putExtra("message", "ciao").putExtra("sender", "mario@messages.chatservice.example");
		// Drains services left in the started queue, so the one read after the broadcast is the
		// one the push started.
		while (shadowOf(app).getNextStartedService() != null)
			;
		app.sendBroadcast(gcm);
		// Idling the main looper delivers the broadcast to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		// Polls for up to 50 rounds of 100 ms, about five seconds, until either a service is
		// started or a notification is posted, then returns the started service, which may be
		// null.
		for (int i = 0; i < 50 && shadowOf(app).peekNextStartedService() == null
				&& shadowOf(notifications()).size() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(app).getNextStartedService();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void messagePushPostsTheNotification() throws Exception {
		push("2");
		// Action "2" is expected to post a notification with id 2 whose text is the push's
		// "message" extra.
		Notification notification = shadowOf(notifications()).getNotification(2);
		assertEquals("ciao", shadowOf(notification).getContentText().toString());
	}

	@Test
	public void wakePushQueuesBootWaitTask() throws Exception {
		Intent service = push("1");
		assertEquals(WhichAppService.class.getName(), service.getComponent().getClassName());
		// The WHICHAPPOPERATION extra is a key into ChatState; getAndRemove must yield the queued
		// BootWaitTask.
		assertTrue(ChatState.getInstance().getAndRemove(service.getLongExtra("WHICHAPPOPERATION", -1)) instanceof BootWaitTask);
	}
}
