/*
 * Runs sharing end to end between accounts. Helpers create fresh accounts and a plug owner on the
 * cloud server (Cloud) through its HTTP API, open the app as a chosen account, and drive screens
 * by clicking views and reading adapter rows. Tests then compare what the screens show with what
 * the cloud reports, read through call as another phone of the same user. The cloud's store lasts
 * for the whole run, so every test makes new phone numbers; DeviceHolder is a singleton and is
 * read for the plug the current account sees.
 */
package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.tencent.android.tpush.XGPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Sharing a plug, share management, share requests and push, between accounts on the cloud stand-in. */
@RunWith(AppStart.Runner.class)
public class SharingTest {

	/**
	 * PW is the plain password. create and call both send StringUtil.encodeMD5 of it, so the
	 * stored form and the sent form match.
	 */
	static final String PW = "secret1", MAC = "ACCF23A1B2C3";

	/** What another phone of that user sends to the cloud. */
	static String call(String user, String path, String form) throws Exception {
		// TestAccount.http always uses an https URL, which matters because Cloud answers 403 to
		// any password field sent over plain HTTP. The form is appended without encoding, so
		// values must not contain & or =.
		return TestAccount.http(path, "accessKey=YOUR_ACCESS_KEY&username=" + user + "&password=" + StringUtil.encodeMD5(PW) + "&" + form);
	}

	static String account() throws Exception {
		// A new number on every call, so accounts left from earlier tests never collide.
		String phone = TestAccount.newPhone();
		TestAccount.create(phone, PW);
		return phone;
	}

	/** An account whose plug the cloud learnt from the device upload of its phone. */
	static String owner() throws Exception {
		String phone = account();
		// type=0 marks the row as the account's own. /api/device/list gives rows seen through a
		// share type 1 instead.
		call(phone, "/api/device/edit", "macAddress=" + MAC + "&companyCode=FA&deviceType=DA&authCode=0001&deviceName=Plug&type=0&lastOperation=1");
		return phone;
	}

	static View row(Activity a, int list, int pos) {
		ListView lv = (ListView) a.findViewById(list);
		// Asks the adapter for a fresh row view, so a row can be read or clicked without the
		// ListView having laid it out.
		return lv.getAdapter().getView(pos, null, lv);
	}

