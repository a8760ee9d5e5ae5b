/*
 * Exercises the home screen against a plug reached either on the LAN or only through the cloud
 * relay. home() registers an account and its plug (with a remote when asked) over HTTP, marks the
 * plug online, stores the credentials and launches the app until MainActivity shows. plug() then
 * waits until DeviceHolder reports the wanted kind of link. row() and edit() act on the first list
 * row, and later() moves the clock and nudges NetworkService so its threads act on the new time.
 * Tests leave the service running, so stopService() stops it after each one.
 */
package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.droid.utils.ByteUtil;
import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.ReceviedDataParser;
import com.pelralia.sanxing.service.NetworkService;
import com.pelralia.sanxing.storage.PreferenceStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Home screen and plugs: the plug stand-in at 10.77.0.2 (its MAC below) and the cloud's relay. */
@RunWith(AppStart.Runner.class)
public class DevicesTest {

	/**
	 * MAC of the plug that every test registers; the parser test builds its frames around it as
	 * well.
	 */
	static final String PLUG = "ACCF23A1B2C3", PASS = "secret1";
	/**
	 * Account of the current test, kept so deleteRemovesAndSyncsUp can query the cloud's list with
	 * the same credentials.
	 */
	String phone;

	/** The account's plug as another phone of it stored it on the cloud (device/edit, infrared/edit when ir). */
	Activity home(boolean lan, boolean ir) throws Exception {
		phone = TestAccount.newPhone();
		TestAccount.create(phone, PASS);
		// The API takes the password as its MD5 digest and lastOperation as the current time in
		// milliseconds.
		String who = "accessKey=YOUR_ACCESS_KEY&username=" + phone + "&password=" + StringUtil.encodeMD5(PASS)
				+ "&macAddress=" + PLUG + "&lastOperation=" + System.currentTimeMillis();
		TestAccount.http("/api/device/edit", who + "&companyCode=FA&deviceType=DA&authCode=0001&deviceName=Desk&imageName=&label=&type=0");
		if (ir) {
			TestAccount.http("/api/infrared/edit", who + "&addressCode=000001&deviceId=1&brand=Gree&series=1&fid=1&deviceName=AC&type=0&imageName=&orderNumber=1");
		}
		// Marks the plug online at the address the LAN tests later assert, so both the relay path
		// and the LAN search can find it.
		TestAccount.http("/stub/online?mac=" + PLUG + "&on=1&ip=10.77.0.2", null);
		// Credentials are saved before launch, so the app can reach MainActivity for this account
		// without typing on the login screen.
		PreferenceStorage ps = new PreferenceStorage(RuntimeEnvironment.getApplication());
		ps.setUsername(phone);
		ps.setPassword(PASS);
		AppStart.launch(); // the host's Wi-Fi, then this test's network
		if (!lan) { // a network of its own: the app's broadcast comes back to itself only
			DhcpInfo dhcp = new DhcpInfo();
			dhcp.ipAddress = AppStart.PHONE_IP;
			// With every mask bit set, the network holds only the phone's own address, so the
			// broadcast address derived from it is that same address.
			dhcp.netmask = 0xffffffff;
			shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		}
		// Whatever screens come before MainActivity are taken off the queue and dropped in order.
		Activity screen = AppStart.next();
		while (!(screen instanceof MainActivity)) {
			screen = AppStart.next();
		}
		return screen;
	}

