/*
 * Stand-in for the WhichApp HTTPS backend https://services.chatservice.example (test host, not part
 * of the app). It serves every endpoint of shared/ENDPOINTS.md with real state: users by phone
 * number, activation PINs "sent by SMS", profiles, blocks, tokens, pictures, group pictures and
 * files. XMPP accounts, rosters and room memberships live in the stand-in XMPP host (prosody, see
 * stubs/prosody), driven through its mod_whichapp_admin HTTP API on 127.0.0.1:5280.
 *
 * Listens on 127.0.0.1:443 (HTTPS, certificate stubs/backend/keystore.p12, password "whichapp").
 * State is kept in memory and saved to <data dir>/state.json; pictures and files under <data dir>.
 * SMS: each PIN is appended to <project>/target/sms.log as "<number> <pin> <sms body>" and printed
 * to stdout; the body is what the app's SMSReceiver parses (originating address "WhichApp").
 *
 * In-process (tests):  Backend b = Backend.start();  ...  b.lastPin("+391234567");  b.stop();
 * By hand, from the project dir, with prosody up (stubs/start-hosts.sh):
 *   GSON=$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
 *   javac -d /tmp/backend-classes -cp $GSON stubs/backend/java/stubs/backend/Backend.java
 *   java -cp /tmp/backend-classes:$GSON stubs.backend.Backend [port]      (stop: Ctrl-C / kill <pid>)
 * Settings (system properties): whichapp.dir (project dir; default env WHICHAPP_DIR, else user.dir),
 * whichapp.backend.port (443), whichapp.backend.data (<project>/target/backend-data),
 * whichapp.prosody.admin (http://127.0.0.1:5280/whichapp_admin).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

	public static final String XMPP_HOST = "messages.chatservice.example";
	public static final String CONFERENCE_HOST = "conference." + XMPP_HOST;
	public static final String BASE_URL = "https://services.chatservice.example";
	public static final String SMS_SENDER = "WhichApp";

	/** A registered (or registering) phone number. */
	static final class User {
		String userid, number, local, pin, pendingPin, lastSms;
		boolean active;
		String nickname, nome, cognome, dataNascita, sesso, citta, pincode, isPublic = "N", language, tel;
		String token, tokenOs;
		TreeSet<String> blocked = new TreeSet<>();
		String picture;
	}

	static final class Group {
		String picture, hash;
	}

	static final class State {
		long nextUserId = 1001;
		Map<String, User> users = new LinkedHashMap<>();
		Map<String, Group> groups = new LinkedHashMap<>();
	}

	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final File projectDir, dataDir, smsLog;
	private final String prosodyAdmin;
	private State state = new State();
	private HttpsServer server;
	private ExecutorService executor;

	private Backend(File projectDir, File dataDir) {
		this.projectDir = projectDir;
		this.dataDir = dataDir;
		this.smsLog = new File(projectDir, "target/sms.log");
		this.prosodyAdmin = System.getProperty("whichapp.prosody.admin", "http://127.0.0.1:5280/whichapp_admin");
	}

	public static File defaultProjectDir() {
		String dir = System.getProperty("whichapp.dir", System.getenv("WHICHAPP_DIR"));
		return new File(dir != null ? dir : System.getProperty("user.dir")).getAbsoluteFile();
	}

	/** Starts with the settings of the system properties (see the top of this file). */
	public static Backend start() throws IOException {
		File project = defaultProjectDir();
		String data = System.getProperty("whichapp.backend.data");
		return start(Integer.getInteger("whichapp.backend.port", 443), project,
				data != null ? new File(data) : new File(project, "target/backend-data"));
	}

	public static Backend start(int port, File projectDir, File dataDir) throws IOException {
		Backend backend = new Backend(projectDir, dataDir);
		backend.listen(port);
		return backend;
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("whichapp.backend.port", args[0]);
		}
		Backend backend = start();
		Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
		System.out.println("Backend stand-in on " + BASE_URL + " (127.0.0.1:" + backend.server.getAddress().getPort()
				+ "), data " + backend.dataDir + ", SMS log " + backend.smsLog);
	}

	private void listen(int port) throws IOException {
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
		dataDir.mkdirs();
		File saved = new File(dataDir, "state.json");
		if (saved.exists()) {
			state = gson.fromJson(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8), State.class);
		}
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(new File(projectDir, "stubs/backend/keystore.p12"))) {
				keyStore.load(in, "whichapp".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, "whichapp".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** The last PIN sent by SMS to number (as the app sent it, e.g. "+391234567"), or null. */
	public synchronized String lastPin(String number) {
		User user = byNumber(number);
		return user == null ? null : user.pendingPin;
	}

	/** The body of the last SMS sent to number, or null. */
	public synchronized String lastSms(String number) {
		User user = byNumber(number);
		return user == null ? null : user.lastSms;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			Object reply;
			if (path.startsWith("/img/") || path.startsWith("/groupimg/") || path.startsWith("/files/")) {
				serveFile(ex, decode(path));
				return;
			}
			synchronized (this) {
				reply = dispatch(path.toLowerCase(Locale.ROOT), q, ex, body);
				if (reply != null) {
					save();
				}
			}
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Object dispatch(String path, Map<String, String> q, HttpExchange ex, byte[] body) throws IOException {
		switch (path) {
		case "/activationstepfirst.aspx":
			return activationStepFirst(q.get("t"));
		case "/activationstepsecond.aspx":
			return activationStepSecond(q.get("t"), q.get("p"), q.get("l"));
		case "/getuserdetail.aspx":
			return getUserDetail(q.get("u"));
		case "/setpublicprofile.aspx": {
			User user = byUserId(q.get("u"));
			if (user == null) return code("105");
			user.isPublic = "Y".equalsIgnoreCase(q.get("p")) ? "Y" : "N";
			return code("0");
		}
		case "/setlanguage.aspx": {
			User user = byUserId(q.get("u"));
			if (user == null || empty(q.get("l"))) return code("105");
			user.language = q.get("l");
			user.nickname = withLocale(user.nickname, user.language);
			return code("0");
		}
		case "/searchuser.aspx":
			return searchUser(q.get("s"), q.get("c"), q.get("p"), q.get("f"), q.get("j"));
		case "/addfriend.aspx": {
			User a = byJid(q.get("j")), b = byJid(q.get("jf"));
			if (a == null || b == null || a == b) return code("105");
			return prosody("friend", "a", a.local, "b", b.local) ? code("0") : code("101");
		}
		case "/blockuser.aspx":
		case "/unblockuser.aspx": {
			User a = byJid(q.get("j1")), b = byJid(q.get("j2"));
			if (a == null || b == null) return code("105");
			if (path.startsWith("/block")) a.blocked.add(b.local); else a.blocked.remove(b.local);
			return prosody("block", "a", a.local, "b", b.local, "on", path.startsWith("/block") ? "1" : "0") ? code("0") : code("101");
		}
		case "/getblockedusers.aspx": {
			User user = byJid(q.get("j"));
			List<Map<String, String>> list = new ArrayList<>();
			for (String local : user == null ? new TreeSet<String>() : user.blocked) {
				User b = byJid(local);
				list.add(map("jabberid", local + "@" + XMPP_HOST, "nickname", b != null ? b.nickname : local));
			}
			return list.isEmpty() ? code("114") : list;
		}
		case "/uploadusers.aspx":
			return uploadUsers(byUserId(q.get("U") != null ? q.get("U") : q.get("u")),
					parseForm(new String(body, StandardCharsets.UTF_8)).get("array"));
		case "/getsubscribedroomsandroid.aspx": {
			String reply = prosodyGet("rooms", "jid", bare(q.get("jid")));
			if (reply == null) return code("101");
			List<String> rooms = gson.fromJson(reply, new TypeToken<List<String>>() {}.getType());
			List<Map<String, String>> list = new ArrayList<>();
			for (String room : rooms) list.add(map("jabberid", room));
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("code", "0");
			result.put("jabberids", list);
			return result;
		}
		case "/getroomparticipantsandroid.aspx":
			return roomParticipants(raw(ex, "rid"));
		case "/savetoken.aspx": {
			User user = byJid(q.get("j"));
			if (user == null) return code("105");
			user.token = q.get("d");
			user.tokenOs = q.get("s");
			return code("0");
		}
		case "/cani.aspx":
			return code("0");
		case "/removeaccount.aspx": {
			User user = byUserId(q.get("u"));
			if (user == null) user = byJid(q.get("j"));
			if (user == null) return code("105");
			if (!prosody("delete", "user", user.local)) return code("101");
			state.users.remove(user.number);
			for (User other : state.users.values()) other.blocked.remove(user.local);
			if (user.picture != null) new File(dataDir, user.picture).delete();
			return code("0");
		}
		case "/uploadprofile.aspx": {
			User user = byUserId(q.get("u"));
			if (user == null) return code("105");
			if (q.containsKey("n")) user.nome = q.get("n");
			if (q.containsKey("c")) user.cognome = q.get("c");
			if (!empty(q.get("ni"))) user.nickname = q.get("ni");
			if (q.containsKey("s")) user.sesso = q.get("s");
			if (q.containsKey("d")) user.dataNascita = parseDate(q.get("d"));
			if (q.containsKey("ci")) user.citta = q.get("ci");
			if (q.containsKey("m")) user.tel = q.get("m");
			return code("0");
		}
		case "/uploadprofilepicture.aspx": {
			User user = byUserId(q.get("u"));
			if (user == null) user = byJid(q.get("j"));
			byte[] image = multipart(ex, body).get("Image");
			if (user == null || image == null) return code("105");
			user.picture = "pictures/" + user.local + ".jpg";
			write(user.picture, image);
			return code("0");
		}
		case "/uploadgrouppicture.aspx": {
			String room = bare(raw(ex, "j"));
			byte[] image = multipart(ex, body).get("Image");
			if (empty(room) || image == null) return code("105");
			Group group = state.groups.computeIfAbsent(room, k -> new Group());
			group.hash = md5(image);
			group.picture = "groups/" + room.split("@")[0] + ".jpg";
			write(group.picture, image);
			return code("100");
		}
		case "/getgroupimage.aspx": {
			String room = bare(raw(ex, "j"));
			Group group = state.groups.get(room);
			if (group == null || group.picture == null) return code("105");
			String base = BASE_URL + "/groupimg/" + room.split("@")[0] + "_" + group.hash;
			Map<String, String> reply = map("code", group.hash.equals(q.get("h")) ? "0" : "100", "hash", group.hash,
					"original", base + ".png", "110", base + "_110.png", "200", base + "_200.png");
			return reply;
		}
		case "/sendfile.aspx": {
			Map<String, byte[]> parts = multipart(ex, body);
			byte[] file = parts.get("File");
			if (file == null) return code("1");
			String name = parts.containsKey("nFile") ? new String(parts.get("nFile"), StandardCharsets.UTF_8) : "";
			String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "bin";
			String stored = UUID.randomUUID().toString().replace("-", "") + "." + ext;
			write("files/" + stored, file);
			return map("code", "0", "url", BASE_URL + "/files/" + stored);
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- endpoints

	private Object activationStepFirst(String number) throws IOException {
		number = normalizeNumber(number);
		if (number == null) return map("code", "101", "description", "invalid number");
		User user = state.users.get(number);
		if (user == null) {
			user = new User();
			user.userid = String.valueOf(state.nextUserId++);
			user.number = number;
			user.tel = number;
			user.local = number.replaceAll("[^0-9]", "");
			user.pincode = randomCode();
			state.users.put(number, user);
		}
		user.pendingPin = String.format("%06d", random.nextInt(1000000));
		user.lastSms = SMS_SENDER + " activation code : " + user.pendingPin + ".";
		String line = number + " " + user.pendingPin + " " + user.lastSms;
		System.out.println("SMS to " + number + " from " + SMS_SENDER + ": " + user.lastSms);
		smsLog.getParentFile().mkdirs();
		Files.write(smsLog.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		return map("code", user.active ? "107" : "0", "description", "OK: " + user.userid);
	}

	private Object activationStepSecond(String number, String pin, String locale) {
		User user = state.users.get(normalizeNumber(number));
		if (user == null) return code("101");
		if (user.pendingPin == null || !user.pendingPin.equals(pin)) return code("104");
		if (!prosody("account", "user", user.local, "password", pin)) return code("101");
		user.pin = pin;
		user.pendingPin = null;
		user.active = true;
		if (!empty(locale) && !"null".equals(locale)) user.language = locale;
		if (user.nickname == null) user.nickname = "user" + user.userid + "_" + lang(user.language);
		return map("code", "0", "jid", user.local + "@" + XMPP_HOST, "nickname", user.nickname);
	}

	private Object getUserDetail(String jid) {
		User user = byJid(jid);
		if (user == null) user = byUserId(jid);
		if (user == null || !user.active) return code("105");
		Map<String, String> reply = map("userID", user.userid, "nickname", user.nickname, "nome", user.nome,
				"cognome", user.cognome, "dataNascita", user.dataNascita != null ? user.dataNascita : "0", "eta", age(user),
				"sesso", user.sesso, "citta", user.citta, "tel", user.tel, "pincodeRicerca", user.pincode, "isPublic",
				user.isPublic);
		return reply;
	}

	private Object searchUser(String sex, String city, String pin, String age, String ownJid) {
		User me = byJid(ownJid);
		int[] ages = ageRange(age);
		List<Map<String, String>> list = new ArrayList<>();
		for (User user : state.users.values()) {
			if (!user.active || user == me || (me != null && (me.blocked.contains(user.local) || user.blocked.contains(me.local))))
				continue;
			if (!empty(pin)) {
				if (!pin.trim().equalsIgnoreCase(user.pincode)) continue;
			} else {
				if (!"Y".equals(user.isPublic)) continue;
				if (!empty(sex) && !sex.equalsIgnoreCase(user.sesso)) continue;
				if (!empty(city) && (user.citta == null
						|| !user.citta.toLowerCase(Locale.ROOT).contains(city.trim().toLowerCase(Locale.ROOT)))) continue;
				if (ages != null) {
					String years = age(user);
					if (years.isEmpty() || Integer.parseInt(years) < ages[0] || Integer.parseInt(years) > ages[1]) continue;
				}
			}
			String jid = user.local + "@" + XMPP_HOST;
			list.add(map("pincode", user.pincode, "dataNascita", user.dataNascita, "userID", user.userid, "nickname",
					user.nickname, "nome", user.nome, "cognome", user.cognome, "eta", age(user), "sesso", user.sesso,
					"citta", user.citta, "img", BASE_URL + "/img/" + jid + "_435.png", "jabberid", jid));
		}
		return list.isEmpty() ? code("106") : list;
	}

	/** The contacts among numbers that are registered users become friends (rosters, subscription both). */
	private Object uploadUsers(User me, String numbers) {
		if (me == null) return code("105");
		List<Map<String, String>> list = new ArrayList<>();
		for (String number : numbers == null ? new String[0] : numbers.split(";")) {
			String digits = number.replaceAll("[^0-9]", "");
			for (User user : state.users.values()) {
				if (user.active && user != me && !digits.isEmpty() && user.local.equals(digits)
						&& !me.blocked.contains(user.local) && !user.blocked.contains(me.local)
						&& prosody("friend", "a", me.local, "b", user.local)) {
					list.add(map("jid", user.local + "@" + XMPP_HOST, "nickame", user.nickname, "tel", number.trim()));
				}
			}
		}
		return list;
	}

	private Object roomParticipants(String rid) {
		if (empty(rid)) return code("109");
		String reply = prosodyGet("room", "jid", rid + "@" + CONFERENCE_HOST);
		if (reply == null) return code("109");
		Map<String, Object> room = gson.fromJson(reply, new TypeToken<Map<String, Object>>() {}.getType());
		@SuppressWarnings("unchecked")
		Map<String, String> members = (Map<String, String>) room.get("members");
		List<Map<String, String>> participants = new ArrayList<>();
		for (Map.Entry<String, String> member : members.entrySet()) {
			User user = byJid(member.getKey());
			boolean admin = "owner".equals(member.getValue()) || "admin".equals(member.getValue());
			participants.add(map("jabberid", member.getKey(), "nickname", user != null ? user.nickname : member.getKey().split("@")[0],
					"pincode", user != null ? user.pincode : "", "isAdmin", admin ? "Y" : "N"));
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("creationdate", String.valueOf(((Number) room.get("created")).longValue()));
		result.put("participants", participants);
		return result;
	}

	// ---------------------------------------------------------------- prosody admin API

	private boolean prosody(String op, String... params) {
		return prosodyGet(op, params) != null;
	}

	/** GET on mod_whichapp_admin; the body, or null on any error. */
	private String prosodyGet(String op, String... params) {
		StringBuilder url = new StringBuilder(prosodyAdmin).append('/').append(op);
		try {
			for (int i = 0; i < params.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url.toString()).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() != 200) {
				System.out.println("prosody admin " + url + ": HTTP " + con.getResponseCode());
				return null;
			}
			try (InputStream in = con.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			System.out.println("prosody admin " + url + ": " + e);
			return null;
		}
	}

	// ---------------------------------------------------------------- helpers

	private User byNumber(String number) {
		String normalized = normalizeNumber(number);
		return normalized == null ? null : state.users.get(normalized);
	}

	private User byUserId(String userid) {
		for (User user : state.users.values()) {
			if (user.userid.equals(userid)) return user;
		}
		return null;
	}

	/** By jid, bare or full, or by its local part. */
	private User byJid(String jid) {
		if (empty(jid)) return null;
		String local = bare(jid).split("@")[0];
		for (User user : state.users.values()) {
			if (user.local.equals(local)) return user;
		}
		return null;
	}

	private static String bare(String jid) {
		return jid == null ? null : jid.split("/")[0].trim();
	}

	private static String normalizeNumber(String number) {
		if (number == null) return null;
		number = number.replaceAll("\\s+", "");
		return number.replaceAll("[^0-9]", "").isEmpty() ? null : number;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** The app's nickname form "<name>_<locale>" (AppUtils.removeLocale drops the last 3 characters). */
	private static String withLocale(String nickname, String locale) {
		if (nickname == null) return null;
		String name = nickname.length() > 3 ? nickname.substring(0, nickname.length() - 3) : nickname;
		return name + "_" + lang(locale);
	}

	private static String lang(String locale) {
		return empty(locale) || "null".equals(locale) ? "en" : locale;
	}

	private String randomCode() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 6; i++) code.append(chars.charAt(random.nextInt(chars.length())));
			boolean used = false;
			for (User user : state.users.values()) used |= code.toString().equals(user.pincode);
			if (!used) return code.toString();
		}
	}

	/** Birthday as epoch ms (as the app sends it), or a dd/MM/yyyy, yyyy-MM-dd date; null if none. */
	private static String parseDate(String d) {
		if (empty(d)) return null;
		d = d.trim();
		if (d.matches("-?[0-9]+")) return d;
		String[] p = d.split("[/.-]");
		if (p.length != 3) return null;
		try {
			boolean yearFirst = p[0].length() == 4;
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Integer.parseInt(yearFirst ? p[0] : p[2]), Integer.parseInt(p[1]) - 1, Integer.parseInt(yearFirst ? p[2] : p[0]));
			return String.valueOf(c.getTimeInMillis());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String age(User user) {
		if (user.dataNascita == null || "0".equals(user.dataNascita)) return "";
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(Long.parseLong(user.dataNascita));
		Calendar now = Calendar.getInstance();
		int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) years--;
		return String.valueOf(years);
	}

	/** "18-25" -> [18,25], "50+" or ">50" -> [50,200], "30" -> [30,30]; null for no age filter. */
	private static int[] ageRange(String age) {
		if (empty(age)) return null;
		String[] numbers = age.replaceAll("[^0-9]+", " ").trim().split(" ");
		if (numbers[0].isEmpty()) return null;
		int low = Integer.parseInt(numbers[0]);
		if (numbers.length > 1) return new int[] { low, Integer.parseInt(numbers[1]) };
		return age.contains("+") || age.contains(">") ? new int[] { low, 200 } : new int[] { low, low };
	}

	private static Map<String, String> code(String code) {
		return map("code", code);
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
		return map;
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void write(String name, byte[] data) throws IOException {
		File file = new File(dataDir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	private void save() throws IOException {
		write("state.json", gson.toJson(state).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * /img/<jid>[_200|_435].png (user picture), /groupimg/<room>_<hash>[_110|_200].png (group
	 * picture), /files/<name> (SendFile uploads). Sized variants are scaled to that width when the
	 * stored bytes are an image ImageIO reads, otherwise served as stored.
	 */
	private void serveFile(HttpExchange ex, String path) throws IOException {
		String stored = null;
		int width = 0;
		String name = path.substring(path.indexOf('/', 1) + 1);
		String stem = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
		for (String size : new String[] { "_110", "_200", "_435" }) {
			if (stem.endsWith(size) && !path.startsWith("/files/")) {
				width = Integer.parseInt(size.substring(1));
				stem = stem.substring(0, stem.length() - 4);
			}
		}
		synchronized (this) {
			if (path.startsWith("/img/")) {
				User user = byJid(stem);
				stored = user != null ? user.picture : null;
			} else if (path.startsWith("/groupimg/")) {
				for (Map.Entry<String, Group> group : state.groups.entrySet()) {
					if ((decode(group.getKey().split("@")[0]) + "_" + group.getValue().hash).equals(stem)) stored = group.getValue().picture;
				}
			} else if (!name.contains("/") && !name.startsWith(".")) {
				stored = "files/" + name;
			}
		}
		File file = stored == null ? null : new File(dataDir, stored);
		if (file == null || !file.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String type = Files.probeContentType(file.toPath());
		if (width > 0) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			if (image != null) {
				int height = Math.max(1, image.getHeight() * width / image.getWidth());
				BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = scaled.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(image, 0, 0, width, height, null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(scaled, "png", out);
				data = out.toByteArray();
				type = "image/png";
			}
		}
		send(ex, 200, type != null ? type : "application/octet-stream", data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The query value as the app writes it, not decoded: a room jid keeps the escapes of its name ("%20"). */
	private static String raw(HttpExchange ex, String name) {
		for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&"))
			if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
		return null;
	}

	/** Query string or form body: '&'-separated name=value, %XX and '+' decoded. */
	static Map<String, String> parseForm(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			map.put(decode(eq < 0 ? pair : pair.substring(0, eq)).trim(), eq < 0 ? "" : decode(pair.substring(eq + 1).replace('+', ' ')));
		}
		return map;
	}

	/** Lenient percent-decoding (UTF-8); a '%' not followed by two hex digits stays as it is. */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == '%' && i + 2 < bytes.length && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0) {
				out.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
				i += 2;
			} else {
				out.write(bytes[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** multipart/form-data parts by name (file parts and text parts alike, as bytes). */
	static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) return parts;
		String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0 || next < 0) break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				byte[] content = new byte[next - headersEnd - 4];
				System.arraycopy(body, headersEnd + 4, content, 0, content.length);
				parts.put(name.group(1), content);
			}
			pos = next + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
