package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelralia.sanxing.domain.TimeSwitcher;
import com.pelralia.sanxing.utils.DateTimeUtil;
import com.pelralia.sanxing.widget.CustomTimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** AC timers kept by the plug stand-in, from the AC control's timer button. */
@RunWith(RobolectricTestRunner.class)
public class TimingTest {

	static final TimeZone HOST = TimeZone.getDefault();

	@After
	public void zone() {
		TimeZone.setDefault(HOST);
	}

	/** Lets the app's threads and the (paused) main looper run for ms, its clock in step. */
	static void run(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** The next screen the app starts, waited for with the main looper's clock running. */
	static Activity next() throws Exception {
		for (int i = 0; i < 300 && Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
			run(50);
		}
		return AppStart.next();
	}

	/** The next screen of that type: the search may answer twice and so open the naming screen twice. */
	static <T extends Activity> T next(Class<T> type) throws Exception {
		Activity screen = next();
		while (!type.isInstance(screen)) {
			screen = next();
		}
		return type.cast(screen);
	}

	static void pick(int row) {
		ListView list = (ListView) Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getView();
		list.performItemClick(null, row, row);
	}

	/**
	 * The timer screen as the program reaches it: login, the search finds the plug, its AC remote is added by brand
	 * and series, then the AC control's timer button. The phone (host) plays the AC's sounds.
	 */
	static TimingMainActivity timers() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		TestAccount.loginFromStart(TestAccount.newPhone(), "secret1").findViewById(R.id.add_device_btn).performClick();
		Activity search = next();
		((EditText) search.findViewById(R.id.config_passwd_input)).setText("wifi-key");
		search.findViewById(R.id.config_start_button_2).performClick();
		next().findViewById(R.id.complete_modify_btn).performClick();
		AddInfraredActivity remote = next(AddInfraredActivity.class);
		remote.findViewById(R.id.manual_match_btn).performClick();
		remote.findViewById(R.id.add_infared_brand_tv).performClick();
		pick(0);
		remote.findViewById(R.id.add_infared_series_tv).performClick();
		pick(0);
		remote.save(null);
		next(InfraredDeviceMainActivity.class).findViewById(R.id.timing_btn).performClick();
		TimingMainActivity timers = (TimingMainActivity) next();
		run(2000);
		return timers;
	}

	/** The screen the timer list opens (add or edit) is used, then the list comes back to the front. */
	static void use(TimingMainActivity timers, Activity screen, int saveButton) throws Exception {
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(timers);
		system.callActivityOnStop(timers);
		run(300);
		screen.findViewById(saveButton).performClick();
		assertTrue(screen.isFinishing());
		system.callActivityOnRestart(timers);
		system.callActivityOnStart(timers);
		system.callActivityOnResume(timers);
		run(2500);
	}

	/** A row as the list shows it (row 0 of the list is the pull header). */
	static String row(TimingMainActivity timers, int i) {
		ListView list = ((PullToRefreshListView) timers.findViewById(R.id.lv_timer)).getRefreshableView();
		View row = list.getAdapter().getView(i + 1, null, list);
		StringBuilder s = new StringBuilder();
		for (int id : new int[] {R.id.tv_time, R.id.tv_repeat_day, R.id.tv_switch_tip, R.id.tv_mode, R.id.tv_temperature}) {
			s.append(((TextView) row.findViewById(id)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	/** 07:30 Mon+Wed local, AC on, heating at 28 ℃; at UTC+8 that is Sun+Tue 23:30 on the plug. */
	static void addHeating(TimingMainActivity timers) throws Exception {
		timers.findViewById(R.id.add_timing_btn).performClick();
		Activity add = next();
		((CustomTimePicker) add.findViewById(R.id.ctp_on)).setCurrentHour(7);
		((CustomTimePicker) add.findViewById(R.id.ctp_on)).setCurrentMinute(30);
		add.findViewById(R.id.btn_day1).performClick();
		add.findViewById(R.id.btn_day3).performClick();
		add.findViewById(R.id.perform_mode_rl).performClick();
		add.findViewById(R.id.off__air_conditioning_rl5).performClick();
		((SeekBar) add.findViewById(R.id.seekbar)).setProgress(12);
		use(timers, add, R.id.timing_success_btn);
	}

	@Test
	public void timerAddedEditedSwitchedAndDeleted() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		TimingMainActivity timers = timers();
		assertEquals(View.VISIBLE, timers.findViewById(R.id.no_timer_tv).getVisibility());
		addHeating(timers);
		assertEquals("07:30 重复：周一, 周三 开启 制热 28℃", row(timers, 0));
		assertEquals(View.GONE, timers.findViewById(R.id.no_timer_tv).getVisibility());

		// edit: the stored temperature and on/off come back as they were
		ListView list = ((PullToRefreshListView) timers.findViewById(R.id.lv_timer)).getRefreshableView();
		list.performItemClick(null, 1, 1);
		Activity edit = next();
		assertEquals("28℃", ((TextView) edit.findViewById(R.id.perform_mode_tv5)).getText().toString());
		((CustomTimePicker) edit.findViewById(R.id.ctp_on)).setCurrentHour(8);
		use(timers, edit, R.id.timing_success_btn);
		assertEquals("08:30 重复：周一, 周三 开启 制热 28℃", row(timers, 0));

		// the row's switch disables it; delete mode removes it
		View item = list.getAdapter().getView(1, null, list);
		item.findViewById(R.id.btn_time_use).performClick();
		run(2500);
		assertEquals(0, ((TimeSwitcher) list.getAdapter().getItem(1)).getIsValid());
		list.getOnItemLongClickListener().onItemLongClick(list, item, 1, 1);
		list.getAdapter().getView(1, null, list).findViewById(R.id.cb_delete).performClick();
		timers.findViewById(R.id.iv_delete).performClick();
		timers.mConfirmDeleteWindow.getContentView().findViewById(R.id.confirm).performClick();
		run(2500);
		assertEquals(View.VISIBLE, timers.findViewById(R.id.no_timer_tv).getVisibility());
	}

	@Test
	public void weekdaysMoveWithTheDayInUtc() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		Map<String, Integer> utc = DateTimeUtil.getUTCTime(5, 30);
		assertEquals("[21, 30, -1]", "[" + utc.get("targetHour") + ", " + utc.get("targetMinute") + ", " + utc.get("distance") + "]");
		byte flag = DateTimeUtil.getFlagByte(new boolean[] {true, false, false, false, false, false, false}, -1, true);
		assertEquals((byte) 0xC0, flag);
		TimeSwitcher local = DateTimeUtil.getLocalTimeSwitcher(flag, (byte) 21, (byte) 30);
		assertEquals("05:30 81 1", DateTimeUtil.getTimeStr(local.getHour(), local.getMinute()) + String.format(" %02X ", local.getFlag()) + local.getIsValid());

		TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
		utc = DateTimeUtil.getUTCTime(21, 0);
		assertEquals("[2, 0, 1]", "[" + utc.get("targetHour") + ", " + utc.get("targetMinute") + ", " + utc.get("distance") + "]");
		flag = DateTimeUtil.getFlagByte(new boolean[] {false, false, false, false, false, false, true}, 1, false);
		assertEquals((byte) 0x01, flag);
		local = DateTimeUtil.getLocalTimeSwitcher(flag, (byte) 2, (byte) 0);
		assertEquals("21:00 40 0", DateTimeUtil.getTimeStr(local.getHour(), local.getMinute()) + String.format(" %02X ", local.getFlag()) + local.getIsValid());
	}
}
