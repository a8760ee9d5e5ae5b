/*
 * Covers the account screens reached from the launcher, run against the cloud stub: the entry
 * screen and back-to-exit, login and its failures, push-tap routing, registration and password
 * reset with SMS codes, and, after login, personal data, password change, settings and feedback.
 * The static helpers here are also used by other tests. They type into fields, tap views and take
 * the next started screen from AppStart.next, wait on toasts and dialogs, and send requests
 * straight to the cloud, where a failed request reads as an empty string. Each test makes a fresh
 * phone number, and every stub outage it switches on is switched off in a finally.
 */
package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.domain.FeedBack;
import com.pelralia.sanxing.service.SynchUpService;
import com.pelralia.sanxing.storage.FileStorage;
import com.pelralia.sanxing.storage.PreferenceStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The account jobs from the entry screen against the cloud stand-in. */
@RunWith(AppStart.Runner.class)
public class AccountTest {

	/**
	 * Polls through AppStart.until, so it fails after about 10 s; the reset means a later wait for
	 * the same text needs a new toast.
	 */
	static void awaitToast(final String text) throws Exception {
		AppStart.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/**
	 * Matches the newest alert dialog's message against the string resource and hands back that
	 * dialog so the caller can press its button.
	 */
	static AlertDialog awaitDialog(final Activity a, final int text) throws Exception {
		AppStart.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& a.getString(text).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the caller checks its effects.
		ShadowLooper.idleMainLooper();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static Activity click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// The started screen is only recorded by Robolectric; AppStart.next builds it, or throws
		// AssertionError if none starts within about 10 s.
		return AppStart.next();
	}

	static String cloud(String path, String form) throws Exception {
		try {
			return TestAccount.http(path, form);
		} catch (java.io.IOException e) {
			// A failed request reads as "", so polled conditions such as contains or length() > 0
			// stay false and the wait goes on instead of throwing.
			return "";
		}
	}

	static boolean loginOk(String phone, String password) throws Exception {
		// The password goes out as its MD5, and success is read from the reply's opening
		// characters only.
		return cloud("/api/account/login", "accessKey=YOUR_ACCESS_KEY&username=" + phone + "&password="
				+ StringUtil.encodeMD5(password)).startsWith("{\"success\":true");
	}

	/** An SMS as the phone delivers it (GSM deliver PDU, UCS-2 text). */
	static void sms(Activity a, String text) throws Exception {
		// UTF-16BE gives two bytes per BMP character, so "Hello" becomes 10 bytes.
		byte[] ud = text.getBytes("UTF-16BE");
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The header's last byte carries ud.length, so the cast keeps the length exact only up to
		// 127 BMP characters (254 bytes).
		pdu.write(new byte[] {0, 4, 8, (byte) 0x81, 1, (byte) 0x96, 0, 0, 0, 8, 0x62, 0x21, 0x51, 0x71, 0, 0, 0, (byte) ud.length});
		pdu.write(ud);
		// Sent as an ordered broadcast, so receivers run by priority and any one of them can abort
		// it before lower ones see it.
		a.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu.toByteArray()}), null);
		ShadowLooper.idleMainLooper();
	}

	static Activity loginScreen() throws Exception {
		return click(AppStart.launch(), R.id.login_mian_btn);
	}

	/**
	 * Fills both fields and taps login without waiting; callers follow with AppStart.next or
	 * awaitToast.
	 */
	static void login(Activity login, String phone, String password) {
		type(login, R.id.phone_number1, phone);
		type(login, R.id.phone_pwd, password);
		login.findViewById(R.id.login_btn1).performClick();
	}

	@Test
	public void entryOpensLoginAndRegisterAndTwoBacksExit() throws Exception {
		Activity entry = AppStart.launch();
		entry.findViewById(R.id.login_main_reg_btn1).performClick();
		assertEquals(PhoneRegisterMainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		entry.findViewById(R.id.login_mian_btn).performClick();
		assertEquals(PhoneLoginMainActivity.class.getName(), shadowOf(entry).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The first back only shows the exit tip; the second, followed by 300 ms of looper time,
		// finishes the screen and kills the process.
		entry.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(entry.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(!entry.isFinishing());
		entry.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(entry.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void loginScreenLinksAndLogsInToHome() throws Exception {
		String phone = TestAccount.newPhone();
		TestAccount.create(phone, "secret1");
		// an avatar whose upload has not reached the cloud yet: its download answers 404
		cloud("/api/account/set", "username=" + phone + "&password=" + StringUtil.encodeMD5("secret1") + "&imageName=later.jpg");
		Activity login = loginScreen();
		assertTrue(click(login, R.id.forgot_password_tv) instanceof ForgetPasswordMainActivity);
		assertTrue(click(login, R.id.login_main_reg_btn1) instanceof PhoneRegisterMainActivity);
		((PhoneLoginMainActivity) login).weixinLogin(null);
		assertTrue(AppStart.next() instanceof com.pelralia.sanxing.activity.wxapi.WXEntryActivity);
		assertEquals("取消!", ShadowToast.getTextOfLatestToast());
		login(login, phone, "secret1");
		assertTrue(AppStart.next() instanceof MainActivity);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(MyApplication.getInstance().isAlreadyLogin());
		// The service was started during login, and AppStart.next ran it and so put it in
		// AppStart.services.
		assertTrue(AppStart.services.containsKey(SynchUpService.class.getName()));
		assertTrue(!new java.io.File(new FileStorage().getIconDir(), "later.jpg").exists()); // no error page kept as the avatar
	}

	/**
	 * A wrong password, an unknown phone and an unreachable server each give their own toast;
	 * /stub/down?on=1 holds the stub in its outage until on=0.
	 */
	@Test
	public void loginFailuresShowTheirMessage() throws Exception {
		String phone = TestAccount.newPhone();
		TestAccount.create(phone, "secret1");
		Activity login = loginScreen();
		login(login, phone, "wrong12");
		awaitToast(login.getString(R.string.tip_login_fail));
		login(login, TestAccount.newPhone(), "secret1");
		awaitToast(login.getString(R.string.tip_login_username_error));
		cloud("/stub/down?on=1", null);
		try {
			login(login, phone, "secret1");
			awaitToast(login.getString(R.string.tip_connect_server_fail));
		} finally {
			cloud("/stub/down?on=0", null);
		}
	}

	@Test
	public void pushTapOpensHomeOnlyWhenLoggedIn() throws Exception {
		// No launch happens here, so the simulated Wi-Fi and the network service are set up
		// directly.
		AppStart.host();
		for (boolean in : new boolean[] {false, true}) {
			MyApplication.getInstance().setAlreadyLogin(in);
			Robolectric.buildActivity(LoginStartActivity.class).setup();
			// One second of looper time lets any delayed start of the next screen run.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals((in ? MainActivity.class : LoginMainActivity.class).getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void registerWithSmsCodeOpensLogin() throws Exception {
		final String phone = TestAccount.newPhone();
		Activity reg = click(AppStart.launch(), R.id.login_main_reg_btn1);
		type(reg, R.id.reg_phone_number, phone);
		reg.findViewById(R.id.forget_reg_btn).performClick();
		// Polls the stub until it holds a code for this phone, which shows the request reached the
		// cloud.
		AppStart.until(() -> cloud("/stub/sms?username=" + phone, null).contains("smsCode"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("30秒后重新发送", ((TextView) reg.findViewById(R.id.forget_reg_btn)).getText().toString());
		List<Intent> inbox = new ArrayList<Intent>(); // the phone's messaging app, after the app's receivers
		reg.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				inbox.add(i);
			}
		}, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		sms(reg, "Hello");
		// The app's receiver lets an SMS that carries no code pass on to the later receiver.
		assertEquals(1, inbox.size());
		sms(reg, new JSONObject(cloud("/stub/sms?username=" + phone, null)).getString("sms"));
		// The stub's SMS text, delivered as a real SMS, must leave exactly the stored code in the
		// field.
		assertEquals(TestAccount.smsCode(phone), ((TextView) reg.findViewById(R.id.smscode_et)).getText().toString());
		type(reg, R.id.reg_phone_pwd, "secret1");
		reg.findViewById(R.id.reg_btn).performClick();
		ok(awaitDialog(reg, R.string.tip_signup_success));
		assertTrue(AppStart.next() instanceof PhoneLoginMainActivity);
		assertTrue(AppStart.next() instanceof MainActivity); // it logs in with the new account by itself
	}

	/**
	 * A taken phone is refused as soon as a code is asked for, and the made-up code 000000 fails
	 * the signup.
	 */
	@Test
	public void registerRefusesTakenNameAndWrongCode() throws Exception {
		String phone = TestAccount.newPhone();
		TestAccount.create(phone, "secret1");
		Activity reg = click(AppStart.launch(), R.id.login_main_reg_btn1);
		type(reg, R.id.reg_phone_number, phone);
		reg.findViewById(R.id.forget_reg_btn).performClick();
		awaitToast("用户名已存在");
		type(reg, R.id.reg_phone_number, TestAccount.newPhone());
		type(reg, R.id.reg_phone_pwd, "secret1");
		type(reg, R.id.smscode_et, "000000");
		reg.findViewById(R.id.reg_btn).performClick();
		awaitToast(reg.getString(R.string.tip_signup_fail));
	}

	/**
	 * Walks the reset through its failures first (unknown phone, cloud outage, wrong code) before
	 * the stored code opens the new-password screen.
	 */
	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		final String phone = TestAccount.newPhone();
		TestAccount.create(phone, "secret1");
		Activity forget = click(loginScreen(), R.id.forgot_password_tv);
		type(forget, R.id.forget_pwd_phone_et, TestAccount.newPhone());
		forget.findViewById(R.id.forget_reg_btn).performClick();
		awaitToast("用户名不存在");
		type(forget, R.id.forget_pwd_phone_et, phone);
		cloud("/stub/down?on=1", null);
		try {
			forget.findViewById(R.id.forget_reg_btn).performClick();
			awaitToast(forget.getString(R.string.tip_connect_server_fail));
		} finally {
			cloud("/stub/down?on=0", null);
		}
		forget.findViewById(R.id.forget_reg_btn).performClick();
		AppStart.until(() -> cloud("/stub/sms?username=" + phone, null).contains("smsCode"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the resend countdown runs
		type(forget, R.id.smscode_et, "000000");
		forget.findViewById(R.id.complete_btn).performClick();
		awaitToast("验证码错误");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("获取验证码", ((TextView) forget.findViewById(R.id.forget_reg_btn)).getText().toString()); // a new code can be asked for
		type(forget, R.id.smscode_et, TestAccount.smsCode(phone));
		Activity reset = click(forget, R.id.complete_btn);
		type(reset, R.id.et_password, "newpass1");
		type(reset, R.id.et_password2, "newpass1");
		reset.findViewById(R.id.btn_confirm).performClick();
		ok(awaitDialog(reset, R.string.tip_change_password_success));
		// The reset has to make the new password work against the cloud, not just close the
		// screen.
		assertTrue(reset.isFinishing() && loginOk(phone, "newpass1"));
	}

	/** The phone's media store, as far as a camera intent needs it: the output file scanned into it. */
	public static class MediaStore extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every call, whatever its method, returns the same media URI under EXTRA_STREAM; queries
		 * give null and writes change nothing.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
			return out;
		}
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Sets the avatar through the camera or the album, then the crop. */
	static Intent avatar(Activity pd, int button, Intent picked) {
		pd.findViewById(R.id.persion_ico_iv).performClick();
		// button is the chooser's camera or album entry; the pick it starts gets picked as its
		// RESULT_OK data.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(pd).receiveResult(shadowOf(pd).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		// The crop screen must be the next one started. Its result carries an 8x8 bitmap under
		// "data", and the crop intent is returned so callers can check which image it was given.
		Intent crop = shadowOf(pd).getNextStartedActivityForResult().intent;
		shadowOf(pd).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		return crop;
	}

	/**
	 * Sets the avatar twice through the album with a cancelled camera in between, uploads both
	 * files, then sets sex and nickname and checks them all in the cloud's login reply.
	 */
	@Test
	public void personalDataAvatarSexAndName() throws Exception {
		String phone = TestAccount.newPhone();
		Activity home = TestAccount.loginFromStart(phone, "secret1");
		awaitToast(home.getString(R.string.server_connect_notify)); // the relay's toast, not after the avatar's
		Activity pd = click(home, R.id.personal_set_rl);
		final PreferenceStorage ps = new PreferenceStorage(pd);
		Uri album = Uri.parse("content://media/external/images/media/1");
		assertEquals(album, avatar(pd, R.id.from_the_album_to_choose_btn, new Intent().setData(album)).getData());
		final String first = ps.getUserPhoto();
		// Registered before the camera attempt, under the platform media store authority.
		Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
		pd.findViewById(R.id.persion_ico_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.taking_pictures_btn).performClick();
		shadowOf(pd).receiveResult(shadowOf(pd).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		ShadowActivity.IntentForResult after = shadowOf(pd).getNextStartedActivityForResult();
		assertTrue(after == null || !"com.android.camera.action.CROP".equals(after.intent.getAction())); // the camera cancelled: no crop
		avatar(pd, R.id.from_the_album_to_choose_btn, new Intent().setData(album));
		awaitToast("修改成功");
		final String second = ps.getUserPhoto();
		// Both starts are queued before either runs, and both images must still reach the cloud.
		for (int i = 0; i < 2; i++) {
			pd.startService(new Intent(pd, SynchUpService.class));
		}
		AppStart.startServices();
		// An upload is confirmed by fetching each file; a missing one reads as "" and keeps the
		// loop polling.
		AppStart.until(() -> cloud("/UploadedFile/" + first, null).length() > 0 && cloud("/UploadedFile/" + second, null).length() > 0);
		pd.findViewById(R.id.sex_women_rl).performClick();
		awaitToast("修改成功");
		Activity name = click(pd, R.id.modify_name_rl);
		type(name, R.id.modify_user_name_et, "Neo");
		name.findViewById(R.id.confirm_btn).performClick();
		AppStart.until(() -> name.isFinishing());
		// Logs in with the password as stored in preferences and checks the tail of the reply: sex
		// 2 after tapping women, the new nickname, and the second avatar's name.
		assertTrue(cloud("/api/account/login", "username=" + phone + "&password=" + ps.getPassword())
				.endsWith("\"sex\":2,\"nickname\":\"Neo\",\"imageName\":\"" + second + "\"}"));
	}

	/**
	 * The wrong old password must bring its dialog; the right one, with the new fields still
	 * typed, must make the new password work against the cloud.
	 */
	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		String phone = TestAccount.newPhone();
		Activity pd = click(TestAccount.loginFromStart(phone, "secret1"), R.id.personal_set_rl);
		Activity change = click(pd, R.id.modify_pwd_rl);
		type(change, R.id.et_old_password, "wrong12");
		type(change, R.id.et_password, "newpass1");
		type(change, R.id.et_password2, "newpass1");
		change.findViewById(R.id.btn_confirm).performClick();
		awaitDialog(change, R.string.tip_old_password_wrong);
		type(change, R.id.et_old_password, "secret1");
		change.findViewById(R.id.btn_confirm).performClick();
		ok(awaitDialog(change, R.string.tip_change_password_success));
		assertTrue(change.isFinishing() && loginOk(phone, "newpass1"));
	}

	@Test
	public void settingsSwitchVoiceAndVibration() throws Exception {
		Activity home = TestAccount.loginFromStart(TestAccount.newPhone(), "secret1");
		PreferenceStorage ps = new PreferenceStorage(home);
		Activity set = click(home, R.id.system_set_rl);
		set.findViewById(R.id.voice_switch).performClick();
		set.findViewById(R.id.vibration_switch).performClick();
		// One tap on each switch turns both to 否.
		assertEquals("否" + "否", ps.getVoice() + ps.getIsVibration());
		click(home, R.id.system_set_rl).findViewById(R.id.voice_switch).performClick();
		// A fresh settings screen's voice tap gives 是 again, and vibration stays 否.
		assertEquals("是" + "否", ps.getVoice() + ps.getIsVibration());
	}

	/**
	 * Sends one message after an empty send is refused, gets a stub reply through refresh,
	 * survives a failed refresh, then deletes the message through the long-press mode.
	 */
	@Test
	public void feedbackIsSentAnsweredAndDeleted() throws Exception {
		final Activity fb = click(TestAccount.loginFromStart(TestAccount.newPhone(), "secret1"), R.id.feedback_rl);
		final ListView list = (ListView) fb.findViewById(R.id.message_list);
		fb.findViewById(R.id.sent_bt).performClick();
		awaitToast(fb.getString(R.string.please_putin_content));
		type(fb, R.id.feed_back_et, "开关不灵");
		fb.findViewById(R.id.sent_bt).performClick();
		AppStart.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The stub attaches the reply to the message by its cloud id.
		cloud("/stub/reply?reply=ok&id=" + ((FeedBack) list.getAdapter().getItem(0)).getId(), null);
		fb.findViewById(R.id.fresh).performClick();
		AppStart.until(() -> "ok".equals(((FeedBack) list.getAdapter().getItem(0)).getReply()));
		assertEquals("[客服回复:]ok", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.replay_tv)).getText().toString());
		cloud("/stub/down?on=1", null);
		try {
			fb.findViewById(R.id.fresh).performClick();
			AppStart.until(() -> fb.findViewById(R.id.fresh).getVisibility() == View.VISIBLE); // a failed refresh can be tapped again
		} finally {
			cloud("/stub/down?on=0", null);
		}
		// Calls the listener directly with a null view; position 0 is the only message.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(View.VISIBLE, fb.findViewById(R.id.ll_delete).getVisibility());
		list.getAdapter().getView(0, null, list).findViewById(R.id.cb_delete).performClick();
		fb.findViewById(R.id.iv_delete).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		AppStart.until(() -> list.getAdapter().getCount() == 0);
	}
}
