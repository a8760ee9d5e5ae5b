/*
 * About screen that shows the app's version name and offers an app update check through
 * VersionCheckService. It also checks the firmware of reachable devices one at a time. Those
 * devices are queried in turn: each QueryDeviceInfoTask runs on its own thread with this
 * activity's handler. Each successful reply advances deviceIndex and starts the next query.
 * Devices whose upgrade package is newer are collected in updateFirmware, and the firmware update
 * button is shown. That button opens FirmwareUpateActivity with the collected list, and a
 * RESULT_OK from it closes this screen.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.net.VersionCheckService;
import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.QueryDeviceInfoTask;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AboutMainActivity extends Activity{
	private Button btn_check_update,about_firmware_vesion_update;
	
	/**
	 * Message codes that the handler switches on. The query task receives the handler, and
	 * BEGIN_CHECK_VERSION drives the step to the next device.
	 */
	public static final int NET_ERROR =0;
	public static final int HTTP_SUCCESS =4369;
	public static final int HTTP_FAIL = 8738;
	public static final int BEGIN_CHECK_VERSION =13107;
	/**
	 * Starts at -1 so that the first BEGIN_CHECK_VERSION increments it to 0, the first online
	 * device.
	 */
	private int deviceIndex = -1;
	private PreferenceStorage ps;
	private List<Device> deviceList;
	private List<Device> onlineDevice;
	private Device device;
	private Bundle bundle;
	private String deviceMac;
	private ArrayList<Device> updateFirmware;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		initView();
	}
	
	private void initView(){
		ps = new PreferenceStorage(this);
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The version label is left unset if the app's own package info cannot be read.
		if (pi != null) {
			TextView versionText = (TextView)findViewById(R.id.about_tv);
			versionText.setText(getString(R.string.version_format)+pi.versionName);
		}
		btn_check_update = (Button)findViewById(R.id.about_vesion_btn);
		btn_check_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
		
		about_firmware_vesion_update =(Button) findViewById(R.id.about_firmware_vesion_update);
		about_firmware_vesion_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(AboutMainActivity.this, FirmwareUpateActivity.class);
				bundle = new Bundle();
				// Passes only the devices found so far, so a tap before the chain finishes leaves
				// out any device not yet checked.
				bundle.putParcelableArrayList("updateList", updateFirmware);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		// Created before the check starts, because every HTTP_SUCCESS that finds a newer version
		// appends to it.
		updateFirmware = new ArrayList<Device>();//存储需要更新的固件
		checkFirmwareVersion();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is examined and the request code is ignored. Any RESULT_OK returned
		// to this activity closes it.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 固件版本检验
	 */
	private void checkFirmwareVersion(){
		deviceList = DeviceHolder.getInstance().getDeviceList();
		onlineDevice = new ArrayList<Device>();
		for (int i = 0; i < deviceList.size(); i++) {
			device = deviceList.get(i);
			// A device is checked if it is connected locally, or if it is online and its type is
			// 0.
			if (device.isLocalConnect() || (device.isOnline() && device.getType() == 0)) {
				onlineDevice.add(device);
			}
		}
		//得到需要版本更新的WiFi设备
		handler.sendEmptyMessage(BEGIN_CHECK_VERSION);
	}
	
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BEGIN_CHECK_VERSION:
				// Example with two devices: the index goes 0 and then 1, and the third message
				// makes it 2, which is not less than the size, so the chain stops.
				deviceIndex++;
				if (deviceIndex < onlineDevice.size()) {
					// The device field holds the one whose reply is pending. HTTP_SUCCESS attaches
					// the URL to it, which is correct only because a single query is in flight at
					// a time.
					device = onlineDevice.get(deviceIndex);
					deviceMac = device.getMac();
					QueryDeviceInfo(deviceMac);
				}
				break;
				
			case HTTP_SUCCESS:
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				String firmwareVersion = map.get("version");
				Log.e("firmwareVersion", firmwareVersion);
				String upgradePackageVersion = map.get("upgradeVersion");
				Log.e("upgradePackageVersion", upgradePackageVersion);
				// Compared part by part as whole numbers, as on the device information screen.
				if( StringUtil.compareVersion(upgradePackageVersion, firmwareVersion) > 0 ){
					// Overwritten for each device that needs an upgrade, so the last matching
					// device's version is the one stored.
					ps.setFirmwareVersion(upgradePackageVersion);
					device.setUrl(map.get("upgradeUrl"));
					updateFirmware.add(device);
					about_firmware_vesion_update.setVisibility(View.VISIBLE);
				}
				// The next device is queried only after a successful reply.
				handler.sendEmptyMessage(BEGIN_CHECK_VERSION);
				break;
				
			// Neither failure case sends BEGIN_CHECK_VERSION, so one failed query stops the check
			// for all remaining devices.
			case HTTP_FAIL:
				Toast.makeText(AboutMainActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
				break;
			
			case NET_ERROR:
				Toast.makeText(AboutMainActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	// Queries the firmware info of one device on a background thread
	private void QueryDeviceInfo(String deviceMac){
		QueryDeviceInfoTask task = new QueryDeviceInfoTask(this, handler, deviceMac, 2);
		new Thread(task).start();
	}
	
	private void checkUpdate() {
		// call the service to check udpate
        Intent updateIntent = new Intent(this, VersionCheckService.class);
        updateIntent.putExtra("download", "com.pelralia.sanxing.activity.service.MyDownloadApkService");
        updateIntent.putExtra("package", "com.pelralia.sanxing.activity");
        updateIntent.putExtra("urlString", "https://updates.example/files/app-version.json");
        updateIntent.putExtra("notification", true);
        startService(updateIntent);
	}
	
	@Override
	protected void onResume() {
		// Resets the position so that a later BEGIN_CHECK_VERSION starts again from the first
		// device in onlineDevice.
		this.deviceIndex = -1;
		super.onResume();
	}
	/**
	 * The signature, public void with a View argument, fits a click handler bound from a layout.
	 */
	public void goBack(View v) {
		this.finish();
	}

}
