/*
 * Stand-in for the MXCHIP Wi-Fi provisioning library's FTC_Service: only the members this app calls.
 *
 * transmitSettings(ssid, key, phoneIp, listener):
 * 1. opens a TCP server on a free local port P (all interfaces);
 * 2. sends ONE UDP datagram to <a.b.c.255>:35530, where a.b.c.d is the phone IP (phoneIp is the
 *    Android int form, first octet in the lowest byte; the subnet is taken as /24), or to the address
 *    in the setting "ftc.address" (system property) when it is set. The datagram is
 *    UTF-8 text, lines ending in "\n", exactly:
 *        FTC
 *        ssid=<SSID>
 *        key=<key>
 *        ip=<phone IPv4, dotted>
 *        port=<P>
 *    (first byte 'F', so the app's own 0xA1 frame parser ignores it);
 * 3. the plug connects to ip:port and sends an HTTP request with a JSON body and a Content-Length
 *    header, e.g. "POST / HTTP/1.1\r\nContent-Type: application/json\r\nContent-Length: N\r\n\r\n<json>".
 *    The app needs {"N":"<name>","C":[{"N":..,"C":[{"N":..,"C":[{"N":"IP address","C":"10.77.0.2"},
 *    {"N":"MAC address","C":"..."}]}]}]} (each level's text must contain "IP address");
 * 4. the body is handed to listener.onFTCfinished(socket, json) on the server thread; the socket stays
 *    open: the app answers "HTTP/1.1 200 OK" with the same JSON and closes it.
 * stopTransmitting() closes the TCP server.
 */
package com.mxchip.ftc_service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FTC_Service {

	private static final int DEVICE_PORT = 35530;

	private static FTC_Service instance = new FTC_Service();

	private ServerSocket server;

	public static FTC_Service getInstence() {
		return instance;
	}

	public synchronized void transmitSettings(String ssid, String key, int phoneIp,
			final FTC_Listener listener) throws IOException {
		stopTransmitting();
		final ServerSocket ss = new ServerSocket(0);
		server = ss;
		Thread t = new Thread("FTC_Service") {
			public void run() {
				try {
					while (true) {
						Socket s = ss.accept();
						try {
							listener.onFTCfinished(s, readBody(s.getInputStream()));
						} catch (IOException e) {
							s.close();
						}
					}
				} catch (IOException e) {
					// server closed
				}
			}
		};
		t.setDaemon(true);
		t.start();

		String ip = (phoneIp & 0xFF) + "." + ((phoneIp >> 8) & 0xFF) + "." + ((phoneIp >> 16) & 0xFF);
		byte[] frame = ("FTC\nssid=" + ssid + "\nkey=" + key + "\nip=" + ip + "."
				+ ((phoneIp >> 24) & 0xFF) + "\nport=" + ss.getLocalPort() + "\n").getBytes("UTF-8");
		DatagramSocket ds = new DatagramSocket();
		try {
			ds.setBroadcast(true);
			ds.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(System.getProperty("ftc.address", ip + ".255")),
					DEVICE_PORT));
		} finally {
			ds.close();
		}
	}

	public synchronized void stopTransmitting() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
			}
			server = null;
		}
	}

	/** Reads the HTTP headers, then Content-Length bytes of body. */
	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			head.write(c);
			if (head.toString("UTF-8").endsWith("\r\n\r\n")) {
				break;
			}
		}
		int length = 0;
		for (String line : head.toString("UTF-8").split("\r\n")) {
			if (line.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		byte[] body = new byte[length];
		int n = 0;
		while (n < length && (c = in.read(body, n, length - n)) != -1) {
			n += c;
		}
		return new String(body, 0, n, "UTF-8");
	}
}
