package com.garrevex.whichapp;

import com.garrevex.whichapp.chat.DatabaseManager;
import com.garrevex.whichapp.dao.Contact;
import com.garrevex.whichapp.dao.User;
import com.garrevex.whichapp.json.RegOne;
import com.garrevex.whichapp.json.RegTwo;
import com.garrevex.whichapp.network.HttpExecutor;
import com.garrevex.whichapp.util.AppLogger;
import com.garrevex.whichapp.util.AppUtils;

import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import stubs.backend.Backend;

/**
 * The hosts for the tests: the backend stand-in, started once per JVM (prosody is started by
 * whichapp.sh), and accounts made through it as registration makes them.
 */
final class Hosts {

	private Hosts() {
	}

	static synchronized Backend backend() throws IOException {
		Backend backend = (Backend) System.getProperties().get("whichapp.backend");
		if (backend == null) {
			backend = Backend.start();
			System.getProperties().put("whichapp.backend", backend);
		}
		return backend;
	}

	/** Digits of a number not registered yet (the stand-in keeps its accounts from run to run). */
	static String newDigits() {
		return "33" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}

	/** A phone number not registered yet in the hosts' kept state. */
	static String newNumber() {
		return "+39" + newDigits();
	}

	/** The backend's reply to a GET of the endpoint. */
	static String get(String endpoint, String query) {
		return HttpExecutor.getInstance().executeGet(AppLogger.getCompleteHost() + endpoint, query.replace("+", "%2B"), "{}");
	}

	/** Stops or starts prosody with the script of stubs/ that whichapp.sh runs. */
	static void xmpp(String script) throws Exception {
		if (new ProcessBuilder("bash", "stubs/" + script).inheritIO().start().waitFor() != 0)
			throw new IOException(script + " failed");
	}

	/** The user's own XMPP client, logged in as another resource. */
	static XMPPTCPConnection login(User user) throws Exception {
		XMPPTCPConnection connection = new XMPPTCPConnection(new ConnectionConfiguration(AppLogger.xmppHost));
		connection.connect();
		connection.login(AppUtils.removeService(user.getJid()), user.getPin(), "test");
		return connection;
	}

	/** Registers the number through both activation steps; the user as the app stores it. */
	static User register(String number) throws IOException {
		Backend backend = backend();
		String host = AppLogger.getCompleteHost();
		RegOne one = AppUtils.getObjectFromJson(HttpExecutor.getInstance().executeGet(
				host + "/ActivationStepFirst.aspx", "t=" + number, "{}"), RegOne.class);
		String pin = backend.lastPin(number);
		RegTwo two = AppUtils.getObjectFromJson(HttpExecutor.getInstance().executeGet(
				host + "/ActivationStepSecond.aspx", "t=" + number + "&p=" + pin + "&l=it", "{}"), RegTwo.class);
		User user = new User();
		user.setNumber(number);
		user.setUserid(AppUtils.getIdFromDescritpion(one.getDescription()));
		user.setPin(pin);
		user.setJid(two.getJid());
		user.setNickname(two.getNickname());
		return user;
	}

	/** The user stored as one of the app's contacts, as the roster sync stores it. */
	static Contact storeContact(User user) {
		Contact contact = new Contact();
		contact.setJid(user.getJid());
		contact.setNickName(user.getNickname());
		DatabaseManager.getInstance().insertOrUpdateContact(contact);
		return contact;
	}

	/** A registered user stored as the app's own, as after registration. */
	static User storeRegisteredUser(String number) throws IOException {
		User user = register(number);
		DatabaseManager.getInstance().insertOrUpdateUser(user);
		return user;
	}
}
