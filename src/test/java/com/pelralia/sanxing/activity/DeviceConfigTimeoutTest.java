package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The search screen's time-out, then its "search again" (its own class: see DeviceConfigTest). */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTimeoutTest {

	@Test
	public void timeoutShowsFailureAndSearchAgainProvisions() throws Exception {
		Activity search = DeviceConfigTest.search();
		System.setProperty("ftc.address", "10.77.0.1"); // the phone's own address: no plug takes the settings
		try {
			search.findViewById(R.id.config_start_button_2).performClick();
		} finally {
			System.clearProperty("ftc.address");
		}
		TextView status = (TextView) search.findViewById(R.id.seach_show_tv);
		ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS); // the counter runs to 36, one step a second
		assertEquals(search.getString(R.string.seach_time), status.getText().toString());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(search.getString(R.string.seach_failure), status.getText().toString());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		status.performClick();
		DeviceConfigTest.naming(search);
	}

}