	/** Lets the service's timers (receiver start, online query) run and waits for the plug's state. */
	static Device plug(final boolean local) throws Exception {
		AppStart.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the clock 500 ms, so the service's delayed tasks fire while the
				// wait also gives its real threads time.
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
				Device d = DeviceHolder.getInstance().getDevice(PLUG);
				// A local wait needs a LAN link; any other wait needs the plug online but not
				// local, which means it is reached through the relay only.
				return d != null && (local ? d.isLocalConnect() : d.isOnline() && !d.isLocalConnect());
			}
		});
		return DeviceHolder.getInstance().getDevice(PLUG);
	}

	static View row(Activity main, int id) {
		ListView list = (ListView) main.findViewById(R.id.lv_device);
		// populateItems lays the adapter's rows out as children, which getChildAt(0) needs;
		// calling it on every lookup reads a refreshed list afresh.
		shadowOf(list).populateItems();
		return list.getChildAt(0).findViewById(id);
	}

	/** Opens a row's edit panel and taps one of its entries. */
	static void edit(Activity main, int id) {
		// The entries sit in the row's panel, which the modify_device tap opens, so the row is
		// looked up again after that tap.
		row(main, R.id.modify_device).performClick();
		row(main, id).performClick();
	}

	/** Moves the clock on; a command (4137, as the info screen sends) wakes the service's threads to see it. */
	static void later(int seconds) throws Exception {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		// The service is reached by calling onBind on the instance AppStart keeps, not through a
		// real binding.
		new Messenger(AppStart.services.get(NetworkService.class.getName()).onBind(null)).send(Message.obtain(null, 4137, PLUG));
		// Real time for the network threads to act on the new clock before the main looper runs
		// whatever they posted.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stopService() throws Exception {
		// Stops the service each test starts, so its timers and threads do not carry over into the
		// next test.
		AppStart.stopNetwork();
	}

	@Test
	public void homeScreenMenuSearchAndLogout() throws Exception {
		Activity main = TestAccount.loginFromStart(TestAccount.newPhone(), PASS);
		AppStart.idleUntil(() -> main.getString(R.string.server_connect_notify).equals(ShadowToast.getTextOfLatestToast())); // bound and 8193 sent: the relay joined
		// A new account has no plugs, so the list starts empty.
		assertEquals(0, ((ListView) main.findViewById(R.id.lv_device)).getAdapter().getCount());
		Messenger service = new Messenger(AppStart.services.get(NetworkService.class.getName()).onBind(null));
		service.send(Message.obtain(null, 4101, PLUG)); // info and version queries for a MAC the account lacks: passed over
		service.send(Message.obtain(null, 4103, PLUG));
		// Idling runs whatever the service posted back; the test only needs these unknown-MAC
		// queries to cause no failure.
		ShadowLooper.idleMainLooper();
		// ids and screens are parallel arrays: the click at index i must start the screen at the
		// same index.
		int[] ids = { R.id.add_device_btn, R.id.personal_set_rl, R.id.system_set_rl, R.id.message_rl, R.id.feedback_rl, R.id.about_rl };
		Class<?>[] screens = { SeachDerviceMainActivity.class, PersonalData.class, SystemSettingMainActivity.class,
				MessageListActivity.class, FeedbackActivity.class, AboutMainActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			// getNextStartedActivity consumes the intent, so each round sees only the screen its
			// own click started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.loginout_rl).performClick();
		// The login screen is started only once the logout dialog is confirmed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent out = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginMainActivity.class.getName(), out.getComponent().getClassName());
		assertTrue(out.getBooleanExtra("reLogin", false));
	}

	@Test
	public void plugOnLanFoundAndKeptByHeartbeat() throws Exception {
		Activity main = home(true, false);
		Device d = plug(true);
		assertEquals("Desk", ((TextView) row(main, R.id.device_name)).getText().toString());
		assertEquals(View.VISIBLE, row(main, R.id.seach_device).getVisibility());
		assertEquals("10.77.0.2", d.getIp());
		later(31); // heartbeat 0x61 after the plug's 30 s
		later(20); // past the first 45 s guard
		// 51 s in total passes both the plug's 30 s and the first 45 s guard, so the link is still
		// local only because the heartbeat was answered.
		assertTrue(d.isLocalConnect());
	}

	@Test
	public void plugThroughRelayAndLinkLoss() throws Exception {
		// Without a LAN, the plug can only come through the relay.
		Activity main = home(false, false);
		plug(false);
		AppStart.idleUntil(() -> shadowOf(row(main, R.id.device_icon).getBackground()).getCreatedFromResId() == R.drawable.add_device_btn_small); // the relay's online answer refreshed the row: not grey
		TestAccount.http("/stub/down?on=1", null); // the link is lost: the relay answers no heartbeat
		try {
			later(46); // no heartbeat answer within 1.5 x 30 s: offline
			AppStart.idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.server_disconnect_notify)));
		} finally {
			// Restored in finally so a failed assertion cannot leave the relay silent for later
			// tests.
			TestAccount.http("/stub/down?on=0", null);
		}
	}

	@Test
	public void networkChangeFindsThePlugOnTheLanAgain() throws Exception {
		Activity main = home(false, false);
		plug(false); // reached through the relay
		later(1); // the first LAN search has gone out, to this phone alone: the plug is lost on the LAN
		assertFalse(DeviceHolder.getInstance().getDevice(PLUG).isLocalConnect());
		shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(null); // Wi-Fi lost: no broadcast address
		// The broadcast is sent by hand because changing the DHCP info alone tells the app
		// nothing.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		later(3); // the LAN search after the change finds no address and sends nothing
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = AppStart.PHONE_IP;
		dhcp.netmask = 0x00ffffff; // the Wi-Fi of the plug again
		shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// plug(true) waits for the search after this second change to find the plug locally, at
		// the address set in home().
		assertEquals("10.77.0.2", plug(true).getIp());
	}

	@Test
	public void plugRepliesParsed() throws Exception { // the plug's reply, locked (flag bit 2)
		byte[] f = ByteUtil.parseHexStringToArray("A106" + PLUG + "0013" + "0001DAFA0001" + "0B" + "0220" + "0123" + "00001250" + "00000150");
		// parseLocalData returns a map; the parsed plug sits under the "device" key.
		Device d = (Device) ReceviedDataParser.parseLocalData(f).get("device");
		assertEquals(1, d.getLockStatus());
		assertEquals(220f, d.getEnergyParameter().getV(), 0.001f);
		assertEquals(1.23f, d.getEnergyParameter().getI(), 0.001f);
		assertEquals(1.5f, d.getEnergyParameter().getU(), 0.001f);

		// air-conditioner state (addr mode temp wind ..): 26 ℃ is offset 0x0A; an address with no remote here is passed over
		new PreferenceStorage(RuntimeEnvironment.getApplication()).setUsername("13800000000");
		InfraredDevice ac = new InfraredDevice();
		ac.setMac(PLUG);
		ac.setAddressCode("000001");
		// Registers a remote at address 000001 on the plug, so only frames for that address can
		// yield an infraredDevice.
		new InfraredDeviceDao().addInfraredDevice(ac, false);
		f = ByteUtil.parseHexStringToArray("A102" + PLUG + "000D" + "0001DAFA0001" + "0D" + "000001" + "010A02");
		// getTemperature returns the raw offset, 10, not the degrees.
		assertEquals(10, ((InfraredDevice) ReceviedDataParser.parseLocalData(f).get("infraredDevice")).getTemperature());
		f = ByteUtil.parseHexStringToArray("A102" + PLUG + "000D" + "0001DAFA0001" + "0D" + "000002" + "010A02");
		// The same frame for address 000002, which has no remote: nothing is returned under
		// infraredDevice.
		assertNull(ReceviedDataParser.parseLocalData(f).get("infraredDevice"));
		// A longer frame of another kind for the unknown address; both the LAN parser and the
		// stream parser for relay data must return no remote.
		f = ByteUtil.parseHexStringToArray("A102" + PLUG + "000F" + "0001DAFA0001" + "14" + "000002" + "010A020000");
		assertNull(ReceviedDataParser.parseLocalData(f).get("infraredDevice"));
		assertNull(ReceviedDataParser.parseServerData(new ByteArrayInputStream(f)).get("infraredDevice"));
	}

	@Test
	public void iconOpensRemoteOfThatPlug() throws Exception {
		Activity main = home(true, true);
		plug(true);
		// Without a media info provider, Robolectric's MediaPlayer fails when the remote screen
		// prepares its sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the remote's sounds
		row(main, R.id.device_icon).performClick();
		Activity remote = AppStart.next();
		assertTrue(remote instanceof InfraredDeviceMainActivity);
		assertEquals(PLUG, remote.getIntent().getStringExtra("mac"));
	}

	@Test
	public void deviceInformationAndFirmwareUpgrade() throws Exception {
		Activity main = home(true, false);
		plug(true);
		edit(main, R.id.device_info_tv);
		final Activity info = AppStart.next();
		// Waits until the voltage text ends with its unit and the upgrade button is shown, which
		// means the firmware answer has arrived.
		AppStart.idleUntil(() -> ((TextView) info.findViewById(R.id.now_voltage_value_tv)).getText().toString().endsWith("V")
						&& info.findViewById(R.id.is_upgrade_firmware).getVisibility() == View.VISIBLE);
		assertEquals("1.0", ((TextView) info.findViewById(R.id.firmware_version_tv)).getText().toString());
		info.findViewById(R.id.is_upgrade_firmware).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast and the finish follow the confirm after a delay, which 2 s of clock covers.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("升级请求已发送，在此期间请勿将设备断电", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
		TestAccount.http("/stub/firmware?version=1.10&upgradeVersion=1.9.1", null); // an older package
		try {
			edit(main, R.id.device_info_tv);
			final Activity older = AppStart.next();
			AppStart.idleUntil(() -> "1.10".equals(((TextView) older.findViewById(R.id.firmware_version_tv)).getText().toString()));
			// Installed 1.10 against package 1.9.1: compared as text, "1.9.1" would rank higher,
			// so the hidden button shows the versions are compared as numbers.
			assertEquals(View.GONE, older.findViewById(R.id.is_upgrade_firmware).getVisibility());
			TestAccount.http("/stub/firmware?version=1.9&upgradeVersion=1.10", null); // a newer one, confirmed before the service connects
			// An unbindable NetworkService means the info screen never connects, so the confirm
			// below runs with no service connection.
			shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(main, NetworkService.class));
			edit(main, R.id.device_info_tv);
			final Activity newer = AppStart.next();
			AppStart.idleUntil(() -> newer.findViewById(R.id.is_upgrade_firmware).getVisibility() == View.VISIBLE);
			newer.findViewById(R.id.is_upgrade_firmware).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Confirming while no connection exists must not throw; reaching the end is the check.
			ShadowLooper.idleMainLooper();
		} finally {
			// Puts back the stub's default versions, which the first part of this test relies on,
			// even after a failure.
			TestAccount.http("/stub/firmware?version=1.0&upgradeVersion=1.1", null);
		}
	}

	@Test
	public void renameAndRoomSaved() throws Exception {
		Activity main = home(true, false);
		plug(true);
		edit(main, R.id.modify_device_tv);
		Activity modify = AppStart.next();
		((TextView) modify.findViewById(R.id.modify_dervice_name_et)).setText("Lamp");
		modify.findViewById(R.id.master_bedroom).performClick();
		modify.findViewById(R.id.complete_modify_btn).performClick();
		assertTrue(modify.isFinishing());
		DeviceHolder.getInstance().load(); // from the database
		assertEquals("Lamp", DeviceHolder.getInstance().getDevice(PLUG).getName());
		assertEquals("主卧", DeviceHolder.getInstance().getDevice(PLUG).getDeviceLocation());
		edit(main, R.id.modify_device_tv); // again: another name and room, then the plug reports a state change
		Activity again = AppStart.next();
		((TextView) again.findViewById(R.id.modify_dervice_name_et)).setText("Desk lamp");
		again.findViewById(R.id.drawing_room).performClick();
		// 4101 makes the plug answer while the edit screen is open; that answer must not overwrite
		// the name and room being edited.
		new Messenger(AppStart.services.get(NetworkService.class.getName()).onBind(null)).send(Message.obtain(null, 4101, PLUG));
		ShadowLooper.idleMainLooper();
		Thread.sleep(1000); // the plug's info answer: 12290
		ShadowLooper.idleMainLooper();
		again.findViewById(R.id.complete_modify_btn).performClick();
		// Name and room are joined so that one assertion shows both values.
		assertEquals("Desk lamp客厅", DeviceHolder.getInstance().getDevice(PLUG).getName() + DeviceHolder.getInstance().getDevice(PLUG).getDeviceLocation());
	}

	@Test
	public void deleteRemovesAndSyncsUp() throws Exception {
		Activity main = home(true, false);
		plug(true);
		edit(main, R.id.delete_device_tv);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion runs after the dialog closes; one second of clock lets the list update.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(DeviceHolder.getInstance().getDevice(PLUG));
		assertEquals(0, ((ListView) main.findViewById(R.id.lv_device)).getAdapter().getCount());
		DeviceHolder.getInstance().load(); // the row stays, marked deleted, until it is synced
		assertNull(DeviceHolder.getInstance().getDevice(PLUG));
		AppStart.startServices(); // SynchUpService sends the deletion
		// Polls the cloud's device list until the MAC is gone, which shows the deletion reached
		// the server.
		AppStart.idleUntil(() -> !TestAccount.http("/api/device/list?accessKey=YOUR_ACCESS_KEY&username=" + phone + "&password="
						+ StringUtil.encodeMD5(PASS), null).contains(PLUG));
	}

	@Test
	public void scrolledRowsShowAndOpenTheirOwnPlug() throws Exception {
		phone = TestAccount.newPhone();
		TestAccount.create(phone, PASS);
		String who = "accessKey=YOUR_ACCESS_KEY&username=" + phone + "&password=" + StringUtil.encodeMD5(PASS)
				+ "&lastOperation=" + System.currentTimeMillis() + "&macAddress=ACCF23A1B0";
		// Eight plugs whose MACs end in 10 to 17, with orderNumber fixing their order; only the
		// first gets a remote below.
		for (int i = 10; i < 18; i++) {
			TestAccount.http("/api/device/edit", who + i + "&companyCode=FA&deviceType=DA&authCode=0001&deviceName=P" + i + "&imageName=&label=&type=0&orderNumber=" + i);
		}
		TestAccount.http("/api/infrared/edit", who + "10&addressCode=000001&deviceId=1&brand=B&series=1&fid=1&deviceName=AC&type=0&imageName=&orderNumber=1");
		MainActivity main = TestAccount.home(phone, PASS);
		ListView list = (ListView) main.findViewById(R.id.lv_device);
		// Waits until the first row shows the remote's mode, so a reused row would still carry
		// that text if the adapter did not clear it.
		AppStart.until(() -> list.getChildCount() > 0 && "制冷".equals(((TextView) list.getChildAt(0).findViewById(R.id.device_mode)).getText().toString()));
		// One pixel more than a row's height pushes the first row's view out, so the ListView
		// reuses it further down.
		list.scrollListBy(list.getChildAt(0).getHeight() + 1); // the first plug's row goes off the top and comes back below
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only the first plug has a remote, so every row visible after the scroll must show an
			// empty mode.
			assertEquals("", ((TextView) row.findViewById(R.id.device_mode)).getText().toString());
			row.findViewById(R.id.modify_device).performClick();
			row.findViewById(R.id.device_info_tv).performClick();
			// The info screen must receive the MAC of the item at that position, not that of the
			// plug the reused view was first made for.
			assertEquals(((Device) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getMac(),
					shadowOf(main).getNextStartedActivity().getStringExtra("item"));
		}
	}
}
