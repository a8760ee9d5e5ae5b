/*
 * Walks the search screen's error paths in one sequence, using DeviceConfigTest's search() and
 * naming(). First the Wi-Fi is reported down and the alert is checked. Next comes a search whose
 * settings reach no plug and so times out. Last, tapping the status text retries the search, which
 * provisions the plug and saves it under the default room. Each step starts from the state the
 * previous one left behind, so the steps cannot be reordered.
 */
package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.pelralia.sanxing.db.DeviceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The search screen without Wi-Fi, its time-out, then its "search again" and the default room (its own class: see DeviceConfigTest). */
@RunWith(AppStart.Runner.class)
public class DeviceConfigTimeoutTest {

	@Test
	public void noWifiAndTimeoutShowTheirMessagesAndSearchAgainProvisions() throws Exception {
		Activity search = DeviceConfigTest.search();
		ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The click reads this status: while it is disconnected, the search must stop at the alert
		// and keep the animation hidden.
		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		search.findViewById(R.id.config_start_button_2).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(search.getString(R.string.alert_no_network_title), shadowOf(alert).getMessage().toString());
		assertEquals(View.GONE, search.findViewById(R.id.search_the_animation_rl).getVisibility());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Reconnected before the next click; otherwise the second start would show the alert again
		// instead of searching.
		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);

		System.setProperty("ftc.address", "10.77.0.1"); // the phone's own address: no plug takes the settings
		try {
			search.findViewById(R.id.config_start_button_2).performClick();
		} finally {
			System.clearProperty("ftc.address");
		}
		TextView status = (TextView) search.findViewById(R.id.seach_show_tv);
		// 35 s leaves the counter one step short of its end, so the time-out text still shows; two
		// more seconds pass the end and bring up the failure text.
		ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS); // the counter runs to 36, one step a second
		assertEquals(search.getString(R.string.seach_time), status.getText().toString());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(search.getString(R.string.seach_failure), status.getText().toString());
		// Two further seconds show that a failed search opens no naming screen, whereas a
		// successful one opens it after 2 s.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The retry runs without the address override, so this time the plug takes the settings
		// and naming() sees success.
		status.performClick();
		Activity naming = DeviceConfigTest.naming(search);
		View master = naming.findViewById(R.id.master_bedroom); // the default room 主卧, shown chosen
		assertEquals(R.drawable.device_location_blue, shadowOf(master.getBackground()).getCreatedFromResId());
		// Saved without touching any room, so the stored location must be the default one.
		naming.findViewById(R.id.complete_modify_btn).performClick();
		assertEquals("主卧", new DeviceDao().getByMac("ACCF23A1B2C3").getDeviceLocation());
	}

}
