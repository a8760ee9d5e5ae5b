/*
 * Drives the infrared remote screens under Robolectric against the test cloud and plug. login sets
 * up the account and the plug and returns the screen the plug icon opens; saveRemote then walks
 * manual matching through list dialogs and waits for the downloaded code file, and remote reads
 * back the single stored InfraredDevice row that most checks compare against. State is shared
 * through static fields: shown collects every dialog's entries, and home keeps the home screen so
 * tapIcon can reopen the plug later. The last two tests call InfraredFormatsUtil directly with
 * fixed numbers.
 */
package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.utils.InfraredFormatsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Infrared remotes: add by brand and model, smart matching, the air-conditioner panel (plug and cloud stand-ins). */
@RunWith(AppStart.Runner.class)
public class InfraredTest {

	/**
	 * Must match the macAddress login binds; tapIcon, remote and the energy intent check all look
	 * the plug up by it.
	 */
	static final String MAC = "ACCF23A1B2C3";
	/**
	 * Every pick appends the entries it saw, in call order; only the first test clears it, so the
	 * indexes it reads count from its own picks.
	 */
	static final List<List<String>> shown = new ArrayList<List<String>>();
	/**
	 * Set by login and reused by tapIcon, so a test can reopen the plug from the same home screen.
	 */
	static Activity home;

	/**
	 * The plug is in the account, the app's start logs in and its LAN search finds the plug; its icon on the home
	 * screen opens the next screen.
	 */
	static Activity login() throws Exception {
		// the phone plays the panel's key sounds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// The media info provider above gives every data source an empty MediaInfo, so the players
		// the panel creates for key sounds can be set up under Robolectric.
		String phone = TestAccount.newPhone();
		TestAccount.create(phone, "secret1");
		// The password is sent as its MD5 here; the label is URL-encoded because it is non-ASCII
		// text inside a form body.
		TestAccount.http("/api/device/edit", "accessKey=YOUR_ACCESS_KEY&username=" + phone + "&password="
				+ StringUtil.encodeMD5("secret1") + "&macAddress=" + MAC + "&companyCode=FA&deviceType=DA&authCode=0001"
				+ "&deviceName=Plug&imageName=&type=0&lastOperation=" + System.currentTimeMillis() + "&label=" + URLEncoder.encode("客厅", "UTF-8"));
		home = TestAccount.home(phone, "secret1");
		DevicesTest.plug(true);
		// With no remote stored yet, the icon opens the add screen, as saveRemote asserts.
		return tapIcon();
	}

