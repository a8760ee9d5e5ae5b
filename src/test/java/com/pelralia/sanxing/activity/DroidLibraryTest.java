/*
 * Exercises the bundled library in isolation, driven the way the app drives it: activities are
 * built with Robolectric and fed key or touch events, services are started by hand from their
 * intents, and time moves on the main looper. back(), open(), pull() and text() send a key press,
 * build a resumed activity, perform a downward drag and read a TextView. Some tests switch the
 * application into pad mode, which changes the toast and list layouts that later assertions read.
 */
package com.pelralia.sanxing.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.droid.R;
import com.pelralia.droid.app.AppExit;
import com.pelralia.droid.app.BackDisabledActivity;
import com.pelralia.droid.app.BackExitActivity;
import com.pelralia.droid.app.BackTwiceExitActivity;
import com.pelralia.droid.app.BuguApplication;
import com.pelralia.droid.app.fragment.BackTwiceExitFragmentActivity;
import com.pelralia.droid.device.Device;
import com.pelralia.droid.exception.BuguExceptionHandler;
import com.pelralia.droid.exception.WifiException;
import com.pelralia.droid.net.HttpBroker;
import com.pelralia.droid.net.LengthFieldBasedFrameDecoder;
import com.pelralia.droid.net.VersionCheckService;
import com.pelralia.droid.ui.PullableExpandableListView;
import com.pelralia.droid.ui.PullableListView;
import com.pelralia.droid.ui.SplashScreen;
import com.pelralia.droid.utils.AppUtil;
import com.pelralia.sanxing.activity.service.MyDownloadApkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The bundled library com.pelralia.droid, used the way its callers use it. */
@RunWith(AppStart.Runner.class)
public class DroidLibraryTest {

	/**
	 * Smallest concrete subclasses the bases allow; onExit just finishes, so a test can see exit
	 * through isFinishing.
	 */
	public static class Disabled extends BackDisabledActivity {}
	public static class Exit extends BackExitActivity { protected void onExit() { finish(); } }
	public static class Twice extends BackTwiceExitActivity { protected void onExit() { finish(); } }
	public static class TwiceF extends BackTwiceExitFragmentActivity { protected void onExit() { finish(); } }

	static <T extends Activity> T back(T a) {
		// Both DOWN and UP are sent, as a real press does, so a base that acts on either one is
		// covered.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		return a;
	}

	static <T extends Activity> T open(Class<T> type) {
		// setup() creates, starts and resumes the activity, so it is ready for key and touch
		// events.
		return Robolectric.buildActivity(type).setup().get();
	}

	@Test
	public void activityBasesHandleBack() throws Exception {
		// The disabled base ignores back entirely.
		assertFalse(back(open(Disabled.class)).isFinishing());
		Exit exit = back(open(Exit.class));
		// Back on the Exit base only asks; the activity finishes once the dialog's positive button
		// is tapped.
		assertFalse(exit.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(exit.isFinishing());

		Twice twice = back(open(Twice.class));
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		// Real sleep, not looper time: after it, the next back counts as a first press again, and
		// only the press right after that one exits.
		Thread.sleep(2200);
		assertFalse(back(twice).isFinishing());
		assertTrue(back(twice).isFinishing());

		((BuguApplication) RuntimeEnvironment.getApplication()).setPad(true);
		// In pad mode, the library shows its own toast layout, read through bugu_pad_toast_text.
		TwiceF pad = back(open(TwiceF.class));
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("再按一次退出应用", ((TextView) toast.findViewById(R.id.bugu_pad_toast_text)).getText().toString());
		assertTrue(back(pad).isFinishing());

		// Opening a package that is not installed must show the pad toast with the failure text
		// instead of throwing.
		AppUtil.openOtherApp(pad, "no.such.app");
		assertEquals("无法打开App！请检查是否已安装", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.bugu_pad_toast_text)).getText().toString());
		// exit() must set exactly CLEAR_TOP, with no other flags, and carry EXIT_APPLICATION under
		// "flag".
		new AppExit(pad).exit(Twice.class);
		Intent intent = shadowOf(pad).getNextStartedActivity();
		assertEquals(Twice.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		assertEquals(AppExit.EXIT_APPLICATION, intent.getIntExtra("flag", 0));
	}

