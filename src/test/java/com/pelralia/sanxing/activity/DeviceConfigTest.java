/*
 * Drives the add-device flow through the UI, one screen after another. search() logs a fresh
 * account in and types the Wi-Fi password on the search screen. waitFor() idles the main looper
 * until the status text matches. naming() waits for the success text and then for the naming
 * screen. A test must call these in that order, and DeviceConfigTimeoutTest reuses all three
 * statics. A separate test checks that the splash screen hands off to the device center after a
 * set delay.
 */
package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.android.CaldeRioDeviceCenterActivity;
import com.calderio.android.CaldeRioSplashScreen;
import com.pelralia.sanxing.db.DeviceDao;
import com.pelralia.sanxing.domain.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.concurrent.TimeUnit;

/**
 * Setting up a new plug: the search screen provisions it through the plug stand-in, then it is named. One search per
 * class: the app's UDP socket and its reader thread are static and stay with the first test's service.
 */
@RunWith(AppStart.Runner.class)
public class DeviceConfigTest {

	/**
	 * Home screen of the account that search() logged in, kept so the first test can resume it
	 * once the naming screen has saved the plug.
	 */
	static Activity home;

	/** The home screen's add button opens the search screen; the Wi-Fi password is typed in. */
	static Activity search() throws Exception {
		home = TestAccount.loginFromStart(TestAccount.newPhone(), "secret1");
		home.findViewById(R.id.add_device_btn).performClick();
		Activity search = AppStart.next();
		// The SSID field must already hold the network name before any typing; only the password
		// is entered by the test.
		assertEquals("plugnet", ((EditText) search.findViewById(R.id.config_ssid_input)).getText().toString());
		((EditText) search.findViewById(R.id.config_passwd_input)).setText("wifi-key");
		return search;
	}

	/** Idles the main looper until the search screen's status text is the given string, within 10 s. */
	static void waitFor(Activity search, int text) throws Exception {
		TextView status = (TextView) search.findViewById(R.id.seach_show_tv);
		AppStart.idleUntil(() -> status.getText().toString().equals(search.getString(text)));
		// Asserting again after the wait means that, if the wait ended without a match, the
		// failure shows the expected and actual texts.
		assertEquals(search.getString(text), status.getText().toString());
	}

	/** Search found the plug: 2 s later the naming screen opens for its MAC. */
	static Activity naming(Activity search) throws Exception {
		waitFor(search, R.string.seach_success);
		// The naming screen opens 2 s after the success text, so the clock moves exactly that far
		// before the next started activity is taken.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Activity naming = AppStart.next();
		assertTrue(naming instanceof AddInfraredDeviceLable);
		// The MAC handed to the naming screen must be the provisioned plug's, the same one later
		// read back through DeviceDao.
		assertEquals("ACCF23A1B2C3", naming.getIntent().getStringExtra("mac"));
		return naming;
	}

	@Test
	public void searchProvisionsPlugThatIsNamedAndShownReachableAtHome() throws Exception {
		Activity search = search();
		View start = search.findViewById(R.id.config_start_button_2);
		ShadowWifiManager wifi = shadowOf((WifiManager) search.getSystemService(Context.WIFI_SERVICE));
		// Baseline before any search, so the check below measures a change of one and ignores
		// locks held earlier.
		int locks = wifi.getActiveLockCount();
		System.setProperty("ftc.address", "10.77.0.1"); // the first settings reach no plug
		try {
			start.performClick();
		} finally {
			// Cleared even if the click throws, so the property cannot leak into the restarted
			// search or into later tests in the same JVM.
			System.clearProperty("ftc.address");
		}
		search.findViewById(R.id.seach_back).performClick(); // 返回 while it runs, then 开始搜索 again
		start.performClick();
		// Taken after a cancel and a restart: had the cancelled search kept its lock, the count
		// would be two above the baseline, not one.
		assertEquals(locks + 1, wifi.getActiveLockCount()); // one multicast lock while it transmits
		Activity naming = naming(search);
		((EditText) naming.findViewById(R.id.modify_dervice_name_et)).setText("Desk plug");
		TextView other = (TextView) naming.findViewById(R.id.other);
		// Choosing the "other" room makes that chip's label the saved location; the label is read
		// back below instead of being written into the test.
		other.performClick();
		naming.findViewById(R.id.complete_modify_btn).performClick();
		Activity remote = AppStart.next();
		assertTrue(remote instanceof AddInfraredActivity);
		// 40 rounds of 100 ms looper time and 50 ms real sleep give the network threads time to
		// deliver the plug's later answers, so a second naming screen would be queued by the end
		// if the flow opened one.
		for (int i = 0; i < 40; i++, Thread.sleep(50)) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the plug answers the later searches too
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // named once
		assertEquals("ACCF23A1B2C3", remote.getIntent().getStringExtra("mac"));
		Device saved = new DeviceDao().getByMac("ACCF23A1B2C3");
		assertEquals("Desk plug", saved.getName());
		assertEquals(other.getText().toString(), saved.getDeviceLocation());

		new Instrumentation().callActivityOnResume(home); // back on the home screen
		ListView list = (ListView) home.findViewById(R.id.lv_device);
		// getView with a null convertView inflates a fresh row for position 0, so no layout pass
		// of the ListView is needed to read it.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Desk plug", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		assertEquals(other.getText().toString(), ((TextView) row.findViewById(R.id.device_location1)).getText().toString());
		// The normal small icon rather than a grey one is what marks the new plug as reachable on
		// the home list.
		assertEquals(R.drawable.add_device_btn_small, shadowOf(row.findViewById(R.id.device_icon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void splashOpensDeviceCenterAfterOneAndAHalfSeconds() throws Exception {
		Activity splash = Robolectric.buildActivity(CaldeRioSplashScreen.class).create().get();
		StringBuilder shown = new StringBuilder();
		AppStart.print(splash.getWindow().getDecorView(), shown);
		assertTrue(shown.toString().contains(splash.getString(R.string.app_name)));
		// Idling 1499 ms and then 1 ms pins the hand-off to exactly 1500 ms: nothing may start
		// even one millisecond early.
		ShadowLooper.idleMainLooper(1499, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertTrue(AppStart.next() instanceof CaldeRioDeviceCenterActivity);
		// Besides starting the device center, the splash must finish itself.
		assertTrue(splash.isFinishing());
	}
}
