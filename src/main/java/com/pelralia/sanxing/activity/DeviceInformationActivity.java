/*
 * Shows details for one device, picked by the MAC passed as the "item" extra and looked up in
 * DeviceHolder. Two channels feed the screen. A QueryDeviceInfoTask on a background thread reports
 * back through handler with version, uptime, connection-count and address data. A Messenger link
 * to NetworkService, bound on each resume and dropped on stop, requests electric parameters and
 * carries the firmware-upgrade command, and the service's replies arrive on mHandler. The upgrade
 * button is shown only when the offered package version is newer than the installed firmware.
 */
package com.pelralia.sanxing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.EnergyParameter;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.QueryDeviceInfoTask;
import com.pelralia.sanxing.service.NetworkService;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.math.BigDecimal;
import java.util.HashMap;

public class DeviceInformationActivity extends Activity{
	private static final String TAG= DeviceInformationActivity.class.getSimpleName();
	private TextView ip_address,//IP地址
	internet_address,
	upgrade_package_version_tv,//升级包版本
	mac_tv2,//mac地址
	device_run_time_tv,//设备运行时间
	connection_phone_number_tv,//连接电话数目
	firmware_version_tv,//固件版本
	now_current_value_tv,
	now_voltage_value_tv;
	
	private Button is_upgrade_firmware;
	private Intent intent;
    private String deviceMac,firmwareVersion,upgradePackageVersion,deviceIpAddress;
    private PreferenceStorage ps;
    private Device item;
    
