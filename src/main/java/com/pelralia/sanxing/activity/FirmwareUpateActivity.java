/*
 * Lists the devices passed in the "updateList" parcelable extra with checkboxes and tracks which
 * ones are checked. The update button sends each checked device's MAC to NetworkService over a
 * Messenger, then finishes with RESULT_OK. The service is bound in onResume and unbound in onStop.
 * On connect, a what-1 message carrying mMessenger as replyTo is sent, and a what-2 message is
 * sent just before unbinding. Replies arrive at IncomingHandler, which only reads their what.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.pelralia.sanxing.R;
import com.pelralia.sanxing.adapter.FirmwareUpdateAdapter;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.service.NetworkService;

import java.util.ArrayList;
import java.util.List;

/**
 * 有新固件版本提示
 */
public class FirmwareUpateActivity extends Activity {

	private Intent intent;
	private ListView firmware_update_list = null;
	private List<Boolean> checkedBoxStateList = new ArrayList<Boolean>();
	private FirmwareUpdateAdapter mFirmwareUpdateAdapter;
	/**
	 * Adapter positions index straight into this list.
	 */
	private ArrayList<Device> updateDevices;
	private Bundle bundle;
	private Button about_firmware_vesion_update;
	private Device device;
	/**
	 * Kept in the order the boxes were checked; unchecking removes the device with
	 * List.remove(Object), so it depends on Device equality.
	 */
	private List<Device> checkUpdateDevice;
	private List<Device> deviceList;
	private Messenger mService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firmware_upate);
		initView();
	}
	
	private void initView(){
		intent = getIntent();
		if (intent != null) {
			bundle = new Bundle();
			bundle = intent.getExtras();
			//获得待升级的设备
			updateDevices = bundle.getParcelableArrayList("updateList");
		}
		firmware_update_list = (ListView) findViewById(R.id.firmware_update_list);
		mFirmwareUpdateAdapter = new FirmwareUpdateAdapter(this, checkedBoxStateList, updateDevices);
		firmware_update_list.setAdapter(mFirmwareUpdateAdapter);
		checkUpdateDevice = new ArrayList<Device>();
		mFirmwareUpdateAdapter.setOnCheckedListener(new FirmwareUpdateAdapter.OnFirmwareCheckedListener(){
			@Override
			public void onFirmwareChecked(CompoundButton buttonView,
					boolean isChecked, int position) {
				// The adapter row position is used as the index into updateDevices.
				device=updateDevices.get(position);
				if(isChecked){
					checkUpdateDevice.add(device);
				}else{
					checkUpdateDevice.remove(device);
				}
			}
		});
		about_firmware_vesion_update = (Button) findViewById(R.id.about_firmware_vesion_update);
		about_firmware_vesion_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing checked, a prompt is shown and the screen stays open.
				if(checkUpdateDevice.size() != 0){
					for(int i = 0; i <checkUpdateDevice.size(); i++ ){
					device=checkUpdateDevice.get(i);
					Log.d("ssssss", device.isLocalConnect()+"dd"+device.isOnline());
					sendFirmwareUpdate(device);
					}
					Toast.makeText(FirmwareUpateActivity.this, "升级请求已发送，在此期间请勿将设备断电", 
							Toast.LENGTH_SHORT).show();
					// Returns the launching intent to the caller with RESULT_OK.
					setResult(RESULT_OK,intent);
					finish();
				}else{
					Toast.makeText(FirmwareUpateActivity.this, "请选择要升级的设备", 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Sends the device MAC to NetworkService with what 4104. mService is set only after
	 * onServiceConnected, so nothing is sent before the binding is complete.
	 */
	private void sendFirmwareUpdate(Device device) {
		if (mService == null) {
			return;
		}
		try {
			mService.send(Message.obtain(null, 4104, device.getMac()));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private void doBindService() {
		bindService(new Intent(this, NetworkService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	private void doUnbindService() {
		// Only acts while connected; the what-2 message with replyTo goes out before unbinding,
		// and a send failure is ignored because unbinding follows anyway.
		if (mService != null) {
			try {
				Message msg = Message.obtain(null, 2);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
			unbindService(mConnection);
		}
	}
	
	@Override
	protected void onStop() {
		// Paired with doBindService in onResume, so the binding is renewed each time the screen
		// returns.
		doUnbindService();
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		doBindService();
	}
	
	public void goBack(View v){
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Handler of incoming messages from the NetworkService.
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	}

	/**
	 * Must be declared before mMessenger, because field initializers run in order and mMessenger
	 * wraps this handler.
	 */
	private final IncomingHandler mHandler = new IncomingHandler();

	/**
	 * Target we publish for clients to send messages to IncomingHandler.
	 */
	private final Messenger mMessenger = new Messenger(mHandler);

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// After this assignment sendFirmwareUpdate can send. The what-1 message passes
			// mMessenger so the service can reply.
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do anything with it
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been unexpectedly disconnected - process crashed.
			mService = null;
		}
	};
}
