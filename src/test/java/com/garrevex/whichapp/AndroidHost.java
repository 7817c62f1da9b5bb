package com.garrevex.whichapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garrevex.whichapp.services.WhichAppService;
import com.garrevex.whichapp.util.AppUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does for the tests what Android does for the app under Robolectric: creates WhichAppService
 * when a screen binds it and hands it the intents that the app starts it with.
 */
final class AndroidHost {

	private static WhichAppService service;

	private AndroidHost() {
	}

	/**
	 * Robolectric keeps the app's classes loaded from one test to the next, where Android starts
	 * a new process: drop every singleton, so that each test starts as a fresh process would.
	 */
	static void newProcess() throws Exception {
		Path root = new File(MainActivity.class.getClassLoader().getResource("com/garrevex/whichapp/MainActivity.class")
				.toURI()).toPath().getParent().getParent().getParent().getParent();
		List<Path> classFiles;
		try (Stream<Path> files = Files.walk(root.resolve("com/garrevex/whichapp"))) {
			classFiles = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
		}
		for (Path classFile : classFiles) {
			String name = root.relativize(classFile).toString().replace('/', '.').replaceAll("\\.class$", "");
			Class<?> type = Class.forName(name, false, MainActivity.class.getClassLoader());
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type
						&& type != WhichApp.class) {
					field.setAccessible(true);
					field.set(null, null);
				} else if (Modifier.isStatic(modifiers) && field.getType() == XMPPConnection.class) {
					field.setAccessible(true);
					XMPPConnection connection = (XMPPConnection) field.get(null);
					if (connection != null && connection.isConnected()) {
						((XMPPTCPConnection) connection).disconnect();
					}
					field.set(null, null);
				}
			}
		}
		// LocalBroadcastManager keeps its receivers in a static instance: a new process has none.
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		Field application = AppUtils.class.getDeclaredField("application");
		application.setAccessible(true);
		application.set(null, RuntimeEnvironment.getApplication());
		service = null;
		// WhichApp starts again in the new process, storing what it stores (the push token) there.
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Creates the service and lets bindService reach it. */
	static WhichAppService service() {
		Application app = RuntimeEnvironment.getApplication();
		if (service == null || service.getApplication() != app) {
			service = Robolectric.buildService(WhichAppService.class).create().get();
			shadowOf(app).setComponentNameAndServiceForBindService(
					new ComponentName(app, WhichAppService.class), service.onBind(null));
		}
		return service;
	}

	/**
	 * Ends the test's work before Robolectric clears the app for the next test: the AsyncTasks
	 * finish and deliver their results, then the service stops as stopService stops it, running
	 * its queued tasks and its disconnect before its thread ends.
	 */
	static void stop() throws Exception {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int waits = 0;
		do {
			while (waits++ < 300 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()))
				Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		} while (waits < 300 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()));
		if (service != null) {
			Field looper = WhichAppService.class.getDeclaredField("looper");
			looper.setAccessible(true);
			Thread thread = ((Looper) looper.get(service)).getThread();
			service.onDestroy();
			thread.join(30000);
			service = null;
		}
	}

	/** Runs the main looper and the service's started tasks until the condition gives a value, not false. */
	static <T> T await(Callable<T> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			deliverStartedServices();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("condition not reached");
	}

	/** How many receivers of the type the process-wide LocalBroadcastManager holds. */
	static int receivers(Class<?> type) throws Exception {
		Field field = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		field.setAccessible(true);
		int count = 0;
		for (Object receiver : ((Map<?, ?>) field.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).keySet())
			if (type.isInstance(receiver))
				count++;
		return count;
	}

	/** Delivers every intent the app started the service with since the last call. */
	static void deliverStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (WhichAppService.class.getName().equals(intent.getComponent().getClassName())) {
				service().onStartCommand(intent, 0, 1);
			}
		}
	}
}
