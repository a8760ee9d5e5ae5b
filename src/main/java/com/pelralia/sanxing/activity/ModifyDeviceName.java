/*
 * Lets the user rename one device, found by the MAC in the "item" intent extra, and tag it with
 * one of six room locations, then saves both through DeviceDao. initView loads the device from
 * DeviceHolder, fills the name field, highlights the stored location and wires every button.
 * onClick keeps the six location flags exclusive, and the completion button turns the chosen flag
 * back into a location string before saving. While in the foreground the activity binds to
 * NetworkService and trades Messenger messages with it, and mHandler handles the replies on the
 * main thread.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.db.DeviceDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.service.NetworkService;

public class ModifyDeviceName extends Activity implements OnClickListener {
	
	private static final String TAG = ModifyDeviceName.class.getSimpleName();
	private static final int QUERY_LATER = 0x1<<12;
	private EditText modify_dervice_name_et;
	private Button complete_modify_btn;
	private Button master_bedroom;
	private Button subaltern_room;
	private Button quest_bedroom;
	private Button drawing_room;
	private Button schoolroom;
	private Button other;
	/**
	 * The object handed out by DeviceHolder for deviceMac; the completion button changes its name
	 * and location in place before passing it to DeviceDao.
	 */
	private Device device;
	private DeviceHolder mHolder;
	private String deviceMac;
	private DeviceDao deviceDao;
	private boolean is_lock = true;
	/**
	 * Selection state for the six location buttons. onClick keeps at most one of them true, and
	 * the completion button reads them in this order to pick the saved location.
	 */
	private boolean  isMasterBedroom = false, isSubalternroom = false, isquestBedroom = false, 
			isdrawingroom = false, isSchoolroom = false, isOther = false;
	private String deviceLocation;
	
	/**
	 * Created with the activity, so messages are handled on the main thread and can touch views.
	 * Case 12290 reruns initView, which reloads the device from DeviceHolder and refreshes the
	 * name field and the highlight, keeping a name the user typed and a location the user picked.
	 */
	private final Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12290:
                    initView();
                    break;
                // QUERY_LATER is 1 << 12, which is 4096, so it cannot clash with the 12290 case
                // above.
                case QUERY_LATER:
                    queryDeviceInfo();
                    break;
            }
        }
    };
    
    /**
     * Wraps mHandler so it can be sent as replyTo to the service, which lets replies land in
     * handleMessage.
     */
    private final Messenger mMessenger = new Messenger(mHandler);
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; every send checks
     * it first.
     */
    private Messenger mService;

    /**
     * Leaves without saving, so edits to the name or location are dropped.
     */
    public void goBack(View view) {
        finish();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_device_name);
		
		initView();
	}
	
	/**
	 * Can run more than once, from onCreate and again from mHandler, so every step must be safe to
	 * repeat: views are looked up again, listeners are reset and a new DeviceDao replaces the old
	 * one.
	 */
	private void initView() {
		deviceDao = new DeviceDao();
		deviceMac = getIntent().getStringExtra("item");
		mHolder = DeviceHolder.getInstance();
		// device is used below without a null check, so the MAC passed in must be one the holder
		// knows.
		device = mHolder.getDevice(deviceMac);
		modify_dervice_name_et = (EditText) findViewById(R.id.modify_dervice_name_et);
		modify_dervice_name_et.setOnClickListener(this);
		// On the first run the field is empty and gets the stored name. On a later refresh, text
		// the user typed is kept, but a field the user cleared is filled with the stored name
		// again.
		if (modify_dervice_name_et.length() == 0) {
			modify_dervice_name_et.setText(device.getName());
		}
		// The cursor stays hidden until the field is tapped; case modify_dervice_name_et in
		// onClick turns it on.
		modify_dervice_name_et.setCursorVisible(false);
		complete_modify_btn = (Button) findViewById(R.id.complete_modify_btn);
		master_bedroom = (Button) findViewById(R.id.master_bedroom);
		master_bedroom.setOnClickListener(this);
		subaltern_room = (Button) findViewById(R.id.subaltern_room);
		subaltern_room.setOnClickListener(this);
		quest_bedroom = (Button) findViewById(R.id.quest_bedroom);
		quest_bedroom.setOnClickListener(this);
		drawing_room = (Button) findViewById(R.id.drawing_room);
		drawing_room.setOnClickListener(this);
		schoolroom = (Button) findViewById(R.id.schoolroom);
		schoolroom.setOnClickListener(this);
		other = (Button) findViewById(R.id.other);
		other.setOnClickListener(this);
		
		deviceLocation = device.getDeviceLocation();
		// The stored location is applied only when no flag is set yet. Example: stored "主卧", and
		// the user has picked the second button, so isSubalternroom is true. A refresh then skips
		// this block and keeps the user's choice. A location string matching none of the six
		// branches leaves every button unhighlighted.
		if (!StringUtil.isEmpty(deviceLocation) && !(isMasterBedroom || isSubalternroom || isquestBedroom
				|| isdrawingroom || isSchoolroom || isOther)) {
			if (deviceLocation.equals("主卧")) {
				isMasterBedroom = true;
				master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
				master_bedroom.setTextColor(getResources().getColor(R.color.white));
			} else if (deviceLocation.equals("次卧")) {
				isSubalternroom = true;
				subaltern_room.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
				subaltern_room.setTextColor(getResources().getColor(R.color.white));
			} else if (deviceLocation.equals("客卧")) {
				isquestBedroom = true;
				quest_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
				quest_bedroom.setTextColor(getResources().getColor(R.color.white));
			} else if (deviceLocation.equals("客厅")) {
				isdrawingroom = true;
				drawing_room.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
				drawing_room.setTextColor(getResources().getColor(R.color.white));
			} else if (deviceLocation.equals("书房")) {
				isSchoolroom = true;
				schoolroom.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
				schoolroom.setTextColor(getResources().getColor(R.color.white));
			} else if (deviceLocation.equals("其它")) {
				isOther = true;
				other.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
				other.setTextColor(getResources().getColor(R.color.white));
			}
		}
		
		complete_modify_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// trim means a name of only spaces becomes empty and is rejected by the check
				// below.
				String deviceName = modify_dervice_name_et.getText().toString().trim();
				// With an empty name nothing is saved and the activity stays open, giving no
				// message.
				if (!"".equals(deviceName) && !deviceName.equals("")) {
					// If no flag is set, for example because the user tapped the selected button
					// again to clear it, setDeviceLocation is not called and the device keeps its
					// previous location.
					if (isMasterBedroom) {
						device.setDeviceLocation("主卧");
					} else if (isSubalternroom) {
						device.setDeviceLocation("次卧");
					} else if (isquestBedroom) {
						device.setDeviceLocation("客卧");
					} else if (isdrawingroom) {
						device.setDeviceLocation("客厅");
					} else if (isSchoolroom) {
						device.setDeviceLocation("书房");
					} else if (isOther) {
						device.setDeviceLocation("其它");
					}
					device.setName(deviceName);
					// The save goes to the database before finish, so the screen closes only after
					// the write call returns.
					deviceDao.updateDevice(device, false);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each location case follows one pattern: it toggles its own flag and repaints itself blue
		// with white text, or gray, then sets the other five flags false and paints them gray.
		// Tapping an unselected button therefore moves the selection to it, and tapping the
		// selected one leaves none selected.
		switch (v.getId()) {
			case R.id.modify_dervice_name_et:
				this.modify_dervice_name_et.setCursorVisible(true);
				break;
			case R.id.master_bedroom:
				isMasterBedroom = !isMasterBedroom;
				master_bedroom.setBackground(isMasterBedroom ? getResources().getDrawable(R.drawable.device_location_blue) :
					getResources().getDrawable(R.drawable.device_location_gray));
				master_bedroom.setTextColor(isMasterBedroom ? getResources().getColor(R.color.white) : 
					getResources().getColor(R.color.sanxing_listview_color));
				
				// Clearing the other flags is what keeps at most one location selected. Without
				// it, the completion button would save whichever set flag comes first in its if
				// chain.
				isSubalternroom = false;
				isquestBedroom = false;
				isdrawingroom = false;
				isSchoolroom = false;
				isOther = false;
				
				subaltern_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				subaltern_room.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				quest_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				quest_bedroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				drawing_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				drawing_room.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				schoolroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				schoolroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				other.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				other.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				
				break;
			// Same toggle-and-clear pattern as master_bedroom, with the second button as the one
			// toggled.
			case R.id.subaltern_room:
				isSubalternroom = !isSubalternroom;
				subaltern_room.setBackground(isSubalternroom ? getResources().getDrawable(R.drawable.device_location_blue) :
					getResources().getDrawable(R.drawable.device_location_gray));
				subaltern_room.setTextColor(isSubalternroom ? getResources().getColor(R.color.white) : 
					getResources().getColor(R.color.sanxing_listview_color));
				
				isMasterBedroom = false;
				isquestBedroom = false;
				isdrawingroom = false;
				isSchoolroom = false;
				isOther = false;
				
				master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				master_bedroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				quest_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				quest_bedroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				drawing_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				drawing_room.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				schoolroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				schoolroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				other.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				other.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				break;
			// Same pattern, toggling quest_bedroom and graying the other five.
			case R.id.quest_bedroom:
				isquestBedroom = !isquestBedroom;
				quest_bedroom.setBackground(isquestBedroom ? getResources().getDrawable(R.drawable.device_location_blue) :
					getResources().getDrawable(R.drawable.device_location_gray));
				quest_bedroom.setTextColor(isquestBedroom ? getResources().getColor(R.color.white) : 
					getResources().getColor(R.color.sanxing_listview_color));
				
				isMasterBedroom = false;
				isSubalternroom = false;
				isdrawingroom = false;
				isSchoolroom = false;
				isOther = false;
				
				master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				master_bedroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				subaltern_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				subaltern_room.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				drawing_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				drawing_room.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				schoolroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				schoolroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				other.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				other.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				break;
			// Same pattern, toggling drawing_room and graying the other five.
			case R.id.drawing_room:
				isdrawingroom = !isdrawingroom;
				drawing_room.setBackground(isdrawingroom ? getResources().getDrawable(R.drawable.device_location_blue) :
					getResources().getDrawable(R.drawable.device_location_gray));
				drawing_room.setTextColor(isdrawingroom ? getResources().getColor(R.color.white) : 
					getResources().getColor(R.color.sanxing_listview_color));
				
				isMasterBedroom = false;
				isSubalternroom = false;
				isquestBedroom = false;
				isSchoolroom = false;
				isOther = false;
				
				master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				master_bedroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				subaltern_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				subaltern_room.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				quest_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				quest_bedroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				schoolroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				schoolroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				other.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				other.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				break;
			// Same pattern, toggling schoolroom and graying the other five.
			case R.id.schoolroom:
				isSchoolroom = !isSchoolroom;
				schoolroom.setBackground(isSchoolroom ? getResources().getDrawable(R.drawable.device_location_blue) :
					getResources().getDrawable(R.drawable.device_location_gray));
				schoolroom.setTextColor(isSchoolroom ? getResources().getColor(R.color.white) : 
					getResources().getColor(R.color.sanxing_listview_color));
				
				isMasterBedroom = false;
				isSubalternroom = false;
				isquestBedroom = false;
				isdrawingroom = false;
				isOther = false;
				
				master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				master_bedroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				subaltern_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				subaltern_room.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				quest_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				quest_bedroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				drawing_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				drawing_room.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				other.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				other.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				break;
			// Same pattern, toggling other and graying the rest.
			case R.id.other:
				isOther = !isOther;
				other.setBackground(isOther ? getResources().getDrawable(R.drawable.device_location_blue) :
					getResources().getDrawable(R.drawable.device_location_gray));
				other.setTextColor(isOther ? getResources().getColor(R.color.white) : 
					getResources().getColor(R.color.sanxing_listview_color));
				
				isMasterBedroom = false;
				isSubalternroom = false;
				isquestBedroom = false;
				isdrawingroom = false;
				isSchoolroom = false;
				
				master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				master_bedroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				subaltern_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				subaltern_room.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				quest_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				quest_bedroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				drawing_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				drawing_room.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				schoolroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
				schoolroom.setTextColor(getResources().getColor(R.color.sanxing_listview_color));
				break;
		}
	}
	
	/**
	 * Binding happens in onResume and unbinding in onStop, so the service link exists only while
	 * the screen is in the foreground.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    doBindService();
	}
	
	@Override
	protected void onStop() {
	    doUnbindService();
	    super.onStop();
	}
	
	/**
	 * The link to NetworkService: it stores the service Messenger and registers mMessenger with it
	 * as soon as the connection is up.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
		public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                // Sends what = 1 with replyTo set, so the service has a Messenger for sending
                // replies back to mHandler.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }

        @Override
		public void onServiceDisconnected(ComponentName className) {
            // Clearing this makes doUnbindService and queryDeviceInfo skip sending once the
            // service is gone.
            mService = null;
        }
    };
	
	private void doBindService() {
        bindService(new Intent(this, NetworkService.class), mConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Sends what = 2 with the same replyTo before unbinding, only while connected. unbindService
     * is called in every case.
     */
    private void doUnbindService() {
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
        unbindService(mConnection);
    }
    
    /**
     * Asks the service with what = 4101 and the device MAC as obj. There is no replyTo on this
     * message, and nothing is sent while mService is null.
     */
    private void queryDeviceInfo() {
        if (mService != null) {
            try {
                Message msg2 = Message.obtain(null, 4101, device.getMac());
                mService.send(msg2);
            } catch (RemoteException e) {
            }
        }
    }
}
