/*
 * Drives the About screen end to end for a new account that owns one plug. It logs in, waits for
 * the plug on the LAN, then checks the shown app version, the app update check and its download,
 * and the plug firmware upgrade. The upgrade runs twice, the second time with the network service
 * unable to bind. The firmware stub is switched to a newer pair before the test and put back in a
 * finally, so other tests see the default.
 */
package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.service.MyDownloadApkService;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.service.NetworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The About job in a JVM of its own: the app's UDP socket and receiver are static, one LAN search per process. */
@RunWith(AppStart.Runner.class)
public class AboutTest {

	@Test
	public void aboutOffersAppUpdateAndUpgradesPlugFirmware() throws Exception {
		String phone = TestAccount.newPhone();
		TestAccount.create(phone, "secret1");
		// Registers the plug's MAC under the account in the cloud, so login brings the plug into
		// DeviceHolder.
		AccountTest.cloud("/api/device/edit", "username=" + phone + "&password=" + StringUtil.encodeMD5("secret1")
				+ "&macAddress=ACCF23A1B2C3&companyCode=FA&deviceType=DA&authCode=0001&deviceName=Plug&type=0");
		// The final row check passes only if 1.10.1 counts as newer than 1.9, which a plain string
		// comparison would not give.
		TestAccount.http("/stub/firmware?version=1.9&upgradeVersion=1.10.1", null); // newer, with two dots
		try {
			aboutOffersUpdates(phone);
		} finally {
			TestAccount.http("/stub/firmware?version=1.0&upgradeVersion=1.1", null);
		}
	}

	private void aboutOffersUpdates(String phone) throws Exception {
		Activity login = AccountTest.loginScreen();
		AccountTest.login(login, phone, "secret1");
		Activity home = AppStart.next();
		AppStart.until(() -> DeviceHolder.getInstance().getDevice("ACCF23A1B2C3") != null && DeviceHolder.getInstance().getDevice("ACCF23A1B2C3").isLocalConnect());
		final Activity about = AccountTest.click(home, R.id.about_rl);
		assertEquals(about.getString(R.string.version_format) + "1.0", ((TextView) about.findViewById(R.id.about_tv)).getText().toString());
		about.findViewById(R.id.about_vesion_btn).performClick();
		// peek leaves the queued start in place, so startServices below runs the version check it
		// asks for.
		assertEquals("https", Uri.parse(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getStringExtra("urlString")).getScheme());
		AppStart.startServices();
		AccountTest.ok(AccountTest.awaitDialog(about, com.pelralia.droid.R.string.bugu_version_found_new));
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The class name and remoteVersion are joined into one string so that one assert checks
		// both.
		assertEquals(MyDownloadApkService.class.getName() + "1.1", download.getComponent().getClassName() + download.getStringExtra("remoteVersion"));
		AppStart.until(() -> about.findViewById(R.id.about_firmware_vesion_update).getVisibility() == View.VISIBLE);
		Activity fw = AccountTest.click(about, R.id.about_firmware_vesion_update);
		ListView list = (ListView) fw.findViewById(R.id.firmware_update_list);
		// Builds row 0 straight from the adapter, since no layout pass creates list rows here.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("“Plug”可以升级到1.10.1", ((TextView) row.findViewById(R.id.update_content)).getText().toString());
		((CheckBox) row.findViewById(R.id.cb_number)).setChecked(true);
		fw.findViewById(R.id.about_firmware_vesion_update).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(fw).getResultCode());
		// Waits until the reply to the upgrade request is logged under that tag.
		AppStart.until(() -> !ShadowLog.getLogsForTag("更新固件的返回").isEmpty());
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(about, NetworkService.class));
		fw = AccountTest.click(about, R.id.about_firmware_vesion_update); // again, updated before the service connects
		list = (ListView) fw.findViewById(R.id.firmware_update_list);
		CheckBox box = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_number);
		box.setChecked(false); // Robolectric hands the same, still checked, Device in (no parcel)
		// setChecked with an unchanged value fires no listener, so the box is cleared first and
		// checked again to make the screen see the choice.
		box.setChecked(true);
		fw.findViewById(R.id.about_firmware_vesion_update).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(fw).getResultCode());
	}
}