	@Test
	public void splashScreenCoversTheActivityThenCallsItsListener() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		final boolean[] removed = { false };
		SplashScreen splash = new SplashScreen(activity);
		splash.setOnSplashScreenListener(() -> removed[0] = true);
		// Shows the dialog for 1500 ms with the slide-up style, then dismisses it and calls the
		// listener.
		splash.show(com.pelralia.sanxing.activity.R.drawable.app_icon, 1500, SplashScreen.SLIDE_UP);
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		int style = dialog.getWindow().getAttributes().windowAnimations;
		assertEquals(R.style.bugu_dialog_anim_slide_up, style);
		// The window records only the style id, so the exit animation is read from that style's
		// attributes.
		int exitAnim = activity.obtainStyledAttributes(style, new int[] { android.R.attr.windowExitAnimation }).getResourceId(0, 0);
		assertEquals(R.anim.bugu_dialog_exit_slide_up, exitAnim);
		View image = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(com.pelralia.sanxing.activity.R.drawable.app_icon, shadowOf(image.getBackground()).getCreatedFromResId());
		// The image's minimum height is the full display height, so the splash covers the whole
		// screen.
		assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), image.getMinimumHeight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertTrue(dialog.isShowing() && !removed[0]);
		// At 1400 ms the dialog still shows; 200 ms more passes 1500 ms, so it is gone and the
		// listener has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(!dialog.isShowing() && removed[0]);

		// The activity goes (as on rotation) before the delay ends: the splash goes with it.
		removed[0] = false;
		// The one-argument show uses the library's default delay.
		splash.show(com.pelralia.sanxing.activity.R.drawable.app_icon);
		ShadowLooper.idleMainLooper();
		Dialog second = ShadowDialog.getLatestDialog();
		controller.destroy();
		assertFalse(second.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		// The destroy cancelled the pending dismissal, so even 3100 ms later the listener has not
		// run.
		assertFalse(removed[0]);
	}

	static void pull(ListView list) {
		// All events share one down time, as a single gesture, dragging from y 10 to y 800 at x
		// 50.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_MOVE, 800 }, { MotionEvent.ACTION_UP, 800 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void pullableListsRefreshAndLoadMore() {
		Activity activity = open(Activity.class);
		final StringBuilder calls = new StringBuilder();
		PullableListView phone = new PullableListView(activity);
		phone.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		phone.setOnPullListener(new PullableListView.OnPullListener() {
			public void onRefresh() { calls.append("refresh "); }
			public void onLoadMore() { calls.append("more "); }
		});
		activity.setContentView(phone);
		ShadowLooper.idleMainLooper();
		// The drag leaves the header in its refreshing state and calls onRefresh.
		pull(phone);
		assertEquals("正在刷新...", text(phone, R.id.bugu_pullable_header_text));
		// finishRefresh returns the header to its idle text.
		phone.finishRefresh();
		assertEquals("下拉刷新", text(phone, R.id.bugu_pullable_header_text));
		((View) phone.findViewById(R.id.bugu_pullable_footer_text).getParent()).performClick();
		// Tapping the footer's container, not the text, starts loading more and changes the text.
		assertEquals("正在加载...", text(phone, R.id.bugu_pullable_footer_text));
		assertEquals("refresh more ", calls.toString());

		((BuguApplication) RuntimeEnvironment.getApplication()).setPad(true);
		// Built after pad mode is on, so it takes the pad sizes checked below.
		PullableExpandableListView pad = new PullableExpandableListView(activity);
		pad.setOnPullListener(new PullableExpandableListView.OnPullListener() {
			public void onRefresh() { calls.append("pad-refresh "); }
			public void onLoadMore() { calls.append("pad-more "); }
		});
		activity.setContentView(pad);
		ShadowLooper.idleMainLooper();
		pull(pad);
		((View) pad.findViewById(R.id.bugu_pullable_footer_text).getParent()).performClick();
		// Pixel size divided by scaledDensity gives sp: the pad footer text must be 22 sp, within
		// 0.1.
		assertEquals(22, ((TextView) pad.findViewById(R.id.bugu_pullable_footer_text)).getTextSize()
				/ activity.getResources().getDisplayMetrics().scaledDensity, 0.1);
		// Both lists write to one log in order, so a single string shows each callback fired
		// exactly once.
		assertEquals("refresh more pad-refresh pad-more ", calls.toString());
	}

	@Test
	public void versionCheckOffersTheUpdateAndDownloadsIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// As AboutMainActivity.checkUpdate() starts it.
		Intent check = new Intent(app, VersionCheckService.class);
		// download names the service the check starts once the offer is accepted, as the assertion
		// on the next started service shows.
		check.putExtra("download", "com.pelralia.sanxing.activity.service.MyDownloadApkService");
		check.putExtra("package", "com.pelralia.sanxing.activity");
		check.putExtra("urlString", "https://updates.example/files/app-version.json");
		check.putExtra("notification", true);
		// startCommand begins the check, and its answer arrives later, so the test waits for the
		// dialog.
		Robolectric.buildService(VersionCheckService.class, check).create().startCommand(0, 1);
		AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.bugu_version_found_new), shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.bugu_version_upgrade_now), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyDownloadApkService.class.getName(), download.getComponent().getClassName());
		// Robolectric only records startService, so the download service is built by hand from the
		// recorded intent.
		Robolectric.buildService(MyDownloadApkService.class, download).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.bugu_download_ticker), shown.tickerText.toString());
		// The notification's RemoteViews is inflated to check that it holds the progress bar.
		View view = shown.contentView.apply(app, null);
		assertNotNull(view.findViewById(R.id.bugu_download_progress));

		// peek leaves the intent queued, so the install intent is taken on the next line.
		AppStart.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("stand-in APK /files/sanxing-1.1.apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
		// The progress notification is removed once the download ends.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// One broker, several requests: a missing image is an error each time and leaves no cache file.
		HttpBroker broker = new HttpBroker();
		String url = "http://updates.example/UploadedFile/none.png";
		// Two cached fetches, then a plain one; each must throw IOException and leave no cache
		// file behind.
		for (int i = 0; i < 3; i++) {
			try {
				// fail is reached only if the call returns, and the returned value then appears in
				// the message.
				fail("image " + (i < 2 ? broker.getCachableImage(url) : broker.getImage(url)));
			} catch (IOException e) {
				assertFalse(new File(Environment.getExternalStorageDirectory(), HttpBroker.IMAGE_CACHE + "/none.png").exists());
			}
		}
		// The same broker still serves a good URL after three failures.
		assertTrue(broker.get("http://updates.example/files/app-version.json").contains("versionCode"));
	}

	@Test
	public void frameDecoderExceptionHandlerAndDevice() throws Exception {
		// Two frames on one stream as the relay sends them: A1, flag, MAC, length (big-endian), body.
		byte[] one = { (byte) 0xA1, 2, (byte) 0xAC, (byte) 0xCF, 0x23, 1, 2, 3, 0, 3, 7, 8, 9 };
		byte[] two = { (byte) 0xA1, 6, (byte) 0xAC, (byte) 0xCF, 0x23, 1, 2, 4, 0, 1, 5 };
		byte[] stream = new byte[one.length + two.length];
		System.arraycopy(one, 0, stream, 0, one.length);
		System.arraycopy(two, 0, stream, one.length, two.length);
		ByteArrayInputStream in = new ByteArrayInputStream(stream);
		// Length field at offset 8, two bytes long, with no adjustment, so a frame is 10 header
		// bytes plus the announced length: 10 + 3 = 13 for the first frame.
		LengthFieldBasedFrameDecoder decoder = new LengthFieldBasedFrameDecoder(ByteOrder.BIG_ENDIAN, 1024, 8, 2, 0);
		// head receives the 8 bytes before the length field; data must hold any body up to the
		// 1024-byte maximum.
		byte[] head = new byte[8], data = new byte[1024];
		decoder.decode(in);
		decoder.getHeadBytesBeforeLength(head, 0);
		assertArrayEquals(Arrays.copyOf(one, 8), head);
		// getData copies the body and returns its length, 3 here, which trims data for the
		// comparison.
		assertArrayEquals(new byte[] { 7, 8, 9 }, Arrays.copyOf(data, decoder.getData(data, 0)));
		decoder.decode(in);
		assertArrayEquals(new byte[] { 5 }, Arrays.copyOf(data, decoder.getData(data, 0)));
		// Decoding from an array works like decoding from a stream, and getFrameLength reports
		// header plus body.
		decoder.decode(one);
		assertEquals(13, decoder.getFrameLength());
		try {
			decoder.decode(one, 0, 11); // shorter than the frame its length field announces
			fail();
		} catch (IllegalArgumentException e) {
		}
		// The stream ends inside a frame: an error in the non-blocking mode too, not a spin.
		FutureTask<Void> cut = new FutureTask<>(() -> { decoder.decode(new ByteArrayInputStream(one, 0, 11), false); return null; });
		Thread reader = new Thread(cut);
		reader.setDaemon(true);
		reader.start();
		try {
			cut.get(5, TimeUnit.SECONDS);
			fail();
		} catch (ExecutionException e) {
			// FutureTask wraps the decoder's own exception, so its message is read from the cause.
			assertEquals("End of stream", e.getCause().getMessage());
		}

		Thread thread = new Thread(() -> { throw new IllegalStateException("boom"); });
		// The handler must log the uncaught exception's message at ERROR under the tag
		// BuguExceptionHandler.
		thread.setUncaughtExceptionHandler(new BuguExceptionHandler());
		thread.start();
		// join ensures the handler has run before the log is read.
		thread.join();
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("BuguExceptionHandler").get(0);
		assertEquals(Log.ERROR, item.type);
		assertEquals("boom", item.msg);

		// Puts the host's Wi-Fi in place, whose MAC and address the Device helpers read.
		AppStart.host();
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("020000000002", Device.getDeviceID(app));
		assertEquals("10.77.0.1", Device.getIpAddress(app));
		// With no MAC, getDeviceID must throw WifiException instead of returning an ID.
		shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress(null);
		try {
			Device.getDeviceID(app);
			fail();
		} catch (WifiException e) {
			assertEquals("Wifi模块尚未激活！", e.getMessage());
		}
	}
}
