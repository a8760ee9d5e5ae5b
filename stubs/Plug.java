/*
 * Stand-in for the real Wi-Fi smart plug (a device, not a library): answers the app's UDP frames on
 * port 35530 from its own in-memory state, in the frame layout of CommandBuilder / ReceviedDataParser:
 *   A1 | flag | MAC(6) | len(2, BE) | packNum(2) type company auth(2) cmd payload
 * Replies set flag bit1 (0x02, else the app ignores them) and bit2 (0x04) while locked, echo the
 * request's packet number and go back to the sender's address and port.
 * It also plays the device side of Wi-Fi provisioning (see stubs/java/com/mxchip/ftc_service/FTC_Service.java):
 * on the text datagram "FTC\nssid=..\nkey=..\nip=..\nport=..\n" it connects back over TCP, POSTs its
 * configuration JSON and logs the app's HTTP reply.
 *
 * Run: java stubs/Plug.java [--mac ACCF23A1B2C3] [--ip A.B.C.D] [--port 35530] [--interval 30]
 *        [--name Plug] [--version 1.0] [--watts 1000] [--energy 0] [--type DA] [--company FA] [--auth 0001]
 * One log line per frame handled goes to stdout. SIGTERM ends it.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Plug {

	static final HexFormat HEX = HexFormat.of().withUpperCase();

	// options
	static byte[] mac = HEX.parseHex("ACCF23A1B2C3");
	static String ip;
	static int port = 35530, interval = 30;
	static String name = "Plug", version = "1.0";
	static double watts = 1000;
	static byte type = (byte) 0xDA, company = (byte) 0xFA;
	static byte[] auth = {0x00, 0x01};

	// state
	static boolean on, locked;
	static String lockUser = "";
	static double energyWs;                 // energy counter in watt-seconds
	static long lastTick = System.currentTimeMillis();
	static final List<byte[]> timers = new ArrayList<>();          // 10-byte records: num flag hour min addr(3) state mode temp
	static final Map<String, byte[]> ac = new HashMap<>();         // addr -> mode temp wind swing switch
	// The IR signal the plug's receiver caught last: its own sends. A learning request (0x0E) reports it as
	// header (carrier kHz, 31 bytes 0) | length(2) | code bytes, once.
	static byte[] caught;
	static final Random rnd = new Random();
	static DatagramSocket sock;

	public static void main(String[] args) throws Exception {
		for (int i = 0; i + 1 < args.length; i += 2) {
			String v = args[i + 1];
			switch (args[i]) {
				case "--mac": mac = HEX.parseHex(v.replace(":", "")); break;
				case "--ip": ip = v; break;
				case "--port": port = Integer.parseInt(v); break;
				case "--interval": interval = Integer.parseInt(v); break;
				case "--name": name = v; break;
				case "--version": version = v; break;
				case "--watts": watts = Double.parseDouble(v); break;
				case "--energy": energyWs = Double.parseDouble(v) * 3600000; break;
				case "--type": type = (byte) Integer.parseInt(v, 16); break;
				case "--company": company = (byte) Integer.parseInt(v, 16); break;
				case "--auth": auth = HEX.parseHex(v); break;
				default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		if (mac.length != 6 || auth.length != 2) throw new IllegalArgumentException("--mac needs 6 bytes, --auth 2");
		if (ip == null) ip = ownIp();
		sock = new DatagramSocket(null);
		sock.setReuseAddress(true);
		sock.setBroadcast(true);
		sock.bind(new InetSocketAddress("0.0.0.0", port));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			log("plug stopped");
			sock.close();
		}));
		log("plug " + HEX.formatHex(mac) + " ip " + ip + " listening on udp 0.0.0.0:" + port);
		byte[] buf = new byte[2048];
		while (!sock.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				sock.receive(p);
				handle(Arrays.copyOf(p.getData(), p.getLength()), p);
			} catch (Exception e) {
				if (!sock.isClosed()) log("error: " + e);
			}
		}
	}

	static void handle(byte[] d, DatagramPacket from) throws Exception {
		String src = from.getAddress().getHostAddress() + ":" + from.getPort();
		if (d.length > 4 && new String(d, 0, 4, StandardCharsets.US_ASCII).equals("FTC\n")) {
			provision(new String(d, StandardCharsets.UTF_8), src);
			return;
		}
		// only app frames (bit1 clear) for this MAC or FF x6, with a whole body of at least 7 bytes
		if (d.length < 17 || d[0] != (byte) 0xA1 || (d[1] & 0x02) != 0) return;
		byte[] to = Arrays.copyOfRange(d, 2, 8);
		if (!Arrays.equals(to, mac) && !Arrays.equals(to, HEX.parseHex("FFFFFFFFFFFF"))) return;
		int len = ((d[8] & 0xFF) << 8) | (d[9] & 0xFF);
		if (len < 7 || 10 + len > d.length) return;
		byte[] pk = {d[10], d[11]};
		byte[] in = Arrays.copyOfRange(d, 16, 10 + len);   // cmd + payload
		byte cmd = in[0];
		tick();
		String what;
		byte[] out;
		switch (cmd) {
			case 0x23: {   // search -> own IP + 6 spare bytes
				out = cat(b(0x23), InetAddress.getByName(ip).getAddress(), new byte[6]);
				what = "search -> ip " + ip;
				break;
			}
			case 0x01: {   // relay: a toggle (the payload is the app's guess of the opposite state)
				on = !on;
				out = b(0x01, 0x00, 0x00, on ? 0xFF : 0x00, 0x00);
				what = "switch -> " + (on ? "on" : "off");
				break;
			}
			case 0x61: {   // heartbeat -> interval in seconds
				out = cat(b(0x61), u16(interval));
				what = "heartbeat -> interval " + interval + " s";
				break;
			}
			case 0x62: {   // info: x hwLen hw swLen sw nameLen name
				byte[] hw = "MX1.0".getBytes(StandardCharsets.UTF_8), sw = version.getBytes(StandardCharsets.UTF_8),
						nm = name.getBytes(StandardCharsets.UTF_8);
				out = cat(b(0x62, 0x00, hw.length), hw, b(sw.length), sw, b(nm.length), nm);
				what = "info -> version " + version + ", name " + name;
				break;
			}
			case 0x63: {   // alias: len name
				if (in.length > 1) name = new String(in, 2, Math.min(in[1] & 0xFF, in.length - 2), StandardCharsets.UTF_8);
				out = b(0x63, 0x00);
				what = "alias -> " + name;
				break;
			}
			case 0x24: {   // lock (flag bit2 set) or unlock: len username
				locked = (d[1] & 0x04) != 0;
				lockUser = in.length > 1 ? new String(in, 2, Math.min(in[1] & 0xFF, in.length - 2), StandardCharsets.UTF_8) : "";
				out = b(0x24, 0x00);
				what = (locked ? "lock by " : "unlock by ") + lockUser;
				break;
			}
			case 0x0B: {   // V(2 BCD) I(2 BCD, /100 A) P(4 BCD, iiiiffff kW) E(4 BCD, /100 kWh)
				int v = 218 + rnd.nextInt(5);
				double w = on ? watts * (0.98 + rnd.nextDouble() * 0.04) : 0;
				long i = Math.round(w / v * 100), pw = Math.round(w * 10), e = (long) (energyWs / 36000);
				out = cat(b(0x0B), bcd(v, 2), bcd(i, 2), bcd(pw, 4), bcd(e, 4));
				what = String.format("energy -> %d V, %.2f A, %.1f W, %.2f kWh", v, i / 100.0, w, e / 100.0);
				break;
			}
			case 0x0F: {   // add timer: num flag hour min addr(3) onoff mode temp irLen(2) ir..
				if (in.length < 11) return;
				byte[] rec = Arrays.copyOfRange(in, 1, 11);
				boolean known = timers.removeIf(t -> t[0] == rec[0] && Arrays.equals(t, 4, 7, rec, 4, 7));
				boolean ok = known || count(rec, 4) < 10;
				if (ok) timers.add(rec);
				out = b(0x0F, ok ? 0x00 : 0x01);
				what = "timer add " + HEX.formatHex(rec) + (ok ? "" : " refused (10 stored)");
				break;
			}
			case 0x10: {   // list timers of addr: 00 addr(3) -> N x 10 bytes
				if (in.length < 5) return;
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				o.write(0x10);
				int n = 0;
				for (byte[] t : timers) if (Arrays.equals(t, 4, 7, in, 2, 5)) { o.write(t); n++; }
				out = o.toByteArray();
				what = "timer list " + HEX.formatHex(in, 2, 5) + " -> " + n;
				break;
			}
			case 0x11: {   // delete: num addr(3); num 00 = all of addr (as the 0x10 query's 00 addr)
				if (in.length < 5) return;
				int before = timers.size();
				if (in[1] == 0) {
					timers.removeIf(t -> Arrays.equals(t, 4, 7, in, 2, 5));
					what = "timer delete all " + HEX.formatHex(in, 2, 5);
				} else {
					timers.removeIf(t -> t[0] == in[1] && Arrays.equals(t, 4, 7, in, 2, 5));
					what = "timer delete " + in[1] + " of " + HEX.formatHex(in, 2, 5);
				}
				out = b(0x11, 0x00);
				what += " (" + (before - timers.size()) + " removed)";
				break;
			}
			case 0x12: {   // enable/disable: num addr(3) FF/00 -> flag bit7
				if (in.length < 6) return;
				int n = 0;
				for (byte[] t : timers)
					if (t[0] == in[1] && Arrays.equals(t, 4, 7, in, 2, 5)) {
						t[1] = (byte) (in[5] != 0 ? t[1] | 0x80 : t[1] & 0x7F);
						n++;
					}
				out = b(0x12, n > 0 ? 0x00 : 0x01);
				what = "timer " + in[1] + " of " + HEX.formatHex(in, 2, 5) + (in[5] != 0 ? " on" : " off") + (n > 0 ? "" : " (unknown)");
				break;
			}
			case 0x13: {   // AC state of addr -> addr(3) mode temp wind swing switch
				if (in.length < 4) return;
				byte[] s = acState(HEX.formatHex(in, 1, 4));
				out = cat(Arrays.copyOfRange(in, 0, 4), s);
				what = "ac state " + HEX.formatHex(in, 1, 4) + " -> " + HEX.formatHex(s);
				break;
			}
			case 0x14: {   // AC state set: addr(3) mode temp wind swing switch; the same comes back
				if (in.length < 9) return;
				System.arraycopy(in, 4, acState(HEX.formatHex(in, 1, 4)), 0, 5);
				out = Arrays.copyOfRange(in, 0, 9);
				what = "ac set " + HEX.formatHex(in, 1, 4) + " = " + HEX.formatHex(in, 4, 9);
				break;
			}
			case 0x0D: {   // IR send: len(2) codes; short ack (the app's 0x0D parse needs >6 bytes to act)
				if (in.length < 3) return;
				caught = Arrays.copyOfRange(in, 3, Math.min(in.length, 3 + ((in[1] & 0xFF) << 8 | (in[2] & 0xFF))));
				out = b(0x0D, 0x00);
				what = "ir send " + HEX.formatHex(caught);
				break;
			}
			case 0x0E: {   // learn: type -> type len(2) signal, the one caught since the last learning request (or none)
				byte[] sig = caught == null ? new byte[0] : cat(b(38), new byte[31], u16(caught.length), caught);
				caught = null;
				out = cat(b(0x0E, in.length > 1 ? in[1] : 0), u16(sig.length), sig);
				what = "learn -> " + (sig.length == 0 ? "nothing caught" : HEX.formatHex(sig, 34, sig.length));
				break;
			}
			case 0x08: {   // RF: addr(3) type [dimmer]
				out = b(0x08, 0x00);
				what = "rf " + HEX.formatHex(in, 1, in.length);
				break;
			}
			case 0x65: {   // firmware url: len url
				out = b(0x65, 0x00);
				what = "firmware " + (in.length > 1 ? new String(in, 2, Math.min(in[1] & 0xFF, in.length - 2), StandardCharsets.UTF_8) : "");
				break;
			}
			default:
				log(src + " cmd 0x" + HEX.toHexDigits(cmd) + " not handled: " + HEX.formatHex(d, 0, 10 + len));
				return;
		}
		byte[] reply = frame(pk, out);
		sock.send(new DatagramPacket(reply, reply.length, from.getSocketAddress()));
		log(src + " 0x" + HEX.toHexDigits(cmd) + " " + what + " | " + HEX.formatHex(reply));
	}

	/** FTC text datagram: connect back to ip:port and POST the configuration JSON. */
	static void provision(String text, String src) {
		Map<String, String> m = new HashMap<>();
		for (String line : text.split("\n")) {
			int i = line.indexOf('=');
			if (i > 0) m.put(line.substring(0, i), line.substring(i + 1));
		}
		log(src + " provisioning: ssid " + m.get("ssid") + ", key " + m.get("key") + ", phone " + m.get("ip") + ":" + m.get("port"));
		new Thread(() -> {
			String json = "{\"N\":\"" + esc(name) + "\",\"C\":[{\"N\":\"Device\",\"C\":[{\"N\":\"Network\",\"C\":["
					+ "{\"N\":\"IP address\",\"C\":\"" + ip + "\"},{\"N\":\"MAC address\",\"C\":\"" + HEX.formatHex(mac) + "\"}]}]},"
					+ "{\"N\":\"WLAN\",\"C\":[{\"N\":\"SSID\",\"C\":\"" + esc(m.getOrDefault("ssid", "")) + "\"}]}]}";
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(m.get("ip"), Integer.parseInt(m.get("port"))), 4000);
				s.setSoTimeout(10000);
				OutputStream o = s.getOutputStream();
				o.write(("POST / HTTP/1.1\r\nHost: " + m.get("ip") + "\r\nContent-Type: application/json\r\nContent-Length: "
						+ body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				o.write(body);
				o.flush();
				InputStream in = s.getInputStream();
				String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				log("provisioning: posted " + json + " | app answered: " + answer.split("\r\n", 2)[0]);
			} catch (Exception e) {
				log("provisioning failed: " + e);
			}
		}).start();
	}

	/** Energy counter grows with the power drawn while on. */
	static void tick() {
		long now = System.currentTimeMillis();
		if (on) energyWs += watts * (now - lastTick) / 1000.0;
		lastTick = now;
	}

	static byte[] acState(String addr) {
		return ac.computeIfAbsent(addr, k -> b(1, 10, 0, 0, 1));   // cooling, 26 C, auto wind, no swing, off
	}

	static int count(byte[] a, int from) {
		int n = 0;
		for (byte[] t : timers) if (Arrays.equals(t, 4, 7, a, from, from + 3)) n++;
		return n;
	}

	static byte[] frame(byte[] pk, byte[] payload) {
		byte[] body = cat(pk, b(type & 0xFF, company & 0xFF), auth, payload);
		return cat(b(0xA1, locked ? 0x06 : 0x02), mac, u16(body.length), body);
	}

	static byte[] bcd(long v, int bytes) {
		return HEX.parseHex(String.format("%0" + bytes * 2 + "d", v % (long) Math.pow(10, bytes * 2)));
	}

	static byte[] u16(int v) {
		return b(v >> 8 & 0xFF, v & 0xFF);
	}

	static byte[] b(int... v) {
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
		return r;
	}

	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts) o.writeBytes(p);
		return o.toByteArray();
	}

	static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	static String ownIp() throws Exception {
		for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress a : Collections.list(n.getInetAddresses()))
				if (a instanceof Inet4Address && !a.isLoopbackAddress()) return a.getHostAddress();
		return "127.0.0.1";
	}

	static synchronized void log(String s) {
		System.out.println(LocalTime.now().truncatedTo(ChronoUnit.MILLIS) + " " + s);
	}
}