	static int count(Activity a, int list) {
		ListView lv = (ListView) a.findViewById(list);
		// -1 means "no adapter yet", which is different from an empty list. Waits for 2 or 0
		// therefore pass only after the screen has set its adapter.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	/** The plug's row on the home screen: share. */
	static SharedActivity shareScreen(String owner) throws Exception {
		MainActivity home = TestAccount.home(owner, PW);
		List<?> devices = DeviceHolder.getInstance().getDeviceList();
		// The row index is the plug's position in DeviceHolder's list, which relies on the home
		// list showing devices in that order. If the plug never reached DeviceHolder, indexOf
		// gives -1 and getView fails.
		row(home, R.id.lv_device, devices.indexOf(DeviceHolder.getInstance().getDevice(MAC))).findViewById(R.id.device_share_tv).performClick();
		return (SharedActivity) AppStart.next();
	}

	static String send(SharedActivity s, String phone) {
		((EditText) s.findViewById(R.id.phone_et)).setText(phone);
		s.findViewById(R.id.sent).performClick();
		// When the screen refuses the number, the latest toast is its refusal message, which this
		// returns.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void shareThePlugFromItsRow() throws Exception {
		String owner = owner(), friend = account();
		SharedActivity s = shareScreen(owner);
		send(s, friend);
		// Waits until the screen closes itself before checking the success toast and the friend's
		// share list.
		AppStart.idleUntil(() -> s.isFinishing());
		assertTrue(ShadowToast.showedToast(s.getString(R.string.shared_success)));
		// Cloud builds the content as owner + "向您分享了" + "设备：" + deviceName, so this text names the
		// Plug row made in owner().
		assertTrue(call(friend, "/api/shareHistory/list", "").contains(owner + "向您分享了设备：Plug"));
	}

	@Test
	public void phoneNumberIsCheckedBeforeSharing() throws Exception {
		String owner = owner();
		SharedActivity s = shareScreen(owner);
		// A blank entry, a ten-digit number and the owner's own number are each refused with a
		// toast.
		assertEquals(s.getString(R.string.put_numer), send(s, "  "));
		assertEquals(s.getString(R.string.number_wrong), send(s, "1380013800"));
		assertEquals("同一个账号不能再进行分享", send(s, owner));
		// After the looper has run, the screen must still be open, because no refusal finishes it.
		ShadowLooper.idleMainLooper();
		assertFalse(s.isFinishing());
		// The owner's share list for the MAC is still empty, so none of the three attempts reached
		// the cloud.
		assertTrue(call(owner, "/api/shareHistory/get", "macAddress=" + MAC).contains("\"list\":[]"));
	}

	@Test
	public void shareManageCancelsShares() throws Exception {
		String owner = owner(), a = account(), b = account();
		for (String to : new String[] { a, b }) {
			// Two plug shares made straight on the cloud. They are never agreed, but
			// shareHistory/get lists them for the owner anyway.
			call(owner, "/api/shareHistory/request", "toUsername=" + to + "&shareType=0&macAddress=" + MAC);
		}
		shareScreen(owner).findViewById(R.id.share_manage).performClick();
		ShareManageActivity m = (ShareManageActivity) AppStart.next();
		int list = R.id.message_list;
		AppStart.idleUntil(() -> count(m, list) == 2);
		// Row 1 is b's share, so the screen keeps the cloud's order of requests and words each row
		// from the owner's side.
		assertEquals("您向" + b + "分享了设备：Plug", ((TextView) row(m, list, 1).findViewById(R.id.context_replay_tv)).getText().toString());
		// the row's cancel
		row(m, list, 0).findViewById(R.id.cancel_share_manage).performClick();
		// Cancel asks for confirmation first, and only the dialog's positive button goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idleUntil(() -> count(m, list) == 1);
		// selection mode: check the row, then the delete bar
		ListView lv = (ListView) m.findViewById(list);
		// Calls the long-press listener directly, with no row view, to enter selection mode.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		row(m, list, 0).findViewById(R.id.cb_delete).performClick();
		m.findViewById(R.id.iv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idleUntil(() -> count(m, list) == 0);
		// b's incoming list is empty as well. This shows the delete reached the cloud, which
		// removes a share for either of its two users.
		assertTrue(call(b, "/api/shareHistory/list", "").contains("\"list\":[]"));
		// a refresh that the server fails gives the refresh button back
		TestAccount.http("/stub/down?on=1", null);
		try {
			m.findViewById(R.id.fresh).performClick();
			// After the failed request, the refresh button is expected to be visible again.
			AppStart.idleUntil(() -> m.findViewById(R.id.fresh).getVisibility() == View.VISIBLE);
		} finally {
			TestAccount.http("/stub/down?on=0", null);
		}
	}

	/** The home screen of an account that two share requests (a plug, then all) were sent to. */
	static MainActivity requested() throws Exception {
		String owner = owner(), friend = account();
		// The plug share comes first and the account share (shareType=1, no MAC) second. The cloud
		// lists them in that order, so row 0 is the plug share and row 1 the account share.
		call(owner, "/api/shareHistory/request", "toUsername=" + friend + "&shareType=0&macAddress=" + MAC);
		call(owner, "/api/shareHistory/request", "toUsername=" + friend + "&shareType=1");
		return TestAccount.home(friend, PW);
	}

	/** The menu's messages: the list once both requests are shown. */
	static MessageListActivity messages(MainActivity home) throws Exception {
		home.findViewById(R.id.message_rl).performClick();
		MessageListActivity messages = (MessageListActivity) AppStart.next();
		// The list loads from the cloud after the screen starts, so this waits for both rows.
		AppStart.idleUntil(() -> count(messages, R.id.message_list) == 2);
		return messages;
	}

	@Test
	public void agreedShareBringsThePlug() throws Exception {
		MainActivity home = requested();
		MessageListActivity messages = messages(home);
		int list = R.id.message_list;
		// Rejecting the account share must not bring the plug, because the cloud counts only
		// agreed shares.
		row(messages, list, 1).findViewById(R.id.reject_bt).performClick();
		AppStart.idleUntil(() -> "已拒绝".equals(((TextView) row(messages, list, 1).findViewById(R.id.state_tv)).getText().toString()));
		assertNull(DeviceHolder.getInstance().getDevice(MAC));
		row(messages, list, 0).findViewById(R.id.agree_bt).performClick();
		// Once the plug share is agreed, the cloud lists the owner's Plug row to the friend,
		// copied with type 1.
		AppStart.idleUntil(() -> DeviceHolder.getInstance().getDevice(MAC) != null);
		AppStart.idleUntil(() -> "已同意".equals(((TextView) row(messages, list, 0).findViewById(R.id.state_tv)).getText().toString()));
		messages.finish();
		// The name is the owner's deviceName, because sharedRows copies the owner's row as stored.
		assertEquals("Plug", DeviceHolder.getInstance().getDevice(MAC).getName());
		assertTrue(count(home, R.id.lv_device) >= 1);
	}

	@Test
	public void pushKeptUnreadUntilTheListIsReadAndMessagesDeletedByLongPress() throws Exception {
		MainActivity home = requested();
		// A share push (msgType 1) arrives while home is open. Pausing and resuming home makes it
		// redraw the unread mark.
		XGPushService.deliver(home, "有人向您分享了设备", "{\"msgType\":\"1\",\"shareType\":\"0\",\"shareId\":\"5\"}");
		ShadowLooper.idleMainLooper();
		new Instrumentation().callActivityOnPause(home);
		new Instrumentation().callActivityOnResume(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.message_iv_notifications).getVisibility());
		MessageListActivity messages = messages(home);
		int list = R.id.message_list;
		ListView lv = (ListView) messages.findViewById(list);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertEquals(View.VISIBLE, messages.findViewById(R.id.ll_delete).getVisibility());
		row(messages, list, 0).findViewById(R.id.cb_delete).performClick();
		messages.findViewById(R.id.iv_delete).performClick();
		// The confirm button is in the screen's own popup window, not in an AlertDialog, so it is
		// reached through mConfirmDeleteWindow.
		messages.mConfirmDeleteWindow.getContentView().findViewById(R.id.confirm).performClick();
		// The row count is checked at once, without waiting for the cloud.
		assertEquals(1, count(messages, list));
		new Instrumentation().callActivityOnResume(home);
		// Once the list has been read, home's next resume hides the unread mark.
		assertEquals(View.GONE, home.findViewById(R.id.message_iv_notifications).getVisibility());
	}

	/** What a tap on the only notification shown opens. */
	static Intent tap(NotificationManager nm) {
		// Fails unless exactly one notification is shown. Otherwise returns the intent that its
		// content PendingIntent would start.
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		return shadowOf(shown.get(0).contentIntent).getSavedIntent();
	}

	@Test
	public void pushBecomesNotificationWithSound() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		MainActivity home = TestAccount.home(account(), PW);
		// the phone's notification sound
		Uri sound = Uri.parse("content://media/internal/audio/media/7");
		Settings.System.putString(ctx.getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
		final List<MediaPlayer> played = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		XGPushService.deliver(ctx, "有人向您分享了设备", "{\"msgType\":\"1\",\"url\":\"\",\"shareType\":\"0\",\"shareId\":\"5\"}");
		ShadowLooper.idleMainLooper();
		// Tapping a share push's notification opens the start screen.
		assertEquals(LoginStartActivity.class.getName(), tap(nm).getComponent().getClassName());
		// Clears the first notification so that tap again finds exactly one.
		nm.cancelAll();
		// A msgType 0 push carries a URL, and its notification opens that URL with ACTION_VIEW.
		XGPushService.deliver(ctx, "新版本", "{\"msgType\":\"0\",\"url\":\"http://updates.example/news.html\"}");
		ShadowLooper.idleMainLooper();
		Intent view = tap(nm);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://updates.example/news.html", view.getDataString());
		// One sound player per push. The second is still playing because idleMainLooper has not
		// moved the clock past its 500 ms.
		assertEquals(2, played.size());
		assertTrue(played.get(1).isPlaying());
		assertEquals(View.VISIBLE, home.findViewById(R.id.message_iv_notifications).getVisibility());
	}
}
