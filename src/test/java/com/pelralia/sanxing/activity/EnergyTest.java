/*
 * Drives the energy screen end to end under Robolectric against the test cloud. Each test signs up
 * a fresh account that owns the plug, seeds day readings through the /stub/reading endpoint, opens
 * EnergyMenuActivity with MAC as its "mac" extra and then reads its views. The helpers build on
 * each other: login binds the plug and waits until DeviceHolder knows it, open adds three MONTH
 * readings and starts the screen, and pickMonth and bars work the month menu and the bar chart.
 * Networking is stopped after every test, and the last test feeds a raw frame straight to the
 * parser.
 */
package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.sanxing.domain.EnergyParameter;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.ReceviedDataParser;
import com.pelralia.sanxing.view.ConfigurationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

@RunWith(AppStart.Runner.class)
public class EnergyTest {
	/**
	 * Key for every DeviceHolder lookup, stub reading and intent extra in this class; login binds
	 * exactly this address to the account.
	 */
	static final String MAC = "ACCF23A1B2C3";
	/** A month of this year other than the current one: the plug reported 10.0, 12.5, 16.0 kWh on days 1 to 3. */
	static final int MONTH = Calendar.getInstance().get(Calendar.MONTH) == 0 ? 2 : 1;
	/** A month of 31 days, not MONTH nor the current one. */
	static final int FULL = Calendar.getInstance().get(Calendar.MONTH) == 9 ? 12 : 10;
	/**
	 * JUnit builds a new instance for each test method, so every test signs up with its own fresh
	 * phone number and account.
	 */
	String phone = TestAccount.newPhone();

	@After
	public void stopService() throws Exception {
		// Runs after every test, whether it passed or failed, so networking started by one test
		// does not carry into the next.
		AppStart.stopNetwork();
	}

	/**
	 * Every view read through these helpers must be a TextView, or the cast throws
	 * ClassCastException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** An account that owns the plug, logged in from the start: the plug is known to the app. */
	void login() throws Exception {
		TestAccount.create(phone, "secret1");
		// Binds the plug to the new account in the cloud with the same plain password used at
		// signup; home then logs in from the app's start.
		TestAccount.http("/api/device/edit", "accessKey=YOUR_ACCESS_KEY&username=" + phone + "&password=secret1&macAddress="
				+ MAC + "&deviceName=Plug&deviceType=DA&companyCode=FA&authCode=0001");
		TestAccount.home(phone, "secret1");
		// Later steps call methods on getDevice(MAC), so this condition must hold before any of
		// them runs.
		AppStart.until(() -> DeviceHolder.getInstance().getDevice(MAC) != null);
	}

