/*
 * Sets up accounts on the cloud over HTTPS calls and starts the app already logged in. http posts
 * a form, if one is given, and returns the body as UTF-8. create asks for a sign-up code, reads it
 * back through the cloud's /stub/sms hook and signs up with it. home stores the account as the
 * last login, launches the app and takes started screens until the home screen.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.storage.PreferenceStorage;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Accounts on the cloud stand-in (stubs/Cloud.java) for tests that start behind the login. */
public class TestAccount {

	static String http(String path, String form) throws Exception {
		// The host name is fixed. HTTPS is needed because Cloud answers 403 to password fields
		// sent over plain HTTP.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.backend.example" + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// getInputStream throws on an error status, such as the 503 from /stub/down, so callers
		// get an exception instead of a body.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** A phone number the cloud has not seen yet (its store lives as long as the stand-in). */
	static String newPhone() {
		// The current ms times ten plus a 0–9 counter, cut to nine digits after "13". For example,
		// time 1000 with counter 3 gives 10003, which becomes "13000010003".
		return "13" + String.format("%09d", (System.currentTimeMillis() * 10 + (counter++ % 10)) % 1000000000L);
	}

	private static int counter;

	/** The code the cloud sent by SMS to that number. */
	static String smsCode(String phone) throws Exception {
		// If no code was sent, the hook answers without smsCode and getString throws a
		// JSONException.
		return new org.json.JSONObject(http("/stub/sms?username=" + phone, null)).getString("smsCode");
	}

	/** Registers the account on the cloud, the way the register screen does. */
	static void create(String phone, String password) throws Exception {
		http("/api/account/signup/get/smscode", "accessKey=YOUR_ACCESS_KEY&username=" + phone);
		// The code must match the last one sent for the number. The cloud drops it after a
		// successful sign-up, so each account needs a new one.
		http("/api/account/signup", "accessKey=YOUR_ACCESS_KEY&username=" + phone + "&password="
				+ StringUtil.encodeMD5(password) + "&smsCode=" + URLEncoder.encode(smsCode(phone), "UTF-8"));
	}

	/** A new account, stored as the last login, then the app's start: it logs in by itself up to the home screen. */
	static Activity loginFromStart(String phone, String password) throws Exception {
		create(phone, password);
		return home(phone, password);
	}

	/** The account stored as the last login, then the app's start: it logs in by itself up to the home screen. */
	static MainActivity home(String phone, String password) throws Exception {
		PreferenceStorage ps = new PreferenceStorage(RuntimeEnvironment.getApplication());
		ps.setUsername(phone);
		ps.setPassword(password);
		AppStart.launch();
		Activity screen;
		// Takes started screens in order and discards each one until a MainActivity comes.
		while (!((screen = AppStart.next()) instanceof MainActivity)) {
		}
		return (MainActivity) screen;
	}
}
