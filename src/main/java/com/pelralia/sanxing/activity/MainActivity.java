/*
 * Home screen: shows DeviceHolder's device list with a toggling left menu, and talks to
 * NetworkService through Messengers. onCreate binds the service; once connected it registers this
 * screen's Messenger with code 1 and sends 8193, after which replies arrive in mHandler.
 * Connectivity broadcasts forward 8209, pushes light the message badge, and onDestroy unregisters
 * with code 2 before unbinding. Row callbacks open detail screens for the device's MAC.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.activity.receiver.MyXGPushNotificationReceiver;
import com.pelralia.sanxing.activity.receiver.PushHandler;
import com.pelralia.sanxing.adapter.DeviceAdapter;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.db.XGMessageDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.listener.OnClickDeviceIconListener;
import com.pelralia.sanxing.service.NetworkService;
import com.pelralia.sanxing.service.SynchUpService;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.pelralia.sanxing.utils.BitmapUtil;

/**
 * 主界面：设备列表和左侧菜单。It holds the NetworkService binding for its whole life and starts
 * the networking (8193) once.
 */
public class MainActivity extends Activity implements View.OnClickListener, OnClickDeviceIconListener, PushHandler {

	private ListView lv_device;
	private Button add_device_btn;
	private LinearLayout main_left_menu;
	private ImageView message_iv_notifications, user_head_portrait;
	private TextView now_account_tv;
	private DeviceAdapter adapter;
	private PreferenceStorage ps;
	/**
	 * Null until onServiceConnected and again after a disconnect or onDestroy; every send checks
	 * it first.
	 */
	private Messenger mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);
		ps = new PreferenceStorage(this);
		lv_device = (ListView) findViewById(R.id.lv_device);
		add_device_btn = (Button) findViewById(R.id.add_device_btn);
		add_device_btn.setOnClickListener(this);
		main_left_menu = (LinearLayout) findViewById(R.id.main_left_menu);
		message_iv_notifications = (ImageView) findViewById(R.id.message_iv_notifications);
		user_head_portrait = (ImageView) findViewById(R.id.user_head_portrait);
		now_account_tv = (TextView) findViewById(R.id.now_account_tv);
		findViewById(R.id.btn_menu).setOnClickListener(this);
		findViewById(R.id.personal_set_rl).setOnClickListener(this);
		findViewById(R.id.message_rl).setOnClickListener(this);
		findViewById(R.id.system_set_rl).setOnClickListener(this);
		findViewById(R.id.feedback_rl).setOnClickListener(this);
		findViewById(R.id.about_rl).setOnClickListener(this);
		findViewById(R.id.loginout_rl).setOnClickListener(this);

		// mHandler is a field initializer, so it already exists when onCreate passes it to the
		// adapter.
		adapter = new DeviceAdapter(this, DeviceHolder.getInstance().getDeviceList(), this, mHandler);
		lv_device.setAdapter(adapter);
		// Binding is asynchronous: mService stays null here, so the first messages go out in
		// onServiceConnected.
		bindService(new Intent(this, NetworkService.class), mConnection, Context.BIND_AUTO_CREATE);
		new MyXGPushNotificationReceiver().setHandler(this);
		registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** 网络变化：服务重连服务器并重新搜索局域网设备 (8209) */
	private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registering for CONNECTIVITY_ACTION replays the last sticky broadcast at once;
			// isInitialStickyBroadcast filters that replay, and changes before the service
			// connects are dropped.
			if (mService != null && !isInitialStickyBroadcast()) {
				try {
					// A RemoteException means the service is gone; the message is just lost.
					mService.send(Message.obtain(null, 8209));
				} catch (RemoteException e) {
				}
			}
		}
	};

	/** 收到推送：显示新消息提示 */
	@Override
	public void onPush(String msg) {
		// The push text is not used; only the badge becomes visible.
		message_iv_notifications.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDevices();
		now_account_tv.setText(ps.getUsername());
		user_head_portrait.setImageBitmap(BitmapUtil.getBitmapIcon(this, ps.getUserPhoto()));
		// Recomputed from the unread count, so the badge hides again once messages are read
		// elsewhere.
		message_iv_notifications.setVisibility(
				new XGMessageDao().getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Steps run in order: stop broadcasts, unregister the client, clear mService, then unbind;
		// if the service already disconnected, only the unbind runs.
		unregisterReceiver(mNetworkReceiver);
		if (mService != null) {
			try {
				// replyTo carries the same mMessenger that was sent with code 1.
				Message msg = Message.obtain(null, 2);//注销客户端
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
			mService = null;
		}
		unbindService(mConnection);
		super.onDestroy();
	}

	/** The holder may have been reloaded, so the adapter takes its current list again. */
	private void refreshDevices() {
		adapter.setDeviceList(DeviceHolder.getInstance().getDeviceList());
		// 没有设备时显示添加按钮
		add_device_btn.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/** 点击设备图标：打开空调控制，还没有红外设备时先添加 */
	public void clickListviewItem(int position) {
		// A position with no device returns quietly.
		Device device = adapter.getItemByIndex(position);
		if (device == null) {
			return;
		}
		Intent intent;
		// Without a valid infrared entry for this MAC the user adds one first; both screens get
		// the MAC under "mac", while startWithMac uses "item".
		if (new InfraredDeviceDao().getAllInfraredValidListByMac(device.getMac()).size() == 0) {
			intent = new Intent(this, AddInfraredActivity.class);
		} else {
			intent = new Intent(this, InfraredDeviceMainActivity.class);
		}
		intent.putExtra("mac", device.getMac());
		startActivity(intent);
	}

	@Override
	public void onClickDeviceIconListener(int position) {
		startWithMac(ModifyDeviceName.class, position);
	}

	@Override
	public void onClickDeviceInfoListener(int position) {
		startWithMac(DeviceInformationActivity.class, position);
	}

	@Override
	public void onClickDeviceShareListener(int position) {
		startWithMac(SharedActivity.class, position);
	}

	@Override
	public void onclickDeleteDeviceItem(int position) {
		// The adapter marks the device deleted 100 ms later; the upload starts after that.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// startService on an already running SynchUpService delivers a new start request
				// rather than creating a second service.
				startService(new Intent(MainActivity.this, SynchUpService.class));
				refreshDevices();
			}
		}, 500);
	}

	@Override
	public void onclickSearchDevice() {
		startActivity(new Intent(this, SeachDerviceMainActivity.class));
	}

	private void startWithMac(Class<?> cls, int position) {
		Device device = adapter.getItemByIndex(position);
		if (device != null) {
			Intent intent = new Intent(this, cls);
			intent.putExtra("item", device.getMac());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			// The menu button only toggles and returns early; every other id, unknown ones
			// included, falls through to close the menu.
			main_left_menu.setVisibility(main_left_menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		case R.id.add_device_btn:
			onclickSearchDevice();
			break;
		case R.id.personal_set_rl:
			startActivity(new Intent(this, PersonalData.class));
			break;
		case R.id.message_rl:
			startActivity(new Intent(this, MessageListActivity.class));
			break;
		case R.id.system_set_rl:
			startActivity(new Intent(this, SystemSettingMainActivity.class));
			break;
		case R.id.feedback_rl:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.about_rl:
			startActivity(new Intent(this, AboutMainActivity.class));
			break;
		case R.id.loginout_rl:
			hintLogout();
			break;
		default:
			break;
		}
		main_left_menu.setVisibility(View.GONE);
	}

	/** 退出登录：the stored password is dropped so the entry screen does not log in again. */
	private void hintLogout() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.tip_logout))
				.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With the flag false, LoginStartActivity sends a later launch to the
						// login screen instead of here.
						ps.setPassword(null);
						MyApplication.getInstance().setAlreadyLogin(false);
						Intent intent = new Intent(MainActivity.this, LoginMainActivity.class);
						intent.putExtra("reLogin", true);
						startActivity(intent);
						// Finishing removes the home screen, so back from the login screen does
						// not return to it.
						finish();
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.create().show();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first; only a second press leaves the screen.
		if (main_left_menu.getVisibility() == View.VISIBLE) {
			main_left_menu.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/** Replies of NetworkService */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes not listed here are ignored.
			switch (msg.what) {
			case 12289://固件可升级
				Toast.makeText(MainActivity.this, "有设备固件可以升级", Toast.LENGTH_SHORT).show();
				break;
			case 12290://设备状态改变
				// Same refresh as onResume, so device changes show without leaving the screen.
				refreshDevices();
				break;
			case 12293:
				Toast.makeText(MainActivity.this, R.string.server_connect_notify, Toast.LENGTH_SHORT).show();
				break;
			case 12294:
				Toast.makeText(MainActivity.this, R.string.server_disconnect_notify, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Service replies arrive through this Messenger and run in mHandler on the main thread; it
	 * must stay declared below mHandler to read it in its initializer.
	 */
	private final Messenger mMessenger = new Messenger(mHandler);

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Code 1 with replyTo is sent before 8193 on the same Messenger; a RemoteException
			// skips whatever is left.
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, 1);//注册客户端
				msg.replyTo = mMessenger;
				mService.send(msg);
				// 开启网络：局域网接收和服务器连接
				mService.send(Message.obtain(null, 8193));
			} catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Android calls this only when the service dies unexpectedly; with BIND_AUTO_CREATE it
			// reconnects later and onServiceConnected sends 1 and 8193 again.
			mService = null;
		}
	};
}