	/** Logged in, the plug's reports at the cloud, then the energy screen. */
	EnergyMenuActivity open() throws Exception {
		login();
		// These are cumulative meter totals, not daily use: days 2 and 3 use 12.5 − 10.0 = 2.5 and
		// 16.0 − 12.5 = 3.5 kWh, 6.0 kWh for the month, and day 1 has no earlier reading, so its
		// bar is asserted empty.
		double[] kwh = { 10.0, 12.5, 16.0 };
		for (int d = 1; d <= 3; d++) {
			reading(MONTH, d, kwh[d - 1]);
		}
		// what the AC control's energy button passes
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnergyMenuActivity.class).putExtra("mac", MAC);
		// setup() runs create, start and resume, so the screen is visible and its queries are
		// under way when this returns.
		return Robolectric.buildActivity(EnergyMenuActivity.class, intent).setup().get();
	}

	/** The plug's meter report at noon of that day of this year. */
	static void reading(int month, int day, double kwh) throws Exception {
		Calendar c = Calendar.getInstance();
		// month is 1-based while Calendar months are 0-based, hence month - 1. In January MONTH is
		// 2 and otherwise 1, so it never equals the current month; FULL is 12 in October and 10
		// otherwise, both 31-day months.
		c.set(c.get(Calendar.YEAR), month - 1, day, 12, 0, 0);
		// kwh goes in as Double's text, for example 12.5, and time as epoch milliseconds of that
		// noon.
		TestAccount.http("/stub/reading?macAddress=" + MAC + "&kwh=" + kwh + "&time=" + c.getTimeInMillis(), null);
	}

	/** The cloud's baseline of the plug's consumption. */
	JSONObject baseline() throws Exception {
		// The tests read two fields of the reply: totalEnergy, the baseline reading, and setTime,
		// when it was set.
		return new JSONObject(TestAccount.http("/api/device/energy/aggregate", "accessKey=YOUR_ACCESS_KEY&username=" + phone
				+ "&password=secret1&macAddress=" + MAC));
	}

	/** The month menu, opened by check_month_btn. */
	static void pickMonth(EnergyMenuActivity screen, int month) {
		screen.findViewById(R.id.check_month_btn).performClick();
		// The menu is a popup window rather than part of the activity's layout, so it is reached
		// through the application shadow; row month - 1 is the month, as the label check after
		// picking shows.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		menu.performItemClick(null, month - 1, month - 1);
	}

	/** The share of its bar's height that each day's bar fills. */
	static float[] bars(Activity screen) throws Exception {
		ViewGroup layout = (ViewGroup) screen.findViewById(R.id.configLayout);
		// value is a private field read by reflection; if it is renamed, getDeclaredField throws
		// NoSuchFieldException and every bar check fails.
		Field value = ConfigurationView.class.getDeclaredField("value");
		value.setAccessible(true);
		float[] out = new float[layout.getChildCount()];
		for (int i = 0; i < out.length; i++) {
			// Every child of configLayout is cast to ConfigurationView, one per day, so the array
			// length is the number of days shown.
			ConfigurationView bar = (ConfigurationView) layout.getChildAt(i);
			// For MONTH this gives 0.25 and 0.35, the daily 2.5 and 3.5 kWh over 10.
			out[i] = value.getFloat(bar) / bar.maxValue;
		}
		return out;
	}

	@Test
	public void liveReadingsMonthAndYearPages() throws Exception {
		// Threads alive before the screen opens, so the final check looks only at threads the
		// screen started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		EnergyMenuActivity screen = open();
		AppStart.until(() -> !text(screen, R.id.voltage).equals("0V"));
		// Held so a later condition can wait for a different EnergyParameter object, that is, a
		// newer reading.
		EnergyParameter first = DeviceHolder.getInstance().getDevice(MAC).getEnergyParameter();
		// Accepts 218V to 222V; the voltage text also serves as the failure message.
		assertTrue(text(screen, R.id.voltage), text(screen, R.id.voltage).matches("2(1[89]|2[0-2])V"));
		assertTrue(text(screen, R.id.electric_current).matches("\\d+\\.\\dA"));
		// consumption since the server's baseline
		double base = baseline().getDouble("totalEnergy");
		AppStart.until(() -> {
			double since = DeviceHolder.getInstance().getDevice(MAC).getEnergyParameter().getU() - base;
			// Shown consumption is U minus the server's totalEnergy: a negative difference shows
			// as "0" with no decimal, otherwise one decimal, e.g. 127.34 − 120.0 shows "7.3".
			return text(screen, R.id.electricity_consumption).equals(since < 0 ? "0" : String.format("%.1f", since));
		});
		// the next reading comes by itself 5 s later
		AppStart.until(() -> DeviceHolder.getInstance().getDevice(MAC).getEnergyParameter() != first);

		pickMonth(screen, MONTH);
		assertEquals(MONTH + "月", text(screen, R.id.month_tv));
		// 6.0 is 16.0 − 10.0 from the readings open adds; the label is the month number followed
		// by 月.
		AppStart.until(() -> text(screen, R.id.month_num_energy).equals("6.0"));
		// 3.0 is 6.0 kWh at the starting rate of 0.5, the value the rate screen shows before
		// anything is saved.
		assertEquals("3.0", text(screen, R.id.electric_charge));
		// The bars are read only once there are at least 28 and day 3's is filled.
		AppStart.until(() -> bars(screen).length > 27 && bars(screen)[2] > 0);
		float[] bars = bars(screen);
		assertEquals(0f, bars[0], 0);
		assertEquals(0.25f, bars[1], 0.001);
		assertEquals(0.35f, bars[2], 0.001);

		// a reading on each of 30 days (11 to 40 kWh a day): the scale starts at 0, as the bars do
		for (int d = 1, kwh = 16; d <= 30; d++) {
			// kwh runs 27, 39, 52 and so on: day d uses 10 + d kWh for d ≥ 2, reaching 40 on day
			// 30, and day 1 uses 27 − 16 = 11 against MONTH's last reading.
			reading(FULL, d, kwh += 10 + d);
		}
		pickMonth(screen, FULL);
		// FULL has 31 days, so 31 bars; day 31 stays empty because readings stop at day 30.
		AppStart.until(() -> bars(screen).length == 31 && bars(screen)[0] > 0);
		ListView scale = (ListView) screen.findViewById(R.id.energy_scale);
		// The scale's first item is the largest day, 40 kWh, and item 5 is zero, so it runs from
		// the maximum down to 0.
		assertEquals("40.00", scale.getAdapter().getItem(0));
		assertEquals("0.00", scale.getAdapter().getItem(5));
		// Day 1's bar is 11 of the 40 kWh maximum.
		assertEquals(11 / 40f, bars(screen)[0], 0.001);

		screen.findViewById(R.id.check_year_rl).performClick();
		ListView year = (ListView) screen.findViewById(R.id.energy_year_list);
		AppStart.until(() -> year.getAdapter() != null && year.getAdapter().getCount() == 12);
		boolean found = false;
		for (int i = 0; i < 12; i++) {
			// Rows are built through the adapter, so months scrolled off screen are checked too.
			View row = year.getAdapter().getView(i, null, year);
			if (text(row, R.id.month_tv).equals(MONTH + "月")) {
				found = true;
				// The same totals as the month page, with 度 and 元 as units.
				assertEquals("6.0度", text(row, R.id.energy_value));
				assertEquals("3.0元", text(row, R.id.energy_price));
			}
		}
		assertTrue(found);

		// closed: the thread that asked for a reading every 5 s ends with it
		Instrumentation system = new Instrumentation();
		// Pause, stop and destroy in this order, as the system does when the user leaves the
		// screen.
		system.callActivityOnPause(screen);
		system.callActivityOnStop(screen);
		system.callActivityOnDestroy(screen);
		// java.util.Timer threads are named Timer-N by default; this passes once no such thread
		// started after before is left.
		AppStart.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
	}

	/**
	 * Overload of text for plain views, used for the year list's rows.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void monthWithNoDataShowsEmptyBars() throws Exception {
		// The screen opens on the current month, in which open added no readings.
		EnergyMenuActivity screen = open();
		// the current month: the plug reported nothing in it
		assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", text(screen, R.id.month_tv));
		// One bar per day of the current month, for example 30 in April.
		AppStart.until(() -> bars(screen).length == Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
		for (float bar : bars(screen)) {
			assertEquals(0f, bar, 0);
		}
		// An empty month shows 0 with no decimal, unlike the one-decimal totals of months with
		// data.
		assertEquals("0", text(screen, R.id.month_num_energy));
	}

	@Test
	public void networkFailureAfterLeavingTheScreen() throws Exception {
		login();
		// on=2 makes requests fail and on=0 restores them; the finally block restores them even if
		// the test throws, so later tests get a working network.
		TestAccount.http("/stub/down?on=2", null);   // the network fails
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnergyMenuActivity.class).putExtra("mac", MAC);
			// the user leaves while the month and year queries run; their failures come in after
			Robolectric.buildActivity(EnergyMenuActivity.class, intent).setup().pause().stop().destroy();
			// Gives the failing month and year queries time to return after the screen is gone;
			// idling the main looper then runs their callbacks against the destroyed screen, and
			// the test passes if none of them throws.
			Thread.sleep(2000);
			ShadowLooper.idleMainLooper();
		} finally {
			TestAccount.http("/stub/down?on=0", null);
			AppStart.stopNetwork();
		}
	}

	@Test
	public void resetKeepsNewBaseline() throws Exception {
		EnergyMenuActivity screen = open();
		// confirmed on a screen that has no reading yet (one just created): there is nothing to clear from
		Robolectric.buildActivity(EnergyMenuActivity.class, screen.getIntent()).create().get().findViewById(R.id.reset).performClick();
		// That screen was only created, never started or resumed, so it holds no reading, and
		// confirming reset there ends in the connect-server-fail toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.until(() -> screen.getString(R.string.tip_connect_server_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The real screen needs a live reading before reset has a value to store as the baseline.
		AppStart.until(() -> !text(screen, R.id.voltage).equals("0V"));
		// Taken before the reset, so the new setTime can be told apart from any earlier one.
		long before = System.currentTimeMillis();
		screen.findViewById(R.id.reset).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.until(() -> baseline().getLong("setTime") >= before);
		// the baseline the server keeps is the reading the screen had
		assertEquals(DeviceHolder.getInstance().getDevice(MAC).getEnergyParameter().getU(), baseline().getDouble("totalEnergy"), 0.001);
		// The date line has two spaces between date and time and uses the default locale and time
		// zone.
		String setTime = new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date(baseline().getLong("setTime")));
		AppStart.until(() -> text(screen, R.id.now_date).equals(setTime));
		// Right after a reset the reading equals the baseline, so the difference shows as 0.0.
		assertEquals("0.0", text(screen, R.id.electricity_consumption));
	}

	@Test
	public void electricityRateIsKeptAndPricesTheMonth() throws Exception {
		EnergyMenuActivity screen = open();
		// main_right_menu opens the rate screen, which AppStart.next returns.
		screen.findViewById(R.id.main_right_menu).performClick();
		Activity rate = AppStart.next();
		EditText price = (EditText) rate.findViewById(R.id.edittext1);
		assertEquals("0.5", price.getText().toString());
		price.setText("12");
		// Saving 12 shows the electricityrate_show toast.
		rate.findViewById(R.id.save_price_btn).performClick();
		assertEquals(rate.getString(R.string.electricityrate_show), ShadowToast.getTextOfLatestToast());
		price.setText(".");
		rate.findViewById(R.id.save_price_btn).performClick();
		// A lone "." leaves the rate screen open.
		assertTrue(!rate.isFinishing());
		price.setText("0.8");
		rate.findViewById(R.id.save_price_btn).performClick();
		// A valid rate closes the rate screen.
		assertTrue(rate.isFinishing());

		pickMonth(screen, MONTH);
		// 4.8 is MONTH's 6.0 kWh at the saved 0.8, so the saved rate also prices months already
		// recorded.
		AppStart.until(() -> text(screen, R.id.electric_charge).equals("4.8"));
		assertEquals("6.0", text(screen, R.id.month_num_energy));
	}

	@Test
	public void bcdReadingParse() throws Exception {
		// login waits until DeviceHolder knows MAC, so getDevice below returns a device to read.
		login();
		byte[] frame = new byte[29];
		int[] bytes = { 0xA1, 0x02, 0xAC, 0xCF, 0x23, 0xA1, 0xB2, 0xC3, 0x00, 0x13, 0, 0, 0xDA, 0xFA, 0x00, 0x01,
				0x0B, 0x02, 0x20, 0x01, 0x50, 0x00, 0x00, 0x12, 0x50, 0x00, 0x01, 0x23, 0x45 };
		for (int i = 0; i < frame.length; i++) {
			// Values above 0x7F become negative bytes; the narrowing cast keeps their bit
			// patterns.
			frame[i] = (byte) bytes[i];
		}
		// The frame goes straight to the parser, without the network.
		ReceviedDataParser.parseLocalData(frame);
		EnergyParameter ep = DeviceHolder.getInstance().getDevice(MAC).getEnergyParameter();
		assertEquals(220, ep.getV(), 0);
		assertEquals(1.5f, ep.getI(), 0.0001);
		assertEquals(0.125, ep.getP(), 0.00001);
		assertEquals(123.45f, ep.getU(), 0.001);
	}
}
