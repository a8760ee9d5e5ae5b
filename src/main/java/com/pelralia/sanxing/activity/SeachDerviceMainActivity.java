/*
 * Lets the user confirm the current Wi-Fi SSID and enter its password, then broadcasts that
 * configuration through FTC_Service while a one-second countdown animation runs. When a device
 * answers, ftc_Listener stores its JSON and socket in the static maps of CaldeRioConstants and
 * posts to MyHandler. MyHandler replies over that socket with an HTTP 200 carrying the same JSON,
 * pulls the device IP out of nested "C" arrays, and asks mHandler2 to start a LAN search.
 * mHandler2 forwards start and stop requests to NetworkService through the Messenger bound in
 * onResume, and on the service's found-device reply it shows success and opens
 * AddInfraredDeviceLable. Passwords are kept per SSID in SharedPreferences, while a timer and a
 * Wi-Fi broadcast receiver keep the no-network alert and the SSID field current.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.service.NetworkService;
import com.calderio.android.FirstTimeConfigListener;
import com.calderio.android.MyActivityManager;
import com.calderio.android.utils.CaldeRioConstants;
import com.calderio.android.utils.CaldeRioDialogManager;
import com.calderio.android.utils.CaldeRioUtils;
import com.calderio.android.utils.CaldeRioWifiManager;
import com.mxchip.ftc_service.FTC_Listener;
import com.mxchip.ftc_service.FTC_Service;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：搜索设备界面
 * 类功能说明:点击“搜索设备”按钮后，出现搜索动画，本地配网激活，局域网内绑定
 *
 */
