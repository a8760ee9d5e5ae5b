/*
 * Lets the user name an infrared device and pick one of six rooms for it, then saves both and
 * opens AddInfraredActivity with the device's MAC. initView finds the Device from the "mac" intent
 * extra through the DeviceHolder singleton, highlights the stored room and wires the save button.
 * onClick toggles the tapped room and greys the other buttons, and the save handler turns the
 * first set room flag into its room string. Between onResume and onStop the activity stays bound
 * to NetworkService and registers a Messenger over mHandler, so messages from the service reach
 * handleMessage on the main thread.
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

public class AddInfraredDeviceLable extends Activity implements View.OnClickListener {
	
	private static final String TAG = "ModifyDeviceName";	
    private EditText modify_dervice_name_et;
    private Button complete_modify_btn;
    private Button master_bedroom;
    private Button subaltern_room;
    private Button quest_bedroom;
    private Button drawing_room;
    private Button schoolroom;
    private Button other;
    private String deviceLocation;
    /**
     * Master bedroom starts selected, and is shown chosen unless a stored location picks another
     * room. So saving with no stored location and no room tapped writes "主卧".
     */
    private boolean isMasterBedroom = true;
    /**
     * The other room flags start false. The save handler reads all six in a fixed order (master,
     * second, guest, living, study, other), so if several are true the earliest wins, and if none
     * is true the stored location is left unchanged.
     */
    private boolean isSubalternroom = false;
    private boolean isquestBedroom = false;
    private boolean isdrawingroom = false;
    private boolean isSchoolroom = false;
    private boolean isOther= false;
    private Device device;
    private DeviceDao deviceDao;
    /**
     * Message code that makes mHandler call queryDeviceInfo. Its value only has to differ from the
     * other codes handleMessage switches on.
     */
    private static final int QUERY_LATER = 4096;
    private DeviceHolder mHolder;
    private String deviceMac;
    private String deviceName;
    
    /**
     * Built during field initialisation on the main thread, so handleMessage runs on the UI thread
     * and may touch views. It handles local messages and the replies the service sends to
     * mMessenger.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {         
            case 12290:
                // Reruns the whole setup: it looks up the device again and rebinds every listener.
                // The room flags are not reset first, so the stored location is applied on top of
                // the current selection.
                initView();
                break;
            case QUERY_LATER:
                queryDeviceInfo();
                break;
            }
        }
    };
      
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects a window feature requested
		// after content is set.
		requestWindowFeature ( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.addinfrared_devicelable);
		initView();
	}
	private void initView() {
		deviceDao = new DeviceDao();
		
		Intent intent = getIntent();
		if(intent != null){
			deviceMac = intent.getStringExtra("mac");
			mHolder = DeviceHolder.getInstance();
			//从设备持有者查询相应的设备
			device = mHolder.getDevice(deviceMac);					
		}
	    modify_dervice_name_et = (EditText)findViewById(R.id.modify_dervice_name_et);
	    modify_dervice_name_et.setOnClickListener ( this );
	    // The hint shows the same default name the save handler writes when the field is left
	    // blank.
	    modify_dervice_name_et.setHint("大简X1");
	    // The cursor stays hidden until the field is tapped (see onClick).
	    modify_dervice_name_et.setCursorVisible(false);
	    complete_modify_btn = (Button) findViewById(R.id.complete_modify_btn);
	    master_bedroom = (Button) findViewById(R.id.master_bedroom);
	    master_bedroom.setOnClickListener ( this );
	    subaltern_room = (Button) findViewById(R.id.subaltern_room);
	    subaltern_room.setOnClickListener(this);
	    quest_bedroom = (Button) findViewById(R.id.quest_bedroom);
	    quest_bedroom.setOnClickListener ( this );
	    drawing_room = (Button) findViewById(R.id.drawing_room);
	    drawing_room.setOnClickListener ( this );
	    schoolroom= (Button) findViewById(R.id.schoolroom);
	    schoolroom.setOnClickListener ( this );
	    other = (Button) findViewById(R.id.other);
	    other.setOnClickListener ( this );
	    
	    // Read without a null check, so this screen needs a "mac" extra that DeviceHolder resolves
	    // to a device, or this line throws.
	    deviceLocation = device.getDeviceLocation();
	    
	    if(!StringUtil.isEmpty(deviceLocation)){
	    	// Only exact string matches select a room. Any other stored text leaves the defaults
	    	// in place, with 主卧 chosen.
	    	if(deviceLocation.equals("主卧")){
		    	isMasterBedroom = true;
				
				master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
				master_bedroom.setTextColor ( getResources ().getColor ( R.color.white ) );
		    }else if(deviceLocation.equals("次卧")){
		    	isSubalternroom = true;
		    	isMasterBedroom = false;
		    	
				subaltern_room.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
				subaltern_room.setTextColor ( getResources ().getColor ( R.color.white ) );
		    }else if(deviceLocation.equals("客卧")){
		    	isquestBedroom = true;
		    	isMasterBedroom=false;
		    	
				quest_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
				quest_bedroom.setTextColor ( getResources ().getColor ( R.color.white ) );
		    }else if(deviceLocation.equals("客厅")){
		    	isdrawingroom = true;
		    	isMasterBedroom=false;
		    	
				drawing_room.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
				drawing_room.setTextColor ( getResources ().getColor ( R.color.white ) );
		    }else if(deviceLocation.equals("书房")){
		    	isSchoolroom = true;
		    	isMasterBedroom=false;
		    	
				schoolroom.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
				schoolroom.setTextColor ( getResources ().getColor ( R.color.white ) );
		    }else if(deviceLocation.equals("其它")){
		    	isOther = true;
		    	isMasterBedroom=false;
		    	
				other.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
				other.setTextColor ( getResources ().getColor ( R.color.white ) );
		    }
	    }
	    // Runs after the matching block above, so it repaints master when master matched. It also
	    // covers empty or unmatched stored text, where the default flag is still true.
	    if(isMasterBedroom){
			master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_blue));
			master_bedroom.setTextColor ( getResources ().getColor ( R.color.white ) );
	    }
	   
	    complete_modify_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The text is trimmed, so input of only spaces counts as empty and falls back to
				// the default name.
				deviceName = modify_dervice_name_et.getText().toString().trim();
				if(StringUtil.isEmpty(deviceName)){
					device.setName("大简X1");
				}else {
					device.setName(deviceName);
				}
			
				// Example: the stored location is 客厅 and the user taps 客厅 once. isdrawingroom
				// flips to false and no flag is set, so no branch runs and the device keeps 客厅.
				if(isMasterBedroom){
					device.setDeviceLocation("主卧");
				}else if(isSubalternroom){
					device.setDeviceLocation("次卧");
				}else if(isquestBedroom){
					device.setDeviceLocation("客卧");
				}else if(isdrawingroom){
					device.setDeviceLocation("客厅");
				}else if(isSchoolroom){
					device.setDeviceLocation("书房");
				}else if(isOther){
					device.setDeviceLocation("其它");
				}
				// Saves the edited name and location before leaving this screen.
				deviceDao.updateDevice(device, false);
				Intent intent = new Intent(AddInfraredDeviceLable.this, AddInfraredActivity.class);
				intent.putExtra("mac", device.getMac());
				startActivity(intent);
			   // Removes this screen, so Back from AddInfraredActivity does not return to the
			   // label editor.
			   finish(); 
			}
	    	
	    });
	}

	
	@Override
	public void onClick(View v) {
		 int viewId = v.getId();
        switch(viewId){
        case R.id.modify_dervice_name_et:
        	// Only shows the cursor; the text is read when the save button is pressed.
        	modify_dervice_name_et.setCursorVisible(true);
        	break;
        case R.id.master_bedroom:
        	isMasterBedroom = !isMasterBedroom;
        	master_bedroom.setBackground(isMasterBedroom?getResources().getDrawable(R.drawable.device_location_blue):getResources().getDrawable(R.drawable.device_location_gray));
        	master_bedroom.setTextColor ( isMasterBedroom?getResources ().getColor ( R.color.white ):getResources ().getColor ( R.color.sanxing_listview_color ) );

        	isSubalternroom=false;
        	isquestBedroom=false;
        	isdrawingroom=false;
        	isSchoolroom=false;
        	
        	subaltern_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	subaltern_room.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
    		quest_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
    		quest_bedroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	drawing_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	drawing_room.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	schoolroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	schoolroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	other.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	other.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
			break;
        case R.id.subaltern_room:
        	isSubalternroom = !isSubalternroom;
        	subaltern_room.setBackground(isSubalternroom?getResources().getDrawable(R.drawable.device_location_blue):getResources().getDrawable(R.drawable.device_location_gray));
        	subaltern_room.setTextColor ( isSubalternroom?getResources ().getColor ( R.color.white ):getResources ().getColor ( R.color.sanxing_listview_color ));

        	isMasterBedroom=false;
        	isquestBedroom=false;
        	isdrawingroom=false;
        	isSchoolroom=false;
        	
        	master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	master_bedroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
    		quest_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
    		quest_bedroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	drawing_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	drawing_room.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	schoolroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	schoolroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	other.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	other.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
			break;
        case R.id.quest_bedroom:
        	isquestBedroom = !isquestBedroom;
        	quest_bedroom.setBackground(isquestBedroom?getResources().getDrawable(R.drawable.device_location_blue):getResources().getDrawable(R.drawable.device_location_gray));
        	quest_bedroom.setTextColor ( isquestBedroom?getResources ().getColor ( R.color.white ):getResources ().getColor ( R.color.sanxing_listview_color ));

        	isMasterBedroom=false;
        	isSubalternroom=false;
        	isdrawingroom=false;
        	isSchoolroom=false;
        	
        	master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	master_bedroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
    		subaltern_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
    		subaltern_room.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	drawing_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	drawing_room.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	schoolroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	schoolroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	other.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	other.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	break;
	    case R.id.drawing_room:
	    	isdrawingroom= !isdrawingroom;
	    	drawing_room.setBackground(isdrawingroom?getResources().getDrawable(R.drawable.device_location_blue):getResources().getDrawable(R.drawable.device_location_gray));
	    	drawing_room.setTextColor ( isdrawingroom?getResources ().getColor ( R.color.white ):getResources ().getColor ( R.color.sanxing_listview_color ));

	    	isMasterBedroom=false;
        	isSubalternroom=false;
        	isquestBedroom=false;
        	isSchoolroom=false;
        	
        	master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	master_bedroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
    		subaltern_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
    		subaltern_room.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	quest_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	quest_bedroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	schoolroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	schoolroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	other.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	other.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
			break;
	    case R.id.schoolroom:
	    	isSchoolroom = !isSchoolroom; 
	    	schoolroom.setBackground(isSchoolroom?getResources().getDrawable(R.drawable.device_location_blue):getResources().getDrawable(R.drawable.device_location_gray));
	    	schoolroom.setTextColor ( isSchoolroom?getResources ().getColor ( R.color.white ):getResources ().getColor ( R.color.sanxing_listview_color ));

	        isMasterBedroom=false;
        	isSubalternroom=false;
        	isquestBedroom=false;
            isdrawingroom=false;
            isOther=false;
            
            master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	master_bedroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
    		subaltern_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
    		subaltern_room.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	quest_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	quest_bedroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	drawing_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	drawing_room.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	other.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	other.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
	        break;
        case R.id.other:
        	isOther = !isOther;
        	other.setBackground(isOther?getResources().getDrawable(R.drawable.device_location_blue):getResources().getDrawable(R.drawable.device_location_gray));
        	other.setTextColor ( isOther?getResources ().getColor ( R.color.white ):getResources ().getColor ( R.color.sanxing_listview_color ));

        	isMasterBedroom=false;
        	isSubalternroom=false;
        	isquestBedroom=false;
            isdrawingroom=false;
            isSchoolroom=false;
            
            master_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	master_bedroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
    		subaltern_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
    		subaltern_room.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	quest_bedroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	quest_bedroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	drawing_room.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	drawing_room.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	schoolroom.setBackground(getResources().getDrawable(R.drawable.device_location_gray));
        	schoolroom.setTextColor ( getResources ().getColor ( R.color.sanxing_listview_color ) );
        	break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Binds on every resume; onStop undoes it. BIND_AUTO_CREATE starts NetworkService if it is
		// not running.
		doBindService();
	}
	
	@Override
	protected void onStop() {
		// Unregisters and unbinds before the superclass call.
		doUnbindService();
		super.onStop();
	}
	private Messenger mService;
    
    /**
     * Reply channel attached to every register and unregister message, so the service's messages
     * arrive at mHandler.
     */
    private final Messenger mMessenger = new Messenger(mHandler);
    
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// Wraps the binder so messages can be sent. The replyTo set below tells the service
        	// where to answer.
        	mService = new Messenger(service);
        	try {
                // register this client with the service
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mMessenger;
                // A failed send is dropped silently, and mService stays set.
                mService.send(msg);
            } catch (RemoteException e) {}
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
        	// Cleared on an unexpected disconnect, so doUnbindService and queryDeviceInfo skip
        	// sending.
        	mService = null;
        }
        
    };
	 private void doBindService() {
        bindService(new Intent(this, NetworkService.class), mConnection, Context.BIND_AUTO_CREATE);
    }
    
    private void doUnbindService() {
        // Skips the unregister message when not connected, but still calls unbindService.
        if (mService != null) {
            try {
                // unregister this client from the service
                Message msg = Message.obtain(null, 2);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {}
        }
        // Runs after the unregister message, so the service can still receive that message.
        unbindService(mConnection);
    }
	private void queryDeviceInfo() {
        if (mService != null) {
            try {
                // Carries the device's MAC as the message object. While unbound nothing is sent,
                // so a query made then is simply lost.
                Message msg = Message.obtain(null, 4101, device.getMac());
                mService.send(msg);
            } catch (RemoteException e) {}
        }
    }
	/**
	 * Closes the screen without saving: the typed name and room taps live only in fields and are
	 * discarded.
	 */
	public void goBack(View v){
        finish();
    }
}