    /**
     * Message codes handled by handler; the query task receives handler so it can post its
     * results, and this class posts UPDATE_VERSION itself.
     */
    public static final int HTTP_SUCCESS = 0x1111;
	public static final int HTTP_FAIL = 0x2222;
	public static final int UPDATE_VERSION = 0x3333;
	public static final int NET_ERROR = 0x0000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_information);
		initView();
	}
	
	
	private void initView() {
		
		ps= new PreferenceStorage(this);
		intent = getIntent();
		if(intent != null){
			deviceMac = intent.getStringExtra("item");
			item =DeviceHolder.getInstance().getDevice(deviceMac);
		}
		// The query starts before the views below are looked up, but its reply is handled on the
		// main thread, which is busy until initView returns, so the TextViews are set by then.
		QueryDeviceInfo();
		deviceIpAddress = item.getIp();
		
		ip_address = (TextView)findViewById(R.id.ip_address_tv);
		ip_address.setText(deviceIpAddress);
		internet_address = (TextView)findViewById(R.id.internet_address_tv);
		mac_tv2 = (TextView)findViewById(R.id.mac_tv2);
		mac_tv2.setText(StringUtil.toMac(deviceMac));
		firmware_version_tv = (TextView)findViewById(R.id.firmware_version_tv);
		upgrade_package_version_tv = (TextView)findViewById(R.id.upgrade_package_version_tv);
		device_run_time_tv = (TextView)findViewById(R.id.device_run_time_tv);
		connection_phone_number_tv = (TextView)findViewById(R.id.connection_phone_number_tv);
		is_upgrade_firmware = (Button)findViewById(R.id.is_upgrade_firmware);
		is_upgrade_firmware.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hintUpgradeFirmware();
			}
		});
		now_current_value_tv = (TextView)findViewById(R.id.now_current_value_tv);
		now_voltage_value_tv = (TextView)findViewById(R.id.now_voltage_value_tv);
	}
	
	private void hintUpgradeFirmware() {
    	Resources res = getResources();
    	String strConfirm = res.getString(R.string.confirm);
    	String strCancel = res.getString(R.string.cancel);
    	AlertDialog.Builder builder = new AlertDialog.Builder(DeviceInformationActivity.this);
    	builder.setMessage(getResources().getString(R.string.is_update_version));
    	builder.setPositiveButton(strConfirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After the request is sent, UPDATE_VERSION closes the screen one second later
				// while the long toast stays visible.
				sendFirmwareUpdate();//给后台发送升级
				Toast toast = Toast.makeText(DeviceInformationActivity.this, "升级请求已发送，在此期间请勿将设备断电", Toast.LENGTH_LONG);
				toast.show();
				handler.sendEmptyMessageDelayed(UPDATE_VERSION, 1000); 
			}
		});
		// A null listener makes Cancel just dismiss the dialog.
		builder.setNegativeButton(strCancel, null);
		Dialog dialog = builder.create();
		dialog.show();
    }
	
	private void QueryDeviceInfo() {
    	QueryDeviceInfoTask task = new QueryDeviceInfoTask(DeviceInformationActivity.this,handler,deviceMac,1);
    	// Runs on its own thread so the network query stays off the main thread; results come back
    	// through handler.
    	new Thread(task).start();
    }
	
	private Messenger mService;
	
	/**
	 * Receives replies from NetworkService; it is the replyTo target registered in
	 * onServiceConnected.
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12295://电参数查询返回
				showElectricParameters();
				break;
			default:
				break;
			}
		}
	}
	
	private final IncomingHandler mHandler = new IncomingHandler();
	/**
	 * mMessenger wraps mHandler and is sent as replyTo on both register and unregister, so the
	 * service sees the same client both times.
	 */
	private final Messenger mMessenger = new Messenger(mHandler);
	/**升级设备固件*/
	private void sendFirmwareUpdate() {
		// mService is set only while the service is bound; before that nothing can be sent.
		if (mService == null) {
			return;
		}
		try {
			// The device MAC goes to the service as obj.
			mService.send(Message.obtain(null, 4104,item.getMac()));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Values are read from item, not from the incoming message.
	 */
	private void showElectricParameters(){
		if(item != null){
			EnergyParameter ep = item.getEnergyParameter();
			if(ep != null){
				float iValue = ep.getI();
				BigDecimal bd = new BigDecimal(iValue);
				// Current is rounded half up to four decimals, so 0.123456 becomes 0.1235 and is
				// shown as "0.1235A"; voltage is shown unrounded.
				float iFloat = bd.setScale(4, BigDecimal.ROUND_HALF_UP).floatValue();
				now_current_value_tv.setText(iFloat+"A")	;
				now_voltage_value_tv.setText(ep.getV()+"V");
			}
		}
	}
	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Registering first lets replies to the following query reach mHandler.
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, 1);//注册客户端
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
			// Each connection, including a reconnection, refreshes the electric parameters.
			queryElectricParameters();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Once this is null, queryElectricParameters, sendFirmwareUpdate and doUnbindService
			// do nothing.
			mService = null;
		}
	};
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HTTP_SUCCESS:
				// The cast requires obj to be a HashMap of strings.
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				firmwareVersion = map.get("version");
				Log.e("firmwareVersion", firmwareVersion);
				upgradePackageVersion = map.get("upgradeVersion");
				Log.e("upgradePackageVersion", upgradePackageVersion);
				// Versions are compared part by part as whole numbers, a missing part counting as 0:
				// "1.10" is above "1.9", and "1.2.1" above "1.2".
				if(StringUtil.compareVersion(upgradePackageVersion, firmwareVersion)>0){
					// This is the only place the button is made visible.
					is_upgrade_firmware.setVisibility(View.VISIBLE);
				}
				item.setUrl(map.get("upgradeUrl"));
				firmware_version_tv.setText(map.get("version"));
				upgrade_package_version_tv.setText(map.get("upgradeVersion"));
				device_run_time_tv.setText(map.get("totalOnlineTime"));
				connection_phone_number_tv.setText(map.get("connectCount"));
				internet_address.setText(map.get("ipAddress"));
				break;
			case HTTP_FAIL:
				Toast.makeText(DeviceInformationActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_VERSION:
				finish();
				break;
			case NET_ERROR:
				Toast.makeText(DeviceInformationActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Public with a View parameter, the form a layout onClick attribute needs.
	 */
	public void goBack(View v) {
		finish();
    }
	private void queryElectricParameters(){
		if (mService != null) {
        	try {
        		mService.send(Message.obtain(null, 4137, item.getMac()));
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service has crashed.
            }
        }
	}

	private void doUnbindService() {
        // Skipped when the service never connected or has disconnected, in which case
        // unbindService is not called either.
        if (mService != null) {
            try {
                // Unregister is sent before unbinding, while the Messenger can still deliver it.
                Message msg = Message.obtain(null, 2);//注销客户端
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
            }
            unbindService(mConnection);
        }
    }
	private void doBindService() {
		bindService(new Intent(this,NetworkService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}
	@Override
	protected void onStop() {
		// Because binding happens in onResume and unbinding here, returning to the screen
		// reconnects and queries again.
		doUnbindService();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		doBindService();
	}
	
}
