package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Setting up a new plug: the search screen provisions it through the plug stand-in, then it is named. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {

	/** The home screen's add button opens the search screen. */
	static Activity search() throws Exception {
		Activity home = TestAccount.loginFromStart(TestAccount.newPhone(), "secret1");
		// the shadow quotes the SSID it is given, as Android does: give it the bare name
		WifiManager wifi = (WifiManager) home.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setSSID("plugnet");
		home.findViewById(R.id.add_device_btn).performClick();
		return AppStart.next();
	}

	/** Idles the main looper until the screen's status text is the given string, within 10 s. */
	static void waitFor(Activity screen, int text) throws Exception {
		TextView status = (TextView) screen.findViewById(R.id.seach_show_tv);
		for (int i = 0; i < 200 && !status.getText().toString().equals(screen.getString(text)); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(screen.getString(text), status.getText().toString());
	}

	@Test
	public void searchProvisionsPlugAndOpensNaming() throws Exception {
		Activity search = search();
		assertEquals("plugnet", ((EditText) search.findViewById(R.id.config_ssid_input)).getText().toString());
		((EditText) search.findViewById(R.id.config_passwd_input)).setText("wifi-key");
		search.findViewById(R.id.config_start_button_2).performClick();
		waitFor(search, R.string.seach_success);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Activity naming = AppStart.next();
		assertTrue(naming instanceof AddInfraredDeviceLable);
		assertEquals("ACCF23A1B2C3", naming.getIntent().getStringExtra("mac"));
	}
}