public class SeachDerviceMainActivity extends Activity implements View.OnClickListener,
		FirstTimeConfigListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
	private static final String TAG = "SeachDerviceMainActivity";
	private Button seach_back;
	private RelativeLayout seach_device_top_rl;
	private RelativeLayout seach_device_ll;
	private TextView seach_show_tv;
	private TextView seach_failure_cause;
	private TextView timeNum;
	private ImageView config_start_prompt_icon;
	private ImageView search_the_animation;
	private AnimationDrawable animationDrawables;
	private RelativeLayout search_the_animation_rl;
	private TextView search_the_animation_tv;
	/**
	 * Message code for the countdown tick, which mHandler reposts to itself every 1000 ms while a
	 * search runs.
	 */
	private static final int CHECKCODE_SCHEDULER = 13107;
	/**
	 * Id passed to showDialog; onCreateDialog builds the no-network alert for it.
	 */
	private static final int NO_NETWORK_DIALOG_ID = 2;
	private CaldeRioWifiManager mWifiManager = null;
	private Button mSendDataPackets_2 = null;
	private EditText mSSIDInputField = null;
	private EditText mPasswordInputField = null;
	private CaldeRioDialogManager mDialogManager = null;
	/**
	 * Drives the periodic Wi-Fi check scheduled in timerDelayForAPUpdate; cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	private Timer listTimer = new Timer();
	private ImageView search_the_animation_bg;

	/**
	 * Set true by the receiver once Wi-Fi reaches CONNECTED and never reset in this class; while
	 * true, onCreate and onResume skip the no-network check.
	 */
	private boolean isNetworkConnecting = false;

	private FTC_Service ftcService = null;
	private MyHandler myHandler = null;
	private Context ctx = null;
	/**
	 * Preferences named "SSID_PASSWORD", keyed by trimmed SSID with the last entered password as
	 * value.
	 */
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;
	/**
	 * Integer IP of the phone, captured once when the Wi-Fi manager is first created and passed to
	 * transmitSettings.
	 */
	private static int ipAddr;
	/**
	 * Acquired in sendPacketData2 and released in stopPacketData2; isCalled2 keeps the two calls
	 * paired.
	 */
	private static WifiManager.MulticastLock multicastLock;
	private String password;
	/**
	 * Device IP found by MyHandler, read by mHandler2 when it handles START_SEARCHING.
	 */
	private String ipAddress;

	private CheckBox cb_showPwd;

	private LinearLayout seach_failure_cause_rl;

	/**
	 * Seconds elapsed in the current countdown; -1 means idle, so the first tick shows 0.
	 */
	private int counter = -1;

	/**
	 * Codes for mHandler2, except SEARCH_FAILURE, which goes to mHandler.
	 */
	private static final int START_SEARCHING = 4369;
	private static final int STOP_SEARCHING = 8738;
	private static final int SEARCH_SUCCESS = 21845;
	private static final int SEARCH_FAILURE = 17476;
	private static final int START_WAITING = 43690;
	private static final int STOP_WAITING = 48059;

	/**
	 * Static, so it outlives one instance; true while the no-network alert counts as showing,
	 * which stops the other checks from opening a second one.
	 */
	private static boolean sIsNetworkAlertVisible = false;

	/**
	 * First device the service reported; once set, later found-device replies are ignored.
	 */
	private Device device;

	/**
	 * Decides whether back and seach_back cancel the search view or finish the activity.
	 */
	private boolean isSearching;

	/**
	 * Countdown loop: each CHECKCODE_SCHEDULER tick advances counter, and the failure branch ends
	 * the chain because it does not repost.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHECKCODE_SCHEDULER:
				counter++;
				// Trace: the first tick raises counter from -1 to 0 and shows "0"; ticks through
				// "35" each repost after 1 s, so the 37th tick brings counter to 36.
				if (counter >= 0 && counter <= 35) {
					animationDrawables.start();
					search_the_animation_tv.setText(String.valueOf(counter));
					mHandler.sendEmptyMessageDelayed(CHECKCODE_SCHEDULER, 1000);
				} else if (counter == 33) {
					mHandler2.removeMessages(STOP_SEARCHING);
					mHandler2.sendEmptyMessage(STOP_SEARCHING);
				} else if (counter > 35) {
					mHandler2.removeMessages(STOP_SEARCHING);
					mHandler2.sendEmptyMessage(STOP_SEARCHING);
					animationDrawables.stop();
					search_the_animation_bg
							.setBackgroundResource(R.drawable.animation_rad);
					seach_show_tv.setText(getResources().getString(
							R.string.seach_failure));
					seach_show_tv.setClickable(true);
					search_the_animation.setVisibility(View.INVISIBLE);
					mHandler.sendEmptyMessageDelayed(SEARCH_FAILURE, 2000);
				}
				break;
			// Resets counter so a retry counts from 0 again; isSearching stays true so back
			// returns to the form instead of finishing.
			case SEARCH_FAILURE:
				// 搜索失败
				seach_show_tv.setText("点击再次搜索!");
				seach_show_tv.setClickable(true);
				seach_failure_cause.setVisibility(View.VISIBLE);
				seach_failure_cause.setText("搜索失败的原因...");
				animationDrawables.stop();
				counter = -1;
				isSearching = true;
				break;
			}
		}
	};
	/**
	 * True from the start of an FTC transmission until stopPacketData2 runs.
	 */
	private boolean isCalled2 = false;

	/**
	 * Called for each device reply. Empty data is dropped. The "N" field names the device and keys
	 * both static maps, so a second reply with the same name overwrites the first. A
	 * JSONException, for example when "N" is missing, is only logged and nothing is posted.
	 */
	private FTC_Listener ftc_Listener = new FTC_Listener() {
		@Override
		public void onFTCfinished(Socket s, String data) {
			Log.i(TAG, "data " + data);
			if ("".equals(data)) {
				return;
			}
			try {
				JSONObject inforJson = new JSONObject(data);
				String deviceName = inforJson.getString("N");
				CaldeRioConstants.findedDevicesList.put(deviceName,
						data);
				CaldeRioConstants.findedDevicesSocketList.put(
						deviceName, s);

				// myHandler is created in sendPacketData2 before transmitSettings starts, so it
				// exists whenever a reply arrives.
				Message msg = new Message();
				msg.what = 0x01;
				myHandler.sendMessage(msg);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void isSmallMTU(int MTU) {
		}
	};

	/**
	 * Moves config events onto the main looper; codes 6, 7 and 8 reach the three dialog helpers,
	 * each passing the code on as the dialog type.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				showConnectionSuccess(6);
				break;
			case 7:
				showFailureAlert(7);
				break;
			case 8:
				showConnectionTimedOut(8);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyActivityManager.getInstance().addActivity(this);
		ctx = this;
		// Opens the per-SSID password store; the editor is kept so onClick can save before each
		// search.
		sp = ctx.getSharedPreferences("SSID_PASSWORD",
				Context.MODE_PRIVATE);
		// 创建一个Editor对象
		editor = sp.edit();
		CaldeRioUtils.setPortraitOrientationEnabled(this);
		setContentView(R.layout.search_dervice);

		// Recreated on every onCreate and stored in the static field.
		multicastLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.createMulticastLock("multicast.test");

		// Skips the check when Wi-Fi is already known to be connected or the alert is already up.
		if (!isNetworkConnecting && !sIsNetworkAlertVisible) {
			checkNetwork();
		}

		initViews();

		setViewClickListeners();
		initData();
		// Starts both repeating timers; only timer is cancelled in onDestroy.
		timerDelayForAPUpdate();
		// Registered here and unregistered in onDestroy, so it lives for the whole activity.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	// 获取拥有默认变量的WiFi对象
	private CaldeRioWifiManager getWiFiManagerInstance() {
		// Created lazily, so ipAddr reflects the network at first use and is not refreshed later.
		if (mWifiManager == null) {
			mWifiManager = new CaldeRioWifiManager(this);
			ipAddr = mWifiManager.getCurrentIpAddressConnectedInt();
		}
		return mWifiManager;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Pre-fills and locks the SSID field, restores a saved password, and records the access
		// point's BSSID so the receiver can tell a reconnect to the same access point apart from a
		// switch to another.
		if (getWiFiManagerInstance().getCurrentSSID() != null
				&& getWiFiManagerInstance().getCurrentSSID().length() > 0) {
			mSSIDInputField.setText(getWiFiManagerInstance().getCurrentSSID());
			if (sp != null) {
				password = sp.getString(getWiFiManagerInstance()
						.getCurrentSSID(), "none");
				// "none" is the default that marks an SSID with no saved password.
				if (!password.equals("none")) {
					mPasswordInputField.setText(password);
				}
			}
			mSSIDInputField.setEnabled(false);
			mSSIDInputField.setFocusable(false);
			mSSIDInputField.setFocusableInTouchMode(false);

			WifiManager myWifiManager = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = myWifiManager.getConnectionInfo();
			tempUuidName = wifiInfo.getBSSID();
		}
	}

	/**
	 * Returns false and opens the no-network alert when Wi-Fi is down; callers start nothing in
	 * that case.
	 */
	private boolean checkNetwork() {
		boolean hasNetwork = true;

		if (!getWiFiManagerInstance().isWifiConnected()) {
			hasNetwork = false;
			sIsNetworkAlertVisible = true;
			mDialogManager = new CaldeRioDialogManager(this);
			showDialog(NO_NETWORK_DIALOG_ID);
		}
		return hasNetwork;
	}

	/**
	 * Runs from onCreate and again from each onResume; every run re-finds the views, restarts the
	 * prompt animation and points animationDrawables at the view's newly set background.
	 */
	private void initViews() {
		seach_back = (Button) findViewById(R.id.seach_back);
		seach_back.setOnClickListener(this);
		mSendDataPackets_2 = (Button) findViewById(R.id.config_start_button_2);
		mSSIDInputField = (EditText) findViewById(R.id.config_ssid_input);

		mPasswordInputField = (EditText) findViewById(R.id.config_passwd_input);
		mPasswordInputField.setCursorVisible(false);
		mPasswordInputField.setOnClickListener(this);
		seach_device_top_rl = (RelativeLayout) findViewById(R.id.seach_device_top_rl);
		seach_device_ll = (RelativeLayout) findViewById(R.id.seach_device_ll);
		seach_show_tv = (TextView) findViewById(R.id.seach_show_tv);
		seach_show_tv.setOnClickListener(this);
		seach_failure_cause = (TextView) findViewById(R.id.seach_failure_cause);
		seach_failure_cause.setOnClickListener(this);

		timeNum = (TextView) findViewById(R.id.time_num);
		config_start_prompt_icon = (ImageView) findViewById(R.id.config_start_prompt_icon);
		config_start_prompt_icon.setBackgroundResource(R.drawable.anim);
		AnimationDrawable animationDrawable = (AnimationDrawable) config_start_prompt_icon
				.getBackground();
		animationDrawable.start();

		search_the_animation = (ImageView) findViewById(R.id.search_the_animation);
		search_the_animation
				.setBackgroundResource(R.drawable.search_the_animation1);
		animationDrawables = (AnimationDrawable) search_the_animation
				.getBackground();
		search_the_animation_rl = (RelativeLayout) findViewById(R.id.search_the_animation_rl);
		search_the_animation_tv = (TextView) findViewById(R.id.search_the_animation_tv);
		search_the_animation_bg = (ImageView) findViewById(R.id.search_the_animation_bg);
		seach_failure_cause_rl = (LinearLayout) findViewById(R.id.seach_failure_cause_rl);

		cb_showPwd = (CheckBox) findViewById(R.id.cb_showPwd);
		cb_showPwd.setOnCheckedChangeListener(this);
	}

	private void setViewClickListeners() {
		mSendDataPackets_2.setOnClickListener(this);
	}

	/**
	 * 响应点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seach_back:// 返回
			// Cancels a running search and shows the form again; isSearching is cleared when
			// mHandler2 handles STOP_SEARCHING through stopLocalSearching.
			if (isSearching) {
				mSendDataPackets_2.setBackgroundResource(R.drawable.reg_btn);
				mHandler2.removeMessages(STOP_SEARCHING);
				mHandler2.sendEmptyMessage(STOP_SEARCHING);
				search_the_animation_tv.setText("");
				seach_device_ll.setVisibility(View.VISIBLE);
				seach_device_top_rl.setVisibility(View.VISIBLE);
				seach_show_tv.setVisibility(View.GONE);
				seach_failure_cause.setVisibility(View.GONE);
				search_the_animation_rl.setVisibility(View.GONE);
				seach_failure_cause_rl.setVisibility(View.GONE);
				animationDrawables.stop();
				counter = -1;
			} else {
				finish();
			}

			break;
		case R.id.config_passwd_input:
			mPasswordInputField.setCursorVisible(true);
			break;
		case R.id.config_start_button_2:
			// 搜索设备
			if (editor != null) {
				// Saved before the network check, so the password is stored even if the search
				// does not start.
				editor.putString(mSSIDInputField.getText().toString().trim(),
						mPasswordInputField.getText().toString().trim());
				editor.commit();
			}

			if (checkNetwork()) {
				isSearching = true;
				seach_device_ll.setVisibility(View.GONE);
				search_the_animation_rl.setVisibility(View.VISIBLE);
				seach_show_tv.setVisibility(View.VISIBLE);
				seach_show_tv.setText(getResources().getString(
						R.string.seach_time));
				seach_show_tv.setClickable(false);
				search_the_animation_bg
						.setBackgroundResource(R.drawable.animation_black);
				counter = -1;
				search_the_animation.setVisibility(View.VISIBLE);
				// Removes any pending tick first so that only one countdown chain runs.
				mHandler.removeMessages(CHECKCODE_SCHEDULER);
				mHandler.sendEmptyMessageDelayed(CHECKCODE_SCHEDULER, 0);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						mPasswordInputField.getWindowToken(), 0);
				try {
					// stopPacketData2 clears isCalled2, so sendPacketData2 always takes its start
					// branch and the transmission restarts.
					stopPacketData2();
					sendPacketData2();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		// Retry after a failure: the same steps as the start button, without saving the password
		// or hiding the keyboard.
		case R.id.seach_show_tv:
			// 搜索失败，重新搜索
			seach_show_tv.setVisibility(View.GONE);
			seach_failure_cause.setVisibility(View.GONE);
			isSearching = true;
			seach_device_ll.setVisibility(View.GONE);
			search_the_animation_rl.setVisibility(View.VISIBLE);
			seach_show_tv.setVisibility(View.VISIBLE);
			seach_show_tv.setText(getResources().getString(
					R.string.seach_time));
			seach_show_tv.setClickable(false);
			search_the_animation_bg
					.setBackgroundResource(R.drawable.animation_black);
			counter = -1;
			search_the_animation.setVisibility(View.VISIBLE);
			mHandler.removeMessages(CHECKCODE_SCHEDULER);
			mHandler.sendEmptyMessageDelayed(CHECKCODE_SCHEDULER, 0);

			try {
				stopPacketData2();
				sendPacketData2();
			} catch (Exception e) {
				e.printStackTrace();
			}
			counter = -1;
			break;

		case R.id.seach_failure_cause:
			// 搜索失败的原因
			search_the_animation_tv.setText("");
			seach_device_ll.setVisibility(View.GONE);
			seach_device_top_rl.setVisibility(View.VISIBLE);
			search_the_animation_rl.setVisibility(View.GONE);
			seach_show_tv.setVisibility(View.GONE);
			seach_failure_cause.setVisibility(View.GONE);
			animationDrawables.stop();
			counter = -1;
			seach_failure_cause_rl.setVisibility(View.VISIBLE);
			break;
		}
	}

	/***** Second Packet-data sender button code starts here */

	/**
	 * 本地配网
	 */
	private void sendPacketData2() throws Exception {
		// Start branch: takes the FTC_Service singleton and creates MyHandler on the calling
		// (main) thread. It then holds the multicast lock and sends the trimmed SSID, the
		// untrimmed password and ipAddr. When a transmission is already running, the call stops it
		// instead.
		if (!isCalled2) {
			isCalled2 = true;
			ftcService = FTC_Service.getInstence();
			myHandler = new MyHandler();
			multicastLock.acquire();
			// 开始配网
			ftcService.transmitSettings(mSSIDInputField.getText().toString()
					.trim(), mPasswordInputField.getText().toString(), ipAddr,
					ftc_Listener);
			Log.i(TAG, "mSSIDInputField.getText().toString().trim() "
					+ mSSIDInputField.getText().toString().trim()
					+ " ipAddr " + ipAddr);
		} else {
			stopPacketData2();
		}
	}

	private void stopPacketData2() {
		// Does nothing unless a transmission is active. The flag is cleared first, so the state is
		// idle even if stopTransmitting or release throws; such errors are only logged.
		if (isCalled2) {
			try {
				isCalled2 = false;
				mSendDataPackets_2.setBackgroundResource(R.drawable.reg_btn);

				ftcService.stopTransmitting();
				multicastLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***** Second Packet-data sender button code ends here */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (!CaldeRioUtils.isScreenXLarge(getApplicationContext())) {
		}
	}

	/**** Code dealing with status of the authentication process *******/

	@Override
	public void onFirstTimeConfigEvent(FtcEvent event, Exception exception) {
		// exception may be null for a plain event, and printStackTrace on null throws into this
		// empty catch, so the switch below still runs.
		try {
			exception.printStackTrace();
		} catch (Exception e) {
		}

		switch (event) {
		case FTC_SUCCESS:
			handler.sendEmptyMessage(6);
			break;
		case FTC_ERROR:
			handler.sendEmptyMessage(7);
			break;
		case FTC_TIMEOUT:
			handler.sendEmptyMessage(8);
			break;
		}
	}

	/**
	 * Each of the three helpers creates the dialog manager on first use and lets it choose the
	 * dialog by type.
	 */
	private void showConnectionTimedOut(int dialogType) {
		if (mDialogManager == null) {
			mDialogManager = new CaldeRioDialogManager(this);

		}
		mDialogManager.showCustomAlertDialog(dialogType);
	}

	private void showFailureAlert(int dialogType) {

		if (mDialogManager == null) {
			mDialogManager = new CaldeRioDialogManager(this);

		}
		mDialogManager.showCustomAlertDialog(dialogType);
	}

	private void showConnectionSuccess(int dialogType) {

		if (mDialogManager == null) {
			mDialogManager = new CaldeRioDialogManager(this);

		}
		mDialogManager.showCustomAlertDialog(dialogType);
	}

	@Override
	protected void onResume() {
		// Binds the service on each resume, paired with the unbind in onStop; the search messages
		// need mService, which is set only after onServiceConnected.
		super.onResume();

		// 启动后台服务
		doBindService();

		initViews();

		// When the alert is not up, shows it if Wi-Fi is down, unless a CONNECTED event has
		// already been seen.
		if (!sIsNetworkAlertVisible) {
			if (!isNetworkConnecting
					&& !getWiFiManagerInstance().isWifiConnected()) {
				showDialog(NO_NETWORK_DIALOG_ID);
			}
			sIsNetworkAlertVisible = false;
		}
	}

	@Override
	protected void onStop() {
		// Leaving the screen unbinds the service and stops any configuration broadcast.
		super.onStop();

		doUnbindService();

		stopPacketData2();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switching the input type toggles plain or masked text; the selection is then moved to
		// the end so the cursor stays after the last character.
		if (isChecked) {

			// 如果选中，显示密码
			mPasswordInputField
					.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		} else {

			// 否则隐藏密码
			mPasswordInputField
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		Editable etable = mPasswordInputField.getText();
		Selection.setSelection(etable, etable.length());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private void timerDelayForAPUpdate() {
		// First check after 1000 ms, then every 180000 ms (3 minutes); TimerTask runs off the UI
		// thread, hence runOnUiThread.
		int periodicDelay = 1000;
		int timeInterval = 180000;

		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				SeachDerviceMainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (!sIsNetworkAlertVisible
								&& !getWiFiManagerInstance().isWifiConnected()) {
							showDialog(NO_NETWORK_DIALOG_ID);
						}
					}
				});
			}
		}, periodicDelay, timeInterval);

		// Runs an empty UI-thread task every 3 s after a 1 s delay.
		listTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				SeachDerviceMainActivity.this.runOnUiThread(new Runnable() {
					public void run() {

					}
				});
			}
		}, 1000, 3000);

	}

	@Override
	protected void onDestroy() {
		// Cancels the Wi-Fi check timer, drops the receiver and stops any transmission.
		super.onDestroy();

		timer.cancel();
		unregisterReceiver(broadcastReceiver);

		stopPacketData2();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Dismisses an earlier alert so repeated showDialog calls never stack two of them.
		try {
			if ((alert != null) && (alert.isShowing()))
				alert.dismiss();
		} catch (Exception ex) {

		}

		switch (id) {

		case NO_NETWORK_DIALOG_ID:
			sIsNetworkAlertVisible = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The later setCancelable(false) overrides the earlier true, so only OK closes the
			// alert, and OK clears the visible flag.
			builder.setCancelable(true)
					.setTitle(
							getResources().getString(
									R.string.alert_calderio_title))
					.setMessage(
							getResources().getString(
									R.string.alert_no_network_title))
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									sIsNetworkAlertVisible = false;

								}
							});

			alert = builder.create();
			alert.show();
			break;
		default:
			break;
		}
		// Returns the superclass result rather than the built alert, so showDialog keeps no dialog
		// for this id and every call comes back here to build and show a new one.
		return super.onCreateDialog(id);
	}

	@Override
	public void onBackPressed() {
		// Same reset as seach_back, but isSearching is cleared right away, so a second back press
		// finishes the activity.
		if (isSearching) {
			mSendDataPackets_2.setBackgroundResource(R.drawable.reg_btn);
			mHandler2.removeMessages(STOP_SEARCHING);
			mHandler2.sendEmptyMessage(STOP_SEARCHING);
			search_the_animation_tv.setText("");
			seach_device_ll.setVisibility(View.VISIBLE);
			seach_device_top_rl.setVisibility(View.VISIBLE);
			seach_show_tv.setVisibility(View.GONE);
			seach_failure_cause.setVisibility(View.GONE);
			search_the_animation_rl.setVisibility(View.GONE);
			seach_failure_cause_rl.setVisibility(View.GONE);
			animationDrawables.stop();
			counter = -1;
			isSearching = false;
		} else {
			finish();
		}
	}

	/**
	 * 控制设备的服务
	 */

	private Messenger mService;

	/**
	 * Receives local search commands and also the service's replies, which arrive through
	 * mMessenger.
	 */
	private final Handler mHandler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_SEARCHING:
				startLocalSearching(ipAddress);
				break;
			case STOP_SEARCHING:
				stopLocalSearching();
				break;
			case START_WAITING:

				break;
			case STOP_WAITING:

				break;
			case SEARCH_SUCCESS:
				// Opens the naming screen with the device MAC and closes this one.
				device = (Device) msg.obj;
				Intent intent = new Intent(SeachDerviceMainActivity.this,
						AddInfraredDeviceLable.class);
				intent.putExtra("mac", device.getMac());
				startActivity(intent);
				finish();

				break;
			// Service found a device on the LAN. The first report wins: it stops the countdown and
			// animation, tells the service to stop searching and posts SEARCH_SUCCESS with the
			// same device after 2000 ms.
			case 12297:
				// 服务在局域网内找到设备，之后的应答不再打开命名界面
				if (device != null) {
					break;
				}
				device = (Device) msg.obj;
				search_the_animation_bg
						.setBackgroundResource(R.drawable.animation_green);
				animationDrawables.stop();
				mHandler.removeMessages(CHECKCODE_SCHEDULER);
				search_the_animation.setVisibility(View.INVISIBLE);
				seach_show_tv.setText(getResources().getString(
						R.string.seach_success));
				seach_show_tv.setClickable(false);
				stopLocalSearching();
				mHandler2.sendMessageDelayed(
						mHandler2.obtainMessage(SEARCH_SUCCESS, msg.obj), 2000);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Sent as replyTo when registering and unregistering, so the service's replies land in
	 * mHandler2.
	 */
	private final Messenger mMessenger = new Messenger(mHandler2);

	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder binderService) {
			// Wraps the binder in a Messenger; every later command to the service goes through it.
			mService = new Messenger(binderService);
			try {
				// 注册到服务
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.i(TAG, "onServiceDisconnected mService is null"
					+ (mService == null));
			// mService is cleared, so doUnbindService skips the unregister message after a
			// disconnect.
			mService = null;
		}
	};

	private void doBindService() {
		Intent service = new Intent(this, NetworkService.class);
		// BIND_AUTO_CREATE starts the service if it is not running.
		bindService(service, mConnection, Context.BIND_AUTO_CREATE);
	}

	private void doUnbindService() {
		if (mService != null) {
			try {
				// 从服务注销
				Message msg = Message.obtain(null, 2);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
		}
		// Called on every onStop, after a bind in the matching onResume.
		unbindService(mConnection);
	}

	private void stopLocalSearching() {
		// Clears isSearching, then sends code 8200 with no payload; a RemoteException is only
		// logged.
		isSearching = false;
		try {
			mService.send(Message.obtain(null, 8200));
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void startLocalSearching(String cIpAddress) {
		try {
			// The IP travels as msg.obj in a Bundle under "cIpAddress" with message code 4097.
			Bundle data = new Bundle();
			data.putString("cIpAddress", cIpAddress);
			mService.send(Message.obtain(null, 4097, data));

		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 
	 * 类描述：处理局域网发现设备的信息
	 *
	 */
	private class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x01:
				String deviceKeyString = null;
				String deviceConfigString = null;
				// Keeps only the entry that the iteration visits last, so each 0x01 message
				// handles one pending device.
				for (Map.Entry<String, String> e : CaldeRioConstants.findedDevicesList
						.entrySet()) {
					deviceKeyString = e.getKey();
					deviceConfigString = e.getValue();
				}
				if (deviceConfigString == null || "".equals(deviceConfigString)) {
					return;
				}

				Socket socket = CaldeRioConstants.findedDevicesSocketList
						.get(deviceKeyString);

				// Answers the device with an HTTP 200 echoing its own JSON, then closes the socket
				// and removes both map entries. If no socket is stored, the entries stay in the
				// maps.
				if (socket != null) {

					try {
						// Content-Length is the character count of the string; for example, 42
						// characters of JSON give "Content-Length: 42".
						int contentLength = deviceConfigString.length();

						OutputStream oStream = socket.getOutputStream();
						StringBuilder sb = new StringBuilder();
						sb.append("HTTP/1.1 200 OK\r\n");
						sb.append("Content-Type: application/json\r\n");
						sb.append("Content-Length: " + contentLength + "\r\n");
						sb.append("Connection: keep-alive\r\n\r\n");
						sb.append(deviceConfigString);
						String outString = sb.toString();
						oStream.write(outString.getBytes());
						oStream.close();
						socket.close();
						CaldeRioConstants.findedDevicesSocketList
								.remove(deviceKeyString);
						CaldeRioConstants.findedDevicesList
								.remove(deviceKeyString);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					JSONObject root = new JSONObject(deviceConfigString);
					JSONArray cArray = root.optJSONArray("C");
					for (int i = 0; i < cArray.length(); ++i) {
						JSONObject cElement = cArray.getJSONObject(i);
						if (cElement.toString().contains("IP address")) {
							JSONArray ccArray = cElement.optJSONArray("C");
							for (int j = 0; j < ccArray.length(); ++j) {
								JSONObject ccElement = ccArray
										.getJSONObject(j);
								if (ccElement.toString().contains(
										"IP address")) {
									JSONArray cccArray = ccElement
											.optJSONArray("C");
									for (int k = 0; k < cccArray.length(); ++k) {
										JSONObject cccElement = cccArray
												.getJSONObject(k);
										if (cccElement.toString()
												.contains("IP address")) {
											ipAddress = cccElement
													.optString("C");
											if (!StringUtil
													.isEmpty(ipAddress)) {
												mHandler2
														.sendEmptyMessage(START_SEARCHING);
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * BSSID recorded in initData; the receiver compares against it to keep or clear the password.
	 */
	private String tempUuidName;

	private AlertDialog alert = null;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// On a supplicant disconnect, the SSID field is emptied.
			if (action.equals("android.net.wifi.supplicant.CONNECTION_CHANGE")) {
				boolean connected = intent.getBooleanExtra("connected", false);

				if (!connected) {
					if (!sIsNetworkAlertVisible) {
						getWiFiManagerInstance().isWifiConnected();
					}
					mSSIDInputField.setText("");
				}
			}

			if (action.equals("android.net.wifi.STATE_CHANGE")) {
				NetworkInfo info = (NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				info.getType();
				NetworkInfo.DetailedState state = info.getDetailedState();
				// On CONNECTED, the unquoted SSID is shown and the field is locked. The password
				// is kept only if the BSSID equals the one seen in initData; any other access
				// point clears it.
				if (state == NetworkInfo.DetailedState.CONNECTED) {
					isNetworkConnecting = true;
					WifiManager myWifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = myWifiManager.getConnectionInfo();
					String currentWiFiName = wifiInfo.getBSSID();

					if (tempUuidName != null
							&& tempUuidName.equals(currentWiFiName)) {
						mSSIDInputField
								.setText(CaldeRioWifiManager
										.removeSSIDQuotes(wifiInfo.getSSID()));
					} else {
						mSSIDInputField
								.setText(CaldeRioWifiManager
										.removeSSIDQuotes(wifiInfo.getSSID()));
						mPasswordInputField.setText("");
					}

					mSSIDInputField.setEnabled(false);
					mSSIDInputField.setFocusable(false);
					mSSIDInputField.setFocusableInTouchMode(false);

				}
			}
		}
	};
}
