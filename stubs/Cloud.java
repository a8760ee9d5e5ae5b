/*
 * Stand-in for the app's cloud: the vendor's HTTP API behind the .example host names (accounts, SMS codes, devices
 * and infrared devices sync, sharing, energy history, feedback, infrared code files, the app version file, APK and
 * firmware downloads, uploaded images) and the TLS relay on port 35593 that the app joins to reach plugs that are
 * not on its LAN. JDK only, everything in memory, filled from the calls it gets.
 *
 * Run from the project root: java stubs/Cloud.java   (stubs/hosts sends the .example names to 127.0.0.1)
 *   HTTP 127.0.0.1:80, HTTPS :443 and the relay :35593 (address: -Dcloud.host) use stubs/cloud.p12 (stubs/make-certs.sh makes it).
 *   -Dcloud.http / -Dcloud.https / -Dcloud.relay change the ports, -Dcloud.dir the folder of cloud.p12 and
 *   ir-codes.txt, -Drelay.interval the heartbeat interval in seconds (30). SIGTERM stops it.
 * Answers follow the app's convention: HTTP 200 and JSON with "success" true/false and "msg". Plain HTTP refuses (403)
 * any call with a password parameter: credentials go over HTTPS.
 * Test hooks: GET /stub/sms?username= (the last SMS code sent to that number), /stub/online?mac=&on=1|0[&ip=] (the
 * relay's online state of a plug, and where the plug is reached; subscribers get an 0x85 push), /stub/reply?id=&reply=
 * (answer a feedback), /stub/reading?macAddress=&kwh=[&time=ms] (a plug's meter report), /stub/down?on=1|0 (the
 * HTTP API out of service: 503, and the relay's heartbeats unanswered; on=2 as 1, but the API's connections close
 * unanswered after 300 ms, as when the network fails), /stub/firmware?version=&upgradeVersion= (the firmware versions
 * the device details report).
 * The relay answers the join, heartbeats, subscriptions and online queries itself; other commands for an online plug
 * with an address go to it over UDP (port 35530), and its replies come back to the app that asked last, with the
 * plug's lock bit (flag bit 2) moved to the relay's bit 5.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.*;

public class Cloud {
	static final String PASS = "KEYSTORE_PASSWORD", DIR = System.getProperty("cloud.dir", "stubs");
	static final int INTERVAL = Integer.getInteger("relay.interval", 30);
	// What the cloud offers for download: the app release above the manifest's versionCode 1, and the firmware.
	static final String APP_CODE = "2", APP_NAME = "1.1", FW = "1.0", FW_NEW = "1.1";
	static final List<String> DEV = List.of("macAddress", "companyCode", "deviceType", "authCode", "deviceName",
			"imageName", "label", "type", "lastOperation");
	static final List<String> IR = List.of("macAddress", "addressCode", "deviceId", "brand", "series", "fid",
			"deviceName", "type", "imageName", "orderNumber", "lastOperation");
	static final Set<String> NUM = Set.of("type", "lastOperation", "deviceId", "orderNumber");

	// The store: user -> fields; user -> key -> row; lists of shares and feedback; files; energy baselines by MAC.
	static final Map<String, Map<String, Object>> users = new HashMap<>(), baselines = new HashMap<>();
	static final Map<String, Map<String, Map<String, Object>>> devices = new HashMap<>(), irs = new HashMap<>();
	static final List<Map<String, Object>> shares = new ArrayList<>(), feedback = new ArrayList<>();
	static final Map<String, String> sms = new HashMap<>(), codes = new HashMap<>();
	static final Map<String, byte[]> images = new HashMap<>();
	static final Map<String, Map<String, String>> learned = new HashMap<>();
	static final Set<String> online = ConcurrentHashMap.newKeySet();
	static final List<Relay> relays = new CopyOnWriteArrayList<>();
	static final Map<String, InetAddress> plugs = new ConcurrentHashMap<>();
	static final Map<String, Relay> asked = new ConcurrentHashMap<>();
	static DatagramSocket udp;
	static int nextId = 1;
	static boolean down;  // /stub/down?on=1: the API answers 503 Service Unavailable, the relay no heartbeat, until on=0
	static boolean cut;   // /stub/down?on=2: as on=1, but the API closes its connections unanswered after 300 ms
	static String fw = FW, fwNew = FW_NEW;  // /stub/firmware: the versions the device details report

	public static void main(String[] args) throws Exception {
		for (String l : Files.readAllLines(Paths.get(DIR, "ir-codes.txt")))
			if (!l.startsWith("#") && !l.isBlank()) codes.put(l.split(" ")[0], l.substring(l.indexOf(' ') + 1));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(DIR, "cloud.p12"))) { ks.load(in, PASS.toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, PASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress lo = InetAddress.getByName(System.getProperty("cloud.host", "127.0.0.1"));
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("cloud.http", 80)), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("cloud.https", 443)), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : List.of(http, https)) {
			s.createContext("/", Cloud::serve);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		ServerSocket relay = ssl.getServerSocketFactory().createServerSocket(Integer.getInteger("cloud.relay", 35593), 50, lo);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			http.stop(0);
			https.stop(0);
			try { relay.close(); } catch (IOException e) { }
			log("stopped");
		}));
		udp = new DatagramSocket();
		Thread plugReplies = new Thread(Cloud::plugReplies);
		plugReplies.setDaemon(true);
		plugReplies.start();
		log("listening: http " + http.getAddress() + ", https " + https.getAddress() + ", relay " + relay.getLocalSocketAddress());
		try {
			while (true) new Relay(relay.accept()).start();
		} catch (SocketException e) {
			// closed by the shutdown hook
		}
	}

	static synchronized void log(String s) {
		System.out.println(LocalTime.now().withNano(0) + " " + s);
		System.out.flush();
	}

	// ---------------------------------------------------------------- HTTP

	static void serve(HttpExchange x) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		form(x.getRequestURI().getRawQuery(), p);
		byte[] body = x.getRequestBody().readAllBytes();
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
		else form(new String(body, UTF_8), p);
		String path = x.getRequestURI().getPath();
		// Credentials only over HTTPS: the plain listener refuses (403) any call that carries a password.
		boolean clear = !(x instanceof HttpsExchange) && p.keySet().stream().anyMatch(k -> k.toLowerCase().contains("password"));
		Object r = null;
		if (!clear) try {
			synchronized (Cloud.class) { r = route(path, p, files, x.getRemoteAddress().getAddress().getHostAddress()); }
		} catch (RuntimeException e) {
			r = fail("参数错误: " + e);
		}
		byte[] out = r == null ? new byte[0] : r instanceof byte[] ? (byte[]) r : json(r).getBytes(UTF_8);
		int status = clear ? 403 : r == null ? down ? 503 : 404 : 200;
		p.remove("accessKey");
		p.replaceAll((k, v) -> k.contains("password") ? "*" : v);
		String said = r instanceof Map ? json(r) : out.length + " bytes";
		log(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + path + " " + p
				+ (files.isEmpty() ? "" : " files " + files.keySet()) + " -> " + status + " " + (said.length() > 160 ? said.substring(0, 160) + "…" : said));
		if (cut && !path.startsWith("/stub/")) {
			try { Thread.sleep(300); } catch (InterruptedException e) { }
			x.close();
			return;
		}
		x.getResponseHeaders().set("Content-Type", r instanceof Map ? "application/json; charset=UTF-8" : "application/octet-stream");
		x.sendResponseHeaders(status, out.length == 0 || x.getRequestMethod().equals("HEAD") ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static Object route(String path, Map<String, String> p, Map<String, byte[]> files, String ip) {
		String u = p.getOrDefault("username", ""), mac = p.getOrDefault("macAddress", "").toUpperCase();
		Map<String, Object> user = users.get(u);
		if (down && !path.startsWith("/stub/")) return null;
		switch (path) {
		case "/stub/sms":
			String c = sms.get(u);
			return c == null ? fail("没有验证码") : ok("username", u, "smsCode", c, "sms", "验证码：" + c + "，五分钟有效");
		case "/stub/online":
			String m = p.getOrDefault("mac", "").toUpperCase();
			boolean on = "1".equals(p.get("on")) || "true".equals(p.get("on"));
			if (on) online.add(m); else online.remove(m);
			try {
				if (p.containsKey("ip")) plugs.put(m, InetAddress.getByName(p.get("ip")));
			} catch (UnknownHostException e) {
				return fail("bad ip");
			}
			for (Relay r : relays) r.pushOnline(m);
			return ok("mac", m, "online", on);
		case "/stub/down":
			cut = "2".equals(p.get("on"));
			down = cut || "1".equals(p.get("on"));
			return ok("down", down);
		case "/stub/reply":
			for (Map<String, Object> f : feedback)
				if (f.get("id").equals(p.get("id"))) {
					f.put("reply", p.getOrDefault("reply", ""));
					f.put("replyTime", System.currentTimeMillis());
					return ok();
				}
			return fail("反馈不存在");
		case "/stub/firmware":
			fw = p.get("version");
			fwNew = p.get("upgradeVersion");
			return ok();
		case "/stub/reading":
			readings.computeIfAbsent(mac, k -> new TreeMap<>()).put(Long.parseLong(p.getOrDefault("time",
					String.valueOf(System.currentTimeMillis()))), Double.parseDouble(p.get("kwh")));
			return ok();
		case "/files/app-version.json":
			return ok("versionCode", APP_CODE, "versionName", APP_NAME);
		case "/api/account/password/get/smscode":
			return user == null ? fail("用户名不存在") : sendSms(u);
		case "/api/account/password/validate/smscode":
			return user != null && codeOk(u, p) ? ok() : fail("验证码错误");
		case "/api/account/password/submit/newpassword":
			if (user == null || !codeOk(u, p)) return fail("验证码错误");
			user.put("password", p.get("newpassword"));
			sms.remove(u);
			return ok();
		case "/api/account/signup":
			if (user != null) return fail("用户名已存在");
			if (u.isEmpty() || !codeOk(u, p)) return fail("验证码错误");
			users.put(u, new HashMap<>(Map.of("password", p.getOrDefault("password", ""), "nickname", u, "sex", 0, "imageName", "")));
			sms.remove(u);
			return ok();
		case "/api/account/login":
			if (user == null) return fail("用户名不存在");
			if (!passOk(user, p.get("password"))) return fail("密码输入错误");
			user.put("token", p.getOrDefault("token", ""));
			return ok("sex", user.get("sex"), "nickname", user.get("nickname"), "imageName", user.get("imageName"));
		}
		// The sign-up code (the app's ForgetGetVerificationCodeTask): any other ".../get/smscode" path.
		if (path.endsWith("/get/smscode")) return user != null ? fail("用户名已存在") : u.isEmpty() ? fail("手机号为空") : sendSms(u);
		if (path.startsWith("/UploadedFile/")) return images.get(path.substring(14));
		if (path.startsWith("/ir/code_") && path.endsWith(".txt")) {
			String code = codes.get(path.substring(9, path.length() - 4));
			return code == null ? null : codeFile(code);
		}
		if (path.startsWith("/files/sanxing-") && path.endsWith(".apk")) return ("stand-in APK " + path).getBytes(UTF_8);
		if (path.equals("/files/firmware-" + FW_NEW + ".bin")) return ("stand-in firmware " + FW_NEW).getBytes(UTF_8);
		if (!path.startsWith("/api/") && !path.startsWith("/image/")) return null;
		if (user == null || !passOk(user, p.get("password"))) {
			// The change call sends old_password instead of password.
			if (!path.equals("/api/account/password/change") || user == null) return fail("用户名或密码错误");
		}
		Map<String, Map<String, Object>> myDevs = devices.computeIfAbsent(u, k -> new LinkedHashMap<>());
		Map<String, Map<String, Object>> myIrs = irs.computeIfAbsent(u, k -> new LinkedHashMap<>());
		long now = System.currentTimeMillis();
		switch (path) {
		case "/api/account/password/change":
			if (!passOk(user, p.get("old_password"))) return fail("原密码错误");
			user.put("password", p.getOrDefault("new_password", ""));
			return ok();
		case "/api/account/set":
			user.put("nickname", p.getOrDefault("nickname", ""));
			user.put("sex", Integer.parseInt(p.getOrDefault("sex", "0")));
			user.put("imageName", p.getOrDefault("imageName", ""));
			return ok();
		case "/image/upload":
			if (!files.containsKey("file") || p.getOrDefault("imageName", "").isEmpty()) return fail("没有文件");
			images.put(p.get("imageName"), files.get("file"));
			return ok();
		case "/api/device/edit": {
			Map<String, Object> d = myDevs.computeIfAbsent(mac, k -> new LinkedHashMap<>(Map.of("added", now)));
			put(d, DEV, p);
			d.put("macAddress", mac);
			d.put("ip", ip);
			return ok();
		}
		case "/api/device/delete":
			if (myDevs.remove(mac) != null) {
				myIrs.values().removeIf(r -> mac.equals(r.get("macAddress")));
				shares.removeIf(s -> u.equals(s.get("fromUser")) && mac.equals(s.get("macAddress")));
			} else shares.removeIf(s -> u.equals(s.get("toUser")) && mac.equals(s.get("macAddress")));
			return ok();
		case "/api/device/list": {
			Map<String, Map<String, Object>> all = new LinkedHashMap<>(myDevs);
			for (Map<String, Object> d : sharedRows(u, devices))
				if (!all.containsKey(d.get("macAddress"))) {
					Map<String, Object> copy = new LinkedHashMap<>(d);
					copy.put("type", 1L);
					all.put((String) d.get("macAddress"), copy);
				}
			return ok("list", new ArrayList<>(all.values()));
		}
		case "/api/infrared/edit":
			put(myIrs.computeIfAbsent(mac + "/" + p.get("addressCode"), k -> new LinkedHashMap<>()), IR, p).put("macAddress", mac);
			return ok();
		case "/api/infrared/delete":
			myIrs.remove(mac + "/" + p.get("addressCode"));
			return ok();
		case "/api/infrared/list": {
			List<Map<String, Object>> list = new ArrayList<>(myIrs.values());
			for (Map<String, Object> r : sharedRows(u, irs))
				if (!myIrs.containsKey(r.get("macAddress") + "/" + r.get("addressCode"))) list.add(r);
			return ok("list", list);
		}
		case "/api/infrared/learn/upload":
		case "/api/infrared/learn/edit":
			learned.put(u + "/" + mac + "/" + p.get("addressCode") + "/" + p.get("buttonNum"), new HashMap<>(p));
			return ok();
		case "/api/infrared/download": {
			String fid = p.getOrDefault("mLabel", "").trim().replaceFirst("^0+(?=.)", "");
			return codes.containsKey(fid) ? ok("url", "http://appserver.example/ir/code_" + fid + ".txt")
					: ok("success", false, "msg", "没有该型号的红外码", "url", "");
		}
		case "/api/deviceDetail/list": {
			if (!mac.matches("[0-9A-F]{12}")) return fail("设备不存在");
			Map<String, Object> d = null;
			int holders = 0;
			for (Map<String, Map<String, Object>> devs : devices.values())
				if (devs.containsKey(mac)) {
					holders++;
					if (d == null || (Long) devs.get(mac).get("type") == 0) d = devs.get(mac);
				}
			for (Map<String, Object> s : shares)
				if (Boolean.TRUE.equals(s.get("agree")) && !devices.getOrDefault(s.get("toUser"), Map.of()).containsKey(mac)
						&& (mac.equals(s.get("macAddress")) || (Integer) s.get("shareType") == 1
							&& devices.getOrDefault(s.get("fromUser"), Map.of()).containsKey(mac))) holders++;
			long mins = d == null ? 0 : (now - (Long) d.get("added")) / 60000;
			return ok("totalOnlineTime", mins / 60 + "小时" + mins % 60 + "分钟", "connectCount", String.valueOf(holders),
					"version", fw, "upgradeVersion", fwNew, "upgradeUrl", "http://updates.example/files/firmware-" + FW_NEW + ".bin",
					"ipAddress", d == null ? "" : d.get("ip"));
		}
		case "/api/shareHistory/request": {
			String to = p.getOrDefault("toUsername", "");
			int type = Integer.parseInt(p.getOrDefault("shareType", "0"));
			if (!users.containsKey(to)) return fail("用户不存在");
			if (to.equals(u)) return fail("不能分享给自己");
			if (type == 0 && !myDevs.containsKey(mac)) return fail("设备不存在");
			String what = type == 0 ? "设备：" + myDevs.get(mac).get("deviceName") : "账号：" + u;
			shares.add(new LinkedHashMap<>(Map.of("shareId", String.valueOf(nextId++), "shareType", type,
					"content", u + "向您分享了" + what, "time", now, "agreeFlag", 0, "agree", false,
					"fromUser", u, "toUser", to, "macAddress", type == 0 ? mac : "")));
			return ok();
		}
		case "/api/shareHistory/response":
			for (Map<String, Object> s : shares)
				if (s.get("shareId").equals(p.get("shareId")) && u.equals(s.get("toUser"))) {
					s.put("agreeFlag", 1);
					s.put("agree", "true".equals(p.get("isAgree")));
					return ok();
				}
			return fail("分享不存在");
		case "/api/shareHistory/list": {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> s : shares) if (u.equals(s.get("toUser"))) list.add(s);
			return ok("list", list);
		}
		case "/api/shareHistory/get": {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> s : shares)
				if (u.equals(s.get("fromUser")) && (mac.equals(s.get("macAddress")) || (Integer) s.get("shareType") == 1)) list.add(s);
			return ok("list", list);
		}
		case "/api/shareHistory/delete":
			return shares.removeIf(s -> s.get("shareId").equals(p.get("shareId"))
					&& (u.equals(s.get("fromUser")) || u.equals(s.get("toUser")))) ? ok() : fail("分享不存在");
		case "/api/feedback/add":
			if (p.getOrDefault("content", "").isBlank()) return fail("内容为空");
			feedback.add(new LinkedHashMap<>(Map.of("id", String.valueOf(nextId++), "content", p.get("content"),
					"reply", "", "feedbackTime", now, "replyTime", 0L, "user", u)));
			return ok();
		case "/api/feedback/list": {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> f : feedback) if (u.equals(f.get("user"))) list.add(f);
			return ok("list", list);
		}
		case "/api/feedback/delete":
			return feedback.removeIf(f -> f.get("id").equals(p.get("id")) && u.equals(f.get("user"))) ? ok() : fail("反馈不存在");
		}
		return energy(path, p, mac, now);
	}

	/** Rows of other users that u sees through accepted shares (one device, or all devices of an account). */
	static List<Map<String, Object>> sharedRows(String u, Map<String, Map<String, Map<String, Object>>> table) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : shares)
			if (u.equals(s.get("toUser")) && Boolean.TRUE.equals(s.get("agree")))
				for (Map<String, Object> r : table.getOrDefault(s.get("fromUser"), Map.of()).values())
					if ((Integer) s.get("shareType") == 1 || r.get("macAddress").equals(s.get("macAddress"))) out.add(r);
		return out;
	}

	// ---------------------------------------------------------------- energy
	// Per plug, the meter readings (time -> cumulative kWh) the plug reported (/stub/reading stands for the upload a
	// plug makes; the plug stand-in sits in its own network namespace). The use of an hour, day or month is what the
	// meter rose by in the readings that fall in it, each against the reading before it. A clear keeps the reading
	// the app sends as the plug's new baseline.

	static final Map<String, TreeMap<Long, Double>> readings = new HashMap<>();

	static Object energy(String path, Map<String, String> p, String mac, long now) {
		ZoneId zone;
		try { zone = ZoneId.of(p.getOrDefault("timeZone", "").replace(' ', '+')); } catch (DateTimeException e) { zone = ZoneId.systemDefault(); }
		LocalDateTime t = LocalDateTime.now(zone);
		LocalDate today = t.toLocalDate();
		List<Map<String, Object>> data = new ArrayList<>();
		switch (path) {
		case "/api/device/energy/aggregate": {
			Map<String, Object> b = baselines.get(mac);
			if (b != null) return ok("setTime", b.get("setTime"), "totalEnergy", b.get("totalEnergy"));
			for (Map<String, Map<String, Object>> devs : devices.values())
				if (devs.containsKey(mac)) return ok("setTime", devs.get(mac).get("added"), "totalEnergy", 0.0);
			return new LinkedHashMap<>();  // {}: the cloud has no record of this plug
		}
		case "/api/device/energy/clear":  // the app's EnergyClearTask: the new baseline is the meter reading it sends
			double e = Double.parseDouble(p.getOrDefault("totalEnergy", p.getOrDefault("energy", "0")));
			baselines.put(mac, new LinkedHashMap<>(Map.of("setTime", now, "totalEnergy", e)));
			return ok("setTime", now, "totalEnergy", e);
		case "/api/device/energy/theMonth": {
			String[] ym = p.get("ym").split("-");
			YearMonth m = YearMonth.of(Integer.parseInt(ym[0].trim()), Integer.parseInt(ym[1].trim()));
			use(mac, zone, d -> d.toLocalDate().atStartOfDay()).forEach((d, v) -> {
				if (YearMonth.from(d).equals(m)) data.add(Map.of(String.valueOf(d.getDayOfMonth()), kwh(v)));
			});
			break;
		}
		case "/api/device/energy/day": {  // today first, then the days before
			Map<LocalDateTime, Double> days = use(mac, zone, d -> d.toLocalDate().atStartOfDay());
			for (int i = 0; i < Integer.parseInt(p.getOrDefault("days", "1")); i++)
				data.add(Map.of(String.valueOf(today.minusDays(i).getDayOfMonth()), kwh(days.getOrDefault(today.minusDays(i).atStartOfDay(), 0.0))));
			break;
		}
		case "/api/device/watt":
			use(mac, zone, d -> d.truncatedTo(java.time.temporal.ChronoUnit.HOURS)).forEach((h, v) -> {
				if (h.toLocalDate().equals(today)) data.add(Map.of(String.valueOf(h.getHour()), kwh(v)));
			});
			break;
		case "/api/device/energy/month":
			use(mac, zone, d -> d.toLocalDate().withDayOfMonth(1).atStartOfDay()).forEach((m, v) -> {
				if (m.getYear() == today.getYear()) data.add(Map.of(String.valueOf(m.getMonthValue()), kwh(v)));
			});
			break;
		default:
			return null;
		}
		return ok("data", data);
	}

	/** The meter's rise per period (the period a reading falls in, by bucket), in time order. */
	static Map<LocalDateTime, Double> use(String mac, ZoneId zone, java.util.function.UnaryOperator<LocalDateTime> bucket) {
		Map<LocalDateTime, Double> out = new TreeMap<>();
		Double before = null;
		for (Map.Entry<Long, Double> r : readings.getOrDefault(mac, new TreeMap<>()).entrySet()) {
			if (before != null)
				out.merge(bucket.apply(LocalDateTime.ofInstant(Instant.ofEpochMilli(r.getKey()), zone)), Math.max(0, r.getValue() - before), Double::sum);
			before = r.getValue();
		}
		return out;
	}

	static String kwh(double v) {
		return String.format(Locale.ROOT, "%.3f", v);
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> sendSms(String u) {
		String c = String.format("%06d", new Random().nextInt(1000000));
		sms.put(u, c);
		log("SMS to " + u + ": 验证码：" + c + "，五分钟有效");
		return ok();
	}

	static boolean codeOk(String u, Map<String, String> p) {
		return sms.containsKey(u) && sms.get(u).equals(p.get("smsCode"));
	}

	/** Passwords travel as MD5 hex, as the app stores them. */
	static boolean passOk(Map<String, Object> user, String given) {
		if (given == null) return false;
		String stored = (String) user.get("password");
		if (given.equalsIgnoreCase(stored)) return true;
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(given.getBytes(UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString().equalsIgnoreCase(stored);
		} catch (Exception e) {
			return false;
		}
	}

	static Map<String, Object> put(Map<String, Object> row, List<String> keys, Map<String, String> p) {
		for (String k : keys) {
			String v = p.get(k);
			Object old = row.getOrDefault(k, NUM.contains(k) ? (Object) 0L : "");
			row.put(k, v == null ? old : NUM.contains(k) ? (Object) (v.matches("-?\\d+") ? Long.parseLong(v) : 0L) : v);
		}
		return row;
	}

	/** A code file: one line per remote state (whole frame or the given slots), the 1-based line number as InfraredFormatsUtil.getIndexData counts. */
	static byte[] codeFile(String spec) {
		String[] f = spec.split(" "), t = f[1].split(",");
		int n = Integer.parseInt(f[0]);
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < n; k++) {
			int[] st = n == 15000 ? new int[] { k / 7500, k / 1500 % 5, k / 100 % 15, k / 25 % 4, k / 5 % 5, k % 5 }
					: new int[] { k / 1500, k / 300 % 5, k / 20 % 15, k / 5 % 4, k % 5, 0 };
			for (int i = 0; i < 6; i++) t[5 + i] = String.format("%02X", st[i]);
			String[] slots = f.length > 2 ? f[2].split("-") : new String[] { "0", "" + t.length };   // from-count
			int from = Integer.parseInt(slots[0]);
			sb.append(String.join(",", Arrays.copyOfRange(t, from, from + Integer.parseInt(slots[1])))).append('\n');
		}
		return sb.toString().getBytes(UTF_8);
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", true);
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> fail(String msg) {
		return ok("success", false, "msg", msg);
	}

	static String json(Object o) {
		if (o instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			((Map<?, ?>) o).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
			return j.toString();
		}
		if (o instanceof List) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object v : (List<?>) o) j.add(json(v));
			return j.toString();
		}
		if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	/** multipart/form-data: text parts into p, file parts (those with a filename) into files. */
	static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		String all = new String(body, ISO_8859_1), sep = "--" + boundary;
		for (int at = all.indexOf(sep); at >= 0; ) {
			int next = all.indexOf("\r\n" + sep, at + sep.length()), head = all.indexOf("\r\n\r\n", at);
			if (next < 0 || head < 0 || head > next) break;
			String h = all.substring(at, head);
			String name = h.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			byte[] v = Arrays.copyOfRange(body, head + 4, next);
			if (h.contains("filename=")) files.put(name, v); else p.put(name, new String(v, UTF_8));
			at = next + 2;
		}
	}

	// ---------------------------------------------------------------- relay (TLS, frames of notes C §5)

	static class Relay extends Thread {
		final Socket s;
		OutputStream out;
		String user;
		final Map<String, byte[]> subs = new ConcurrentHashMap<>();  // MAC + "/" + event -> the subscribing body
		int pk;

		Relay(Socket s) {
			this.s = s;
			setDaemon(true);
		}

		public void run() {
			String who = s.getRemoteSocketAddress().toString();
			log("relay " + who + " connected");
			try (Socket c = s) {
				DataInputStream in = new DataInputStream(c.getInputStream());
				out = c.getOutputStream();
				while (true) {
					byte[] h = new byte[10], b;
					in.readFully(h);
					int n = (h[8] & 255) << 8 | h[9] & 255;
					if (n > 1024) {  // the app's TCP RF frames carry a one-byte length
						n = h[8] & 255;
						b = new byte[n];
						b[0] = h[9];
						in.readFully(b, 1, n - 1);
					} else in.readFully(b = new byte[n]);
					if (b.length >= 7 && !frame(h, b)) break;
				}
			} catch (IOException e) {
				// the app closed the connection
			} finally {
				relays.remove(this);
				log("relay " + who + " closed");
			}
		}

		/** Handles one frame; false ends the connection. */
		boolean frame(byte[] h, byte[] b) throws IOException {
			byte[] mac = Arrays.copyOfRange(h, 2, 8);
			int cmd = b[6] & 255;
			String m = hex(mac), note = "";
			if (user == null) {
				if (cmd != 0x82) return true;
				int i = 7;
				i += 1 + (b[i] & 255);
				String name = new String(b, i + 1, b[i] & 255, UTF_8);
				i += 1 + (b[i] & 255);
				String pass = new String(b, i + 1, b[i] & 255, UTF_8);
				boolean ok;
				synchronized (Cloud.class) { ok = users.containsKey(name) && passOk(users.get(name), pass); }
				send(mac, b, 0x82, ok ? 0 : 1);
				log("relay join " + name + " -> " + (ok ? "00 joined" : "01 refused"));
				if (!ok) return false;
				user = name;
				relays.add(this);
				return true;
			}
			switch (cmd) {
			case 0x61:
				if (!down) send(mac, b, 0x61, INTERVAL >> 8, INTERVAL & 255);
				note = "-> 61 interval " + INTERVAL;
				break;
			case 0x83:
				if (b.length >= 9) {
					String key = m + "/" + Integer.toHexString(b[8] & 255);
					if (b[7] == 1) subs.put(key, b); else subs.remove(key);
					note = (b[7] == 1 ? "subscribed " : "unsubscribed ") + key;
					if (b[7] == 1 && (b[8] & 255) == 0x85) pushOnline(m);
				}
				break;
			case 0x84:
				send(mac, b, 0x84, online.contains(m) ? 1 : 0);
				note = "-> 84 " + (online.contains(m) ? "01 online" : "00 offline");
				break;
			default:
				InetAddress at = plugs.get(m);
				if (at == null || !online.contains(m)) {
					note = "(not relayed: the plug is not online here)";
					break;
				}
				byte[] f = new byte[10 + b.length];
				System.arraycopy(h, 0, f, 0, 10);
				f[8] = (byte) (b.length >> 8);
				f[9] = (byte) b.length;
				System.arraycopy(b, 0, f, 10, b.length);
				asked.put(m, this);
				udp.send(new DatagramPacket(f, f.length, at, 35530));
				note = "-> plug " + at.getHostAddress();
			}
			log("relay " + user + " " + String.format("%02X", cmd) + " " + m + " " + note);
			return true;
		}

		synchronized void forward(byte[] f) throws IOException {
			out.write(f);
			out.flush();
		}

		void pushOnline(String m) {
			byte[] b = subs.get(m + "/85");
			if (b == null) return;
			try {
				send(parseHex(m), b, 0x85, 0, online.contains(m) ? 1 : 0);
			} catch (IOException e) {
				log("relay push failed: " + e);
			}
		}

		/** A1 | flag | MAC | len(2) | pk(2) type company auth(2) (as in the request) | cmd payload */
		synchronized void send(byte[] mac, byte[] req, int... payload) throws IOException {
			ByteArrayOutputStream f = new ByteArrayOutputStream();
			int n = 6 + payload.length;
			f.write(new byte[] { (byte) 0xA1, 0 });
			f.write(mac);
			f.write(new byte[] { (byte) (n >> 8), (byte) n, (byte) (pk >> 8), (byte) pk++ });
			f.write(req, 2, 4);
			for (int v : payload) f.write(v);
			out.write(f.toByteArray());
			out.flush();
		}
	}

	/** Replies of plugs (flag bit 1 set) go back to the app that last asked for that MAC. */
	static void plugReplies() {
		byte[] buf = new byte[2048];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
				byte[] f = Arrays.copyOf(p.getData(), p.getLength());
				if (f.length < 17 || f[0] != (byte) 0xA1 || (f[1] & 0x02) == 0) continue;
				String m = hex(Arrays.copyOfRange(f, 2, 8));
				Relay r = asked.get(m);
				if (r == null || !relays.contains(r)) continue;
				f[1] = (byte) ((f[1] & 0x04) != 0 ? 0x22 : 0x02);
				r.forward(f);
				log("relay " + r.user + " " + String.format("%02X", f[16]) + " " + m + " <- plug");
			} catch (IOException e) {
				log("relay plug reply failed: " + e);
			}
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x));
		return sb.toString();
	}

	static byte[] parseHex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