	static Activity tapIcon() throws Exception {
		ListView list = (ListView) home.findViewById(R.id.lv_device);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by the Device's MAC rather than by position, and only the matching
			// row's view is built and its icon clicked.
			if (MAC.equals(((Device) list.getAdapter().getItem(i)).getMac())) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.device_icon).performClick();
			}
		}
		return AppStart.next();
	}

	/** Picks the entry with this text in the list dialog on screen; the texts it shows go to {@link #shown}. */
	static void pick(String text) {
		// Takes the most recent AlertDialog, so it must be called right after the click that
		// opened the list.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = (ListView) shadowOf(dialog).getView();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built through the adapter to read its title, so entries off screen are
			// included.
			texts.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.title)).getText().toString());
		}
		shown.add(texts);
		// indexOf takes the first match: 格力 is at positions 1 and 6 of the brand list, and
		// position 1, among the fixed brands, is clicked.
		lv.performItemClick(null, texts.indexOf(text), 0);
	}

	/** Home screen, plug icon, manual matching: brand, model, save; the remote screen that opens. */
	static Activity addRemote(String brand, String model) throws Exception {
		return saveRemote(login(), brand, model);
	}

	static Activity saveRemote(Activity add, String brand, String model) throws Exception {
		assertTrue(add instanceof AddInfraredActivity);
		add.findViewById(R.id.manual_match_btn).performClick();
		add.findViewById(R.id.add_infared_brand_tv).performClick();
		pick(brand);
		add.findViewById(R.id.add_infared_series_tv).performClick();
		pick(model);
		ViewGroup form = (ViewGroup) add.findViewById(R.id.add_infared_series_rl).getParent();
		// The save button is found as the last child of the form holding the series row, so this
		// depends on that layout's child order.
		form.getChildAt(form.getChildCount() - 1).performClick();   // 保存
		Activity remote = AppStart.next();
		assertTrue(remote instanceof InfraredDeviceMainActivity);
		// Returns only once the remote's code file has exactly 3000 lines.
		AppStart.idleUntil(() -> Files.readAllLines(new File(remote().getInfraredLocation()).toPath()).size() == 3000);
		return remote;
	}

	static InfraredDevice remote() {
		List<InfraredDevice> rows = new InfraredDeviceDao().getAllInfraredValidListByMac(MAC);
		// Exactly one valid row per MAC: a second remote must replace the first, not sit beside
		// it.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	/** A touch on the panel's dial, two thirds out from its centre towards (dx, dy): up is 23 ℃, right 27 ℃. */
	static void dial(Activity screen, int dx, int dy) {
		View cpb = screen.findViewById(R.id.cpb);
		// getWidth() is an int, so the halving is integer division before the float; the touch
		// lands two thirds of r from the centre along (dx, dy), and negative dy points up.
		float r = cpb.getWidth() / 2;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down then up at the same point makes a single tap.
			cpb.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, r + dx * r * 2 / 3, r + dy * r * 2 / 3, 0));
		}
	}

	@After
	public void stopService() throws Exception {
		AppStart.stopNetwork();
	}

	@Test
	public void addRemoteByBrandAndModel() throws Exception {
		// Cleared first, so shown.get(0) and get(1) are this test's brand and model lists.
		shown.clear();
		Activity screen = addRemote("格力", "格力品圆");
		// the five fixed brands first, then the bundled ones (长虹 from the database only)
		assertEquals(Arrays.asList("奥克斯", "格力", "海信", "海尔", "美的", "奥克斯", "格力", "海信", "海尔", "美的", "长虹"), shown.get(0));
		// The model list holds only the chosen brand's models.
		assertEquals(Arrays.asList("格力空调", "格力Q力", "格力品圆"), shown.get(1));
		InfraredDevice row = remote();
		// A new remote is named 我的空调 unless another name was typed.
		assertEquals("我的空调", ((EditText) screen.findViewById(R.id.infrared_name)).getText().toString());
		assertEquals("格力品圆", row.getInfraredLabel());
		// The format id also names the code file, code_3.txt under sanxing/icon.
		assertEquals("3", row.getInfraredFormatId());
		assertTrue(row.getInfraredLocation().endsWith("/sanxing/icon/code_3.txt"));
	}

	@Test
	public void secondRemoteReplacesTheFirst() throws Exception {
		// popwindow_ib on the panel opens the add screen again for the same plug.
		addRemote("海尔", "海尔空调").findViewById(R.id.popwindow_ib).performClick();
		Activity add = AppStart.next();
		((EditText) add.findViewById(R.id.add_infared_name_et)).setText("客厅空调");
		// remote() inside saveRemote fails with two valid rows, so getting past this line shows
		// the first remote was replaced.
		Activity screen = saveRemote(add, "格力", "格力Q力"); // one valid remote left
		// The name typed on the add screen carries over to the panel.
		assertEquals("客厅空调", ((EditText) screen.findViewById(R.id.infrared_name)).getText().toString());
		assertEquals("格力Q力", remote().getInfraredLabel());
	}

	@Test
	public void smartMatchingFindsTheFormatOfTheCodeTheRemoteSent() throws Exception {
		Activity screen = addRemote("长虹", "长虹空调");
		// The plug catches the code it sends, so smart matching later has a learned code to find.
		screen.findViewById(R.id.device_switch_btn).performClick();   // the plug sends (and catches) a 长虹 code
		screen.findViewById(R.id.popwindow_ib).performClick();
		Activity add = AppStart.next();
		// Opened from an existing remote, the add screen is titled 重新识别遥控器.
		assertEquals("重新识别遥控器", ((TextView) add.findViewById(R.id.top_name)).getText().toString());
		add.findViewById(R.id.smart_match_btn).performClick();
		Activity matching = AppStart.next();
		assertTrue(matching instanceof IntelligentMatchingActivity);
		AppStart.idleUntil(() -> {   // the learned code comes back; the screen moves on 1 ms after its toast
			// Each round moves the main looper on 50 ms, more than the 1 ms delay after the toast,
			// then looks for a started activity.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		Activity matched = AppStart.next();
		assertTrue(matched instanceof InfraredDeviceMainActivity);
		assertEquals("匹配成功", ShadowToast.getTextOfLatestToast());
		InfraredDevice row = remote();
		// Smart matching stores the label 智能匹配 and format 7, the format of the 长虹 code caught
		// above.
		assertEquals("智能匹配", row.getInfraredLabel());
		assertEquals("7", row.getInfraredFormatId());
		// The matched format's code file arrives later, so this waits for a location and a
		// non-empty file.
		AppStart.idleUntil(() -> !StringUtil.isEmpty(remote().getInfraredLocation()) && new File(remote().getInfraredLocation()).length() > 0);

		// nothing sent since: the plug has caught nothing, and after 30 s the screen gives up
		matched.findViewById(R.id.popwindow_ib).performClick();
		AppStart.next().findViewById(R.id.smart_match_btn).performClick();
		matching = AppStart.next();
		ShadowLooper.idleMainLooper();   // asked; the screen goes off and on and asks again, on the same countdown
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(matching);
		system.callActivityOnStop(matching);
		system.callActivityOnRestart(matching);
		system.callActivityOnStart(matching);
		system.callActivityOnResume(matching);
		ShadowLooper.idleMainLooper();
		Thread.sleep(1000);
		// Restarting did not restart the countdown: after 28 s the screen is still open, and at 30
		// s in all it finishes with 匹配失败.
		ShadowLooper.idleMainLooper(28, TimeUnit.SECONDS);
		assertTrue(!matching.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(matching.isFinishing());
		assertEquals("匹配失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void airConditionerPanelSendsCodesAndShowsThePlugsState() throws Exception {
		final List<MediaPlayer> sounds = new ArrayList<MediaPlayer>();
		// Every MediaPlayer the app creates is recorded, so its state can be checked later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
		final Activity screen = addRemote("格力", "格力品圆");
		// The sleep lets the plug's state reply arrive off the main thread; idling the looper then
		// applies it.
		Thread.sleep(300);   // the plug's state (off) is in
		ShadowLooper.idleMainLooper();
		screen.findViewById(R.id.device_switch_btn).performClick();
		screen.findViewById(R.id.heating_btn).performClick();
		assertEquals("制热", ((TextView) screen.findViewById(R.id.mode_tv)).getText().toString());
		// fan, then heating while the key's sound still plays (its player is released for a new one): the dial works
		screen.findViewById(R.id.device_model_btn).performClick();
		screen.findViewById(R.id.heating_btn).performClick();
		// The first key's player was released, reaching END, when the next key was pressed while
		// it still played.
		assertEquals(State.END, shadowOf(sounds.get(0)).getState());
		dial(screen, 0, -1);
		// The dial's top is 23 ℃ and stores 7; its right, later, is 27 ℃ and stores 11, both 16
		// below the dial's degrees.
		assertEquals(7, remote().getTemperature());
		// the plug's next replies repeat its state (on): no sound plays again
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		List<State> played = sounds.stream().map(sound -> shadowOf(sound).getState()).collect(Collectors.toList());
		Thread.sleep(3500);
		ShadowLooper.idleMainLooper();
		assertEquals(played, sounds.stream().map(sound -> shadowOf(sound).getState()).collect(Collectors.toList()));
		// Fan mode, set before leaving, is what the plug reports when the panel reopens.
		screen.findViewById(R.id.device_model_btn).performClick();   // 送风

		// the code file is gone: a panel left while its download fails shows nothing
		File codes = new File(remote().getInfraredLocation());
		// With the file deleted, the next panel must download it again.
		assertTrue(codes.delete());
		TestAccount.http("/stub/down?on=2", null);   // the network fails
		// This panel opens and closes while downloads fail; after 2 s, idling the looper runs its
		// failure callbacks on the destroyed screen.
		Robolectric.buildActivity(InfraredDeviceMainActivity.class, screen.getIntent()).setup().pause().stop().destroy();
		Thread.sleep(2000);
		ShadowLooper.idleMainLooper();
		TestAccount.http("/stub/down?on=0", null);
		// the panel opened again from home fetches it, and shows the state the plug reports
		final Activity again = tapIcon();
		assertTrue(again instanceof InfraredDeviceMainActivity);
		// The reopened panel shows 送风, the mode the plug reports, before any key is pressed on it.
		AppStart.idleUntil(() -> "送风".equals(((TextView) again.findViewById(R.id.mode_tv)).getText().toString()));
		// The key is pressed on the first panel, which is still alive; the reopened one must show
		// 制热 and the code file must be refetched.
		screen.findViewById(R.id.heating_btn).performClick();
		AppStart.idleUntil(() -> codes.length() > 0 && "制热".equals(((TextView) again.findViewById(R.id.mode_tv)).getText().toString()));
		assertEquals(0, remote().getSwitchs());
		assertEquals(4, remote().getMode());
		dial(again, 1, 0);   // the dial, disabled in fan mode, works again
		assertEquals(11, remote().getTemperature());

		again.findViewById(R.id.timing_btn).performClick();
		// getNextStartedActivity removes the intent it returns, so the energy check below gets the
		// next one.
		Intent timing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TimingMainActivity.class.getName(), timing.getComponent().getClassName());
		// The timing screen gets the remote's addressCode, and the energy screen gets the plug's
		// "mac", the extra EnergyMenuActivity reads.
		assertEquals(remote().getAddressCode(), timing.getStringExtra("addressCode"));
		again.findViewById(R.id.energy_consumption_btn).performClick();
		Intent energy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EnergyMenuActivity.class.getName(), energy.getComponent().getClassName());
		assertEquals(MAC, energy.getStringExtra("mac"));

		// the panel's view made again (its page detached and attached): the old view's players are released
		long live = sounds.stream().filter(sound -> shadowOf(sound).getState() != State.END).count();
		// Page 0 of vp_display2's adapter is the panel fragment; detaching and attaching it
		// destroys and rebuilds its view.
		Fragment panel = ((FragmentPagerAdapter) ((ViewPager) again.findViewById(R.id.vp_display2)).getAdapter()).getItem(0);
		FragmentManager fm = ((FragmentActivity) again).getSupportFragmentManager();
		fm.beginTransaction().detach(panel).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(panel).commit();
		fm.executePendingTransactions();
		// The number of players not in END is the same after the view is rebuilt as before it.
		assertEquals(live, sounds.stream().filter(sound -> shadowOf(sound).getState() != State.END).count());
	}

	/** Line of the code file for a remote state: on/off, mode, temperature offset, wind, swing (and key for 15000). */
	@Test
	public void codeFileLineOfTheRemoteState() {
		assertEquals(1, InfraredFormatsUtil.getIndexData("device_switch_btn", 3000, 0, 0, 0, 0, 0, 0));
		assertEquals(1501, InfraredFormatsUtil.getIndexData("device_switch_btn", 3000, 1, 0, 0, 0, 0, 0));
		// Strides for 3000 lines: 1500 switch, 300 mode, 20 temperature, 5 wind, 1 swing, plus 1;
		// the last argument, 2, adds nothing, so the line is 1200 + 280 + 15 + 4 + 1 = 1500.
		assertEquals(4 * 300 + 14 * 20 + 3 * 5 + 4 + 1, InfraredFormatsUtil.getIndexData("x", 3000, 0, 4, 14, 3, 4, 2));
		// For 15000 lines the strides are 7500, 1500, 100, 25, 5 and 1, and the key counts: 7500 +
		// 1500 + 1000 + 50 + 5 + 2 + 1 = 10058.
		assertEquals(7500 + 1500 + 10 * 100 + 2 * 25 + 5 + 2 + 1, InfraredFormatsUtil.getIndexData("x", 15000, 1, 1, 10, 2, 1, 2));
	}

	/** transform writes the code line into the format's template at its "from-count" slots, or takes the line whole. */
	@Test
	public void transformFillsTheTemplateSlots() {
		// Slot 2-3 writes code items 05, 06 and 07 into positions 2 to 4, and slot 7-1 writes the
		// next item, 08, at position 7; positions 0, 1, 5 and 6 keep A0, B1, C5 and C6.
		assertArrayEquals(new String[] { "A0", "B1", "05", "06", "07", "C5", "C6", "08" },
				InfraredFormatsUtil.transform("2-3|7-1", "A0,B1,C2,C3,C4,C5,C6,C7", "05,06,07,08"));
		// 0-0 leaves the template aside and returns the code line's items as they are.
		assertArrayEquals(new String[] { "01", "02", "03" }, InfraredFormatsUtil.transform("0-0|", "A0,B1,C2", "01,02,03"));
	}
}
