package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.service.NetworkService;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.util.List;

/**
 * Matching screen. It binds to NetworkService, asks it to match the infrared device given by the
 * "addressCode" extra, and waits up to about 30 one-second ticks for a reply. It shows a looping
 * animation while waiting.
 */
public class IntelligentMatchingActivity extends Activity implements View.OnClickListener {

	private String addressCode = null;
	private InfraredDevice infraredDevice;
	private List<InfraredDevice> infraredList;
	private int deviceType =-1;
	private String deviceMac;
	private ImageView analyze_is;
	private ImageView animation;
	private static final int  START_AFTER_QUERYING = 0x1111;
	private static final int  STOP_AFTER_QUERYING  = 0x2222;
	private static final int  MATCH_SUCCESS  = 0x3333; 
	private AnimationDrawable animationDrawables;
	private int tickCount=0;
	private PreferenceStorage ps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.analyze_device);
		initView();
	}

	private void initView() {
		ps = new PreferenceStorage(this);
		analyze_is = (ImageView) findViewById(R.id.analyze_is);
		analyze_is.setOnClickListener(this);
		Intent intent = this.getIntent();
		if (intent != null){
			addressCode = intent.getStringExtra("addressCode");
			deviceMac = intent.getStringExtra("mac");
			if(addressCode != null && !"".equals(addressCode)){
				// Without a non-empty addressCode extra, infraredDevice stays null and deviceType
				// stays -1, so startMatching never sends a request.
				infraredDevice = new InfraredDeviceDao().getByAddressCode(addressCode);
				deviceType = infraredDevice.getDeviceId();
			}
		}
		animation = (ImageView) findViewById(R.id.animation);
		animation.setBackgroundResource(R.drawable.matching_the_animation);  
		animationDrawables = (AnimationDrawable) animation.getBackground();  
		animationDrawables.start(); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {  
			switch (msg.what) {
			case START_AFTER_QUERYING:
				// Each tick reposts itself after 1000 ms. On the 30th tick (about 30 s after the
				// first request) it reports failure and closes.
				tickCount++;
				if(tickCount<30){
					mHandler.sendEmptyMessageDelayed(START_AFTER_QUERYING, 1000);
				}
				if(tickCount==30){
					Toast.makeText(IntelligentMatchingActivity.this, "匹配失败", Toast.LENGTH_SHORT).show();		
					finish();	  
				}
				break;
			// Reply from the service. msg.obj must be a String. Any value other than
			// "intelligentMatchingSuccess" sends the match request again.
			case 12296:
				if(((String)msg.obj).equals("intelligentMatchingSuccess")){
					infraredList = new InfraredDeviceDao().getAllInfraredValidListByMac(deviceMac);
					// When exactly two valid devices share this mac, the first one is marked
					// deleted so only one remains.
					if(infraredList.size()==2){
						 // 标记删除
						new InfraredDeviceDao().markDeleted(infraredList.get(0));
					}
					animationDrawables.stop();
					Toast.makeText(getApplicationContext(), "匹配成功", Toast.LENGTH_SHORT).show();	
					// Navigation runs in a later pass of the handler, after the animation stops
					// and the toast is queued.
					mHandler.sendEmptyMessageDelayed(MATCH_SUCCESS, 1);
				}else{
					startMatching();
				}
				break;
			case MATCH_SUCCESS:
				// The flag is stored before InfraredDeviceMainActivity starts. CLEAR_TOP drops the
				// screens above it, and RESULT_OK goes back to the caller.
				ps.setIntelligentMatchingSuccess(true);
				Intent intent = new Intent(getApplicationContext(), InfraredDeviceMainActivity.class);
		        intent.putExtra("mac", infraredDevice.getMac());
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				setResult(RESULT_OK);
			    finish();
				break;
			}  
		};  
	};  
	
	/** Messenger for communicating with the service. */
	private Messenger mService;
	/**
	 * Target we publish for clients to send messages to Network Handler.
	 */
	private final Messenger mMessenger = new Messenger(mHandler);
	/**
	 * Class for interacting with the main interface of the service.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		 public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			// We want to monitor the service for as long as we are connected
			// to it.
			try {
				// Registers mMessenger with the service as replyTo so its replies reach mHandler.
				// doUnbindService sends what 2 with the same messenger.
				Message rmsg = Message.obtain(null, 1);
				rmsg.replyTo = mMessenger;
				mService.send(rmsg);
			} catch (RemoteException e) {
				
			}
			// The request goes out only after registration, so the reply has a target. Every
			// reconnect sends it again.
			startMatching();
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	
	private void startMatching(){
			if(infraredDevice != null){
				PreferenceStorage ps = new PreferenceStorage(this);
				ps.setAddressCode("addressCode", infraredDevice.getAddressCode());

				Bundle bundleData = new Bundle();
				bundleData.putString("mac", infraredDevice.getMac());
				bundleData.putInt("deviceType", deviceType);

				Message rmsg = Message.obtain(null, 4152, bundleData);
				rmsg.replyTo = mMessenger;
				try {
					mService.send(rmsg);
					// The countdown starts only if the send did not throw, and only once: a repeated
					// request keeps the countdown already running.
					if (!mHandler.hasMessages(START_AFTER_QUERYING)) {
						mHandler.sendEmptyMessage(START_AFTER_QUERYING);
					}
				} catch (RemoteException e) {
					
				}
			}			
	}
	
	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
			// Binding happens in onResume and unbinding in onStop, so each return to the screen
			// reconnects and repeats the request.
			doBindService();
	}
	
	@Override
	protected void onDestroy() {
		// Removing pending ticks stops the failure toast and finish() from firing after the screen
		// is gone, including after a successful match.
		tickCount = -1;
		mHandler.removeMessages(START_AFTER_QUERYING);
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		doUnbindService();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Bind this Activity to NetworkService
	 */
	private void doBindService() {
		bindService(new Intent(this, NetworkService.class), mConnection, Context.BIND_AUTO_CREATE);
	}
	
	 /** Unbind this Activity from NetworkService */
	 private void doUnbindService() {
		 // mService is null until the first connection. In that case only the unbind is done.
		 if (mService != null) {
	    	 try {
	    		 Message rmsg = Message.obtain(null, 2);
	    		 rmsg.replyTo = mMessenger;
	    		 mService.send(rmsg);
	    	 } catch (RemoteException e) {
	    		 // There is nothing special we need to do if the service has
	    		 // crashed.
	    	 }       
		 }
		 // Detach our existing connection.
		 unbindService(mConnection);    	      
	 }

}
