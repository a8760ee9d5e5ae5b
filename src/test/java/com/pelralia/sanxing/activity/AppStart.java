/*
 * A test harness that runs the app under Robolectric. host() fakes the phone's Wi-Fi and network
 * state and replaces any earlier service instances. launch() and next() build the screens the app
 * starts, and startServices() plays the system's part for queued service starts, keeping one
 * instance per service class in the shared services map. The waiting helpers advance the main
 * looper while real time passes, and the start test launches the app and prints the visible text
 * of the first screen.
 */
package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import com.pelralia.sanxing.service.NetworkService;

import java.net.InetAddress;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way a launcher does: MyApplication and the launcher activity from the manifest, under
 * Robolectric, then prints what the screen shows. Run with: mvn -q test -Dtest=AppStart
 * The host's part: the phone is on the Wi-Fi 10.77.0.1/24 (the plug stand-in's network, stubs/plug-netns.sh) and has
 * a BKS provider for the relay's trust store.
 */
@RunWith(AppStart.Runner.class)
public class AppStart {

	/** Takes org.apache.http from httpclient on the class path: android-all's few legacy copies break its https. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> type) throws InitializationError {
			super(type);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Leaves org.apache.http classes to the normal class path instead of Robolectric's
			// instrumenting loader.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
		}
	}

	static final int PHONE_IP = 0x01004d0a; // 10.77.0.1, Android's little-endian form

	static void host() throws Exception {
		// Loaded by name, so the class is needed only on the test class path at run time.
		Security.addProvider((java.security.Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider").newInstance());
		Context ctx = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("10.77.0.1"));
		shadowOf(info).setSSID("plugnet");
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setMacAddress("02:00:00:00:00:02");
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = PHONE_IP;
		// Uses the same byte order as PHONE_IP.
		dhcp.netmask = 0x00ffffff;
		shadowOf(wifi).setDhcpInfo(dhcp);
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		shadowOf(cm).setActiveNetworkInfo(net);
		// Every service from an earlier test is destroyed first, so none keeps running into this
		// one.
		for (Service running : services.values()) {
			running.onDestroy(); // the previous test's app is gone, as after the process ended
		}
		services.clear();
		// The network service is created now and its binder registered, so the app's bindService
		// calls reach this one instance.
		Service network = service(new Intent(ctx, NetworkService.class));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(ctx, NetworkService.class), network.onBind(null));
	}

	/**
	 * Keyed by class name, and shared by host, service, startServices and stopNetwork across the
	 * tests in one JVM.
	 */
	static final Map<String, Service> services = new HashMap<String, Service>();

	/** The running instance of a service, created on its first start like the system does. */
	static Service service(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		// Only the first start of a class creates it; later starts reuse that instance.
		if (!services.containsKey(name)) {
			services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get());
		}
		return services.get(name);
	}

	/** After a test: the app's network service stops, its LAN thread ending its search while the Wi-Fi is still set. */
	static void stopNetwork() throws Exception {
		Object s = services.get(NetworkService.class.getName());
		if (s != null) {
			((NetworkService) s).onDestroy();
		}
		// Joins every thread with that name, waiting at most 2 s for each.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("sanxing_local")) {
				t.join(2000);
			}
		}
	}

	/** Waits up to 10 s for done, the clock going on with the real time (as in next()). */
	static void until(Callable<Boolean> done) throws Exception {
		// Each turn advances the looper 50 ms and sleeps 50 ms, so the 10 s budget allows about
		// 100 turns; done is checked before the first wait.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Waits up to 10 s for done, running only what is due on the main looper (the clock stands still). */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Work posted with a delay never comes due here.
			ShadowLooper.idleMainLooper();
		}
	}

	/** Runs the app's pending startService calls, as the system would. */
	static void startServices() throws Exception {
		// Drains the queue fully, including starts made by the services it runs; every call gets
		// flags 0 and start id 1.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			service(intent).onStartCommand(intent, 0, 1);
		}
	}

	/** The launcher intent of the manifest, resolved by the package manager, on the host above. */
	static Activity launch() throws Exception {
		host();
		// The launch intent comes from the manifest's package, after host() has replaced the
		// network state and services.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pelralia.sanxing.activity");
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The next screen the app starts (by any context), created like the system would, within 10 s. The clock goes on
	 * with the real time meanwhile, so the app's delayed messages on every looper run as on a phone.
	 */
	static Activity next() throws Exception {
		// 200 turns of 50 ms looper time plus a 50 ms sleep make the 10 s; queued services run on
		// each turn, so a screen they start is found too.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			startServices();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// setup() takes the activity through its lifecycle to resumed, with the started
				// intent as its intent.
				return Robolectric.buildActivity(type, intent).setup().get();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no screen started");
	}

	static void print(View view, StringBuilder out) {
		// An invisible view hides its whole subtree from the print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit texts are TextViews too, so they print with their own class name.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(view.getClass().getSimpleName()).append("] ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		ShadowLooper.idleMainLooper();
		StringBuilder out = new StringBuilder();
		print(activity.getWindow().getDecorView(), out);
		System.out.println("Screen: " + activity.getClass().getSimpleName() + "\n" + out);
	}
}
