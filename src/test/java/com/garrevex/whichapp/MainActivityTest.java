/*
 * Checks which screen MainActivity opens at launch. launch() brings up the backend through Hosts
 * and the app's service, builds MainActivity from a launcher intent, then builds the activity it
 * started next and prints that screen's visible texts. Before each test a new process is started;
 * a test may then store a user and the profile-complete flag, and compares the class of the screen
 * launch() returns.
 */
package com.garrevex.whichapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevex.whichapp.chat.AppPreferences;
import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.User;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Job 1: WhichApp starts, then MainActivity as the launcher starts it opens the next screen.
 */
@RunWith(WhichAppTestRunner.class)
public class MainActivityTest {

	/** With the hosts up, launches MainActivity from the launcher intent, then the screen it opens; prints that screen. */
	static Activity launch() throws Exception {
		Hosts.backend();
		AndroidHost.service();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("it.whichapp", MainActivity.class.getName());
		// setup() runs create, start and resume, so any activity MainActivity starts during those
		// callbacks is recorded by its shadow for the next line.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The next screen is built from the recorded intent itself, so it receives the same extras
		// MainActivity put there.
		Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
		StringBuilder texts = new StringBuilder();
		collectTexts(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
		return screen;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// Expects an explicit component in the intent; a class missing from the test classpath
			// fails the test as an AssertionError instead of a checked exception.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// An invisible view is skipped along with its whole subtree, so hidden texts never reach
		// the printout.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too and are listed as well; empty texts are left
		// out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Before
	public void newProcess() throws Exception {
		AndroidHost.newProcess();
	}

	private static void storeUser(String name, boolean profileComplete) {
		User user = new User();
		user.setUserid("42");
		user.setJid("3912345678@messages.chatservice.example");
		user.setNickname("mario_it");
		user.setName(name);
		user.setSurname("Rossi");
		user.setCity("Roma");
		user.setBirthday(new Date(0));
		DatabaseManager.getInstance().insertOrUpdateUser(user);
		AppPreferences.getInstance().setProfileComplete(profileComplete);
	}

	@Test
	public void freshInstallOpensRegistration() throws Exception {
		assertEquals(RegisterActivity.class, launch().getClass());
	}

	@Test
	public void completeProfileOpensChatList() throws Exception {
		storeUser("Mario", true);
		assertEquals(ChatsListActivity.class, launch().getClass());
	}

	@Test
	public void incompleteProfileOpensProfile() throws Exception {
		// The test expects an empty name to lead to ProfileActivity even with the profile-complete
		// flag set to true.
		storeUser("", true);
		assertEquals(ProfileActivity.class, launch().getClass());
	}
}
