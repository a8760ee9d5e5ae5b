/*
 * Lets the user build a scheduled air-conditioner task (on or off, mode, temperature, time of day
 * and repeat days) and hands it to NetworkService. initView reads the infrared device for the
 * intent's addresscode and its format from InfraredDeviceDao, and starts GetInfraredCodeUrlTask
 * when the code file path is blank or the file is gone. onClick keeps the selection in the c*
 * fields and the choice flags, and expands and collapses the option sections. On confirm,
 * changeAirConditionerData turns the selection into infrared send data, and getUTCTimeSwitcher
 * turns the picked time and days into a TimeSwitcher. addTiming then sends both over the Messenger
 * that is bound in onResume and released in onDestroy.
 */
package com.pelralia.sanxing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.Formats;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.domain.TimeSwitcher;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.GetInfraredCodeUrlTask;
import com.pelralia.sanxing.service.NetworkService;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.pelralia.sanxing.utils.DataBeforeSentDecodeUtil;
import com.pelralia.sanxing.utils.DateTimeUtil;
import com.pelralia.sanxing.utils.InfraredFormatsUtil;
import com.pelralia.sanxing.widget.CustomTimePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own OnClickListener, so every clickable view wired in initView goes through
 * the single onClick switch, keyed by view id.
 */
public class AddTimingActivity extends Activity implements View.OnClickListener{
	private Button login_btn1,main_left_menu;
	private Button timing_success_btn;//定时
	private CustomTimePicker ctp_on;
	private RelativeLayout perform_task_rl,open_air_conditioning_rl,off__air_conditioning_rl,perform_mode_rl,
							off__air_conditioning_rl2,off__air_conditioning_rl3,off__air_conditioning_rl4,
							off__air_conditioning_rl5,perform_mode_rl5;
	private TextView perform_task_tv,perform_mode_tv,perform_mode_tv5;
	private LinearLayout off__air_conditioning_rl6;
	private ImageButton open_air_conditioning_btn,off__air_conditioning_btn,off__air_conditioning_btn_12
						,off__air_conditioning_btn_13,off__air_conditioning_btn_14,off__air_conditioning_btn_15;//空调开关按钮
	private ImageView line_iv1,line_iv2,line_iv12,line_iv13,line_iv14,line_iv15,line_iv16;
	private View line_iv9,line_iv17,line_iv18;
	/**
	 * The two task rows always set isOpenAirAConditioning and isCloseAirAConditioning to opposite
	 * values, and the pair starts as open. isPerformTask, isPerformMode and isCheckTemperature
	 * record whether the task, mode and temperature sections are expanded. isChooseDay1..7 are the
	 * repeat days, in the order getUTCTimeSwitcher packs them.
	 */
	private boolean isPerformTask=false,isOpenAirAConditioning=true,isCloseAirAConditioning=false,
			 isChooseDay1=false,isChooseDay2=false,isChooseDay3=false,isChooseDay4=false,isChooseDay5=false
			 ,isChooseDay6=false,isChooseDay7=false,isPerformMode=false;
	private boolean isCheckTemperature=false;//设置温度
	private Button btn_day1,btn_day2,btn_day3,btn_day4,btn_day5,btn_day6,btn_day7;//周期按钮
	private Device item=null;
	private Bundle bundle=null;
	private SeekBar seekBar;
	private String addresscode,sendResulrData;
	/**
	 * isOpenAirConditioning is the 1/0 task value written into the TimeSwitcher from the task
	 * label. It keeps its last value, starting at 0, when the label matches neither string.
	 */
	private int useNum,cKey,the_current_temperature,isOpenAirConditioning;
	/**
	 * This is the selection handed to InfraredFormatsUtil. cOnoff is 0 for switching on and 1 for
	 * off, and cMode 1 to 4 follows the four mode rows. cTemp holds degrees Celsius (16 to 30 from
	 * the seek bar); it starts at 10 and initView adds 16, giving 26. Nothing here changes cWind
	 * from 1 or cWinddir from 0.
	 */
	private int cOnoff=0,cMode=1,cTemp=10,cWind=1,cWinddir;
	private ImageView heater_iv,strong_iv,wind_up_iv,wind_down_iv,temperature_up_iv,temperature_down_iv,updown_iv,leftright_iv;
	private ImageView air_conditioner_control_switch_button,airconditioner_mode_button;
	private TextView learn_tv,left_right_wind_tv,up_down_wind_tv,celsius_degree,temperature_value,time_num,low_wind_tv;
	private InfraredDevice infraredDevice;
	/**
	 * These hold the path of the device's infrared code file, the row read from that file, and the
	 * format strings. All stay null without an addresscode, and then changeAirConditionerData
	 * builds no payload.
	 */
	private String infraredLocation,indexData = null,formatStringData =null,c3rvData=null;
	/**
	 * Row index into the infrared code file. It stays -1 while key_squency is -1, and
	 * changeAirConditionerData then skips the file lookup.
	 */
	private int index = -1;
	private int infraredType = -1;
	private int key_squency = -1;
	private String m_format_id = null;
	/**
	 * Decoded infrared payload handed to the service. It is created as an ArrayList, so the cast
	 * in addTiming holds, and it stays empty when no code could be built.
	 */
	private List<Integer> tcpUdpSentDataList = new ArrayList<Integer>();
	private List<InfraredDevice> infraredDeviceList;
	private Formats format = null; 
	private static final String TAG = "AddTimingActivity";
	private String[] infraredSentData = null;
	private Button airConditionerControlSwitchButton = null;
	private final static int DISMISS_REFRESH_DIALOG = 0xFFFF;
	private ImageView tweensix_temperature = null;
	
	private DeviceHolder mHolder;
	private Messenger mService;
	/**
	 * Created during field initialisation on the UI thread, so service replies and
	 * GetInfraredCodeUrlTask messages are both delivered on the main looper.
	 */
	private final IncomingHandler mHandler = new IncomingHandler();
	private final Messenger mMessenger = new Messenger(mHandler);
	private PreferenceStorage ps;

    /**
     * Receives replies from the service and messages from GetInfraredCodeUrlTask, and drops every
     * one of them.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// window feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.add_timing);
	    initView();
	}

	/**
	 * Reads the intent and the infrared device first, then finds and wires the views.
	 * changeAirConditionerData later relies on key_squency, infraredLocation, c3rvData and
	 * formatStringData set here.
	 */
	private void initView() {
		mHolder = DeviceHolder.getInstance();
		Intent intent=getIntent();
		if(intent!=null){
			// useNum defaults to 1 and is later narrowed to a byte for the TimeSwitcher, so a
			// value above 127 would wrap to a negative number.
			useNum=intent.getIntExtra("useNum", 1);
			mac=intent.getStringExtra("mac");
			// item comes from the shared DeviceHolder by mac. addTiming reads its mac, so the
			// lookup must succeed here.
			item = mHolder.getDevice(mac);
			addresscode=intent.getStringExtra("addresscode");
			// Turns the default offset into degrees: 10 + 16 = 26, which matches the seek bar
			// progress of 10 set below.
			cTemp=cTemp+16;
		}
		// Without an addresscode no infrared field is loaded, so key_squency and index stay -1 and
		// the timer is sent with an empty code list.
		if(!StringUtil.isEmpty(addresscode)){
			infraredDevice = new InfraredDeviceDao().getByAddressCode(addresscode);
			infraredType = infraredDevice.getDeviceId();
			infraredLocation = infraredDevice.getInfraredLocation();
			// A code file is fetched only when its path is blank or the file no longer exists, and
			// only if the device has a format id to ask for. infraredLocation is not read again
			// after the task starts, so this screen keeps the blank or missing path.
			if(infraredLocation == null || "".equals(infraredLocation)){
				if(infraredDevice.getInfraredFormatId() != null && !"".equals(infraredDevice.getInfraredFormatId())){
					getInfraredCodeUrlTask(infraredType,infraredDevice.getInfraredFormatId(),addresscode,infraredDevice);
				}
			}else{
				File infraredLocationFile = new File(infraredLocation);
				if(!infraredLocationFile.exists()){
					if(infraredDevice.getInfraredFormatId() != null && !"".equals(infraredDevice.getInfraredFormatId())){
						getInfraredCodeUrlTask(infraredType,infraredDevice.getInfraredFormatId(),addresscode,infraredDevice);
					}
				}
			}
			// key_squency and m_format_id are read whether or not a download was started.
			key_squency = infraredDevice.getInfraredKeySquency();
			m_format_id = infraredDevice.getInfraredFormatId();
			if(!StringUtil.isEmpty(m_format_id)){
				// The format row supplies c3rvData and formatStringData. If the row is null or
				// either string is empty, changeAirConditionerData builds no payload.
				format = new InfraredDeviceDao(this).getFormatByFormatId(m_format_id,infraredType);
				if(format != null){
					c3rvData = format.getC3rv();
					formatStringData = format.getFormat_string();
				}
			}
		}
		login_btn1=(Button) findViewById(R.id.login_btn1);
		login_btn1.setOnClickListener(this);
		
		main_left_menu=(Button) findViewById(R.id.main_left_menu);
		main_left_menu.setOnClickListener(this);
		
		timing_success_btn=(Button) findViewById(R.id.timing_success_btn);
		timing_success_btn.setOnClickListener(this);
		
		ctp_on = (CustomTimePicker)findViewById(R.id.ctp_on);
		// The picker starts at the current hour in 24-hour form; the minute is not set here.
		ctp_on.setIs24HourView(true);
		Calendar cal = Calendar.getInstance();
		ctp_on.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		perform_task_rl=(RelativeLayout) findViewById(R.id.perform_task_rl);//执行任务
		open_air_conditioning_rl=(RelativeLayout) findViewById(R.id.open_air_conditioning_rl);//开启空调
		off__air_conditioning_rl=(RelativeLayout) findViewById(R.id.off__air_conditioning_rl);//关闭空调
		perform_task_tv=(TextView) findViewById(R.id.perform_task_tv);//任务名称
		perform_task_rl.setOnClickListener(this);
		open_air_conditioning_rl.setOnClickListener(this);
		off__air_conditioning_rl.setOnClickListener(this);
		line_iv17=findViewById(R.id.line_iv17);
		open_air_conditioning_btn=(ImageButton) findViewById(R.id.open_air_conditioning_btn);//开启空调按钮图片
		off__air_conditioning_btn=(ImageButton) findViewById(R.id.off__air_conditioning_btn);//关闭空调按钮图片
		line_iv1=(ImageView) findViewById(R.id.line_iv1);
		
		perform_mode_rl=(RelativeLayout) findViewById(R.id.perform_mode_rl);//执行模式
		perform_mode_rl.setOnClickListener(this);
		perform_mode_tv=(TextView) findViewById(R.id.perform_mode_tv);//制冷模式名称
		perform_mode_tv.setOnClickListener(this);
		line_iv2=(ImageView) findViewById(R.id.line_iv2);
				
		off__air_conditioning_rl2=(RelativeLayout) findViewById(R.id.off__air_conditioning_rl2);//制冷
		off__air_conditioning_rl2.setOnClickListener(this);
		
		off__air_conditioning_rl3=(RelativeLayout) findViewById(R.id.off__air_conditioning_rl3);//除湿
		off__air_conditioning_rl3.setOnClickListener(this);
		
		off__air_conditioning_rl4=(RelativeLayout) findViewById(R.id.off__air_conditioning_rl4);//送风
		off__air_conditioning_rl4.setOnClickListener(this);
		
		off__air_conditioning_rl5=(RelativeLayout) findViewById(R.id.off__air_conditioning_rl5);//制热
		off__air_conditioning_rl5.setOnClickListener(this);
		
		line_iv12=(ImageView) findViewById(R.id.line_iv12);
		line_iv13=(ImageView) findViewById(R.id.line_iv13);
		line_iv14=(ImageView) findViewById(R.id.line_iv14);
		line_iv15=(ImageView) findViewById(R.id.line_iv15);
		line_iv18=findViewById(R.id.line_iv18);
		off__air_conditioning_btn_12=(ImageButton) findViewById(R.id.off__air_conditioning_btn_12);
		off__air_conditioning_btn_13=(ImageButton) findViewById(R.id.off__air_conditioning_btn_13);
		off__air_conditioning_btn_14=(ImageButton) findViewById(R.id.off__air_conditioning_btn_14);
		off__air_conditioning_btn_15=(ImageButton) findViewById(R.id.off__air_conditioning_btn_15);
		
		line_iv9=findViewById(R.id.line_iv9);
		
		perform_mode_rl5=(RelativeLayout) findViewById(R.id.perform_mode_rl5);
		perform_mode_rl5.setOnClickListener(this);
		perform_mode_tv5=(TextView) findViewById(R.id.perform_mode_tv5);
		perform_mode_tv5.setOnClickListener(this);
		
		line_iv16=(ImageView) findViewById(R.id.line_iv16);
		
		off__air_conditioning_rl6=(LinearLayout) findViewById(R.id.off__air_conditioning_rl6);
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		// setProgress runs before the listener is attached, so it fires no callback. cTemp keeps
		// the 26 from initView and the_current_temperature stays 0 until the user drags. Setting
		// max 14 afterwards still holds the progress of 10 and gives progress values 0 to 14.
		seekBar.setProgress(10);
		seekBar.setMax(14);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps progress to degrees. For example, progress 9 gives 9 + 16 = 25, shown as
				// 25℃, and the full range is 16 to 30.
				cTemp = progress+16;
				the_current_temperature = progress+16;
				perform_mode_tv5.setText(the_current_temperature+"℃");
			}
			});
		
		btn_day7=(Button) findViewById(R.id.btn_day7);
		btn_day6=(Button) findViewById(R.id.btn_day6);
		btn_day5=(Button) findViewById(R.id.btn_day5);
		btn_day4=(Button) findViewById(R.id.btn_day4);
		btn_day3=(Button) findViewById(R.id.btn_day3);
		btn_day2=(Button) findViewById(R.id.btn_day2);
		btn_day1=(Button) findViewById(R.id.btn_day1);
		btn_day7.setOnClickListener(this);
		btn_day6.setOnClickListener(this);
		btn_day5.setOnClickListener(this);
		btn_day4.setOnClickListener(this);
		btn_day3.setOnClickListener(this);
		btn_day2.setOnClickListener(this);
		btn_day1.setOnClickListener(this);
	}
	
	/**
	 * Runs the download on a plain new thread and passes mHandler for its results, which
	 * IncomingHandler ignores.
	 */
	public void getInfraredCodeUrlTask(int infraredType,String infraredFormatId,String addressCode,InfraredDevice infraredDevice){
		GetInfraredCodeUrlTask task = new GetInfraredCodeUrlTask(this,infraredType,infraredFormatId,mHandler,addressCode,infraredDevice);
		new Thread(task).start();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// One switch serves every view. The suppressions cover the deprecated getDrawable(int)
		// calls and setBackground, which needs API 16.
		switch(v.getId()){
			case R.id.main_left_menu :
				goBack();
				break;
			// Sends the timer and leaves. changeAirConditionerData runs first in this branch, so
			// it uses the cOnoff and cKey left by earlier taps rather than the values assigned
			// after it.
			case R.id.login_btn1 :
				changeAirConditionerData("timing_success_btn");
				cKey = 0;
				if(isOpenAirAConditioning){
					cOnoff = 0;
				}else if(isCloseAirAConditioning){
					cOnoff = 1;
				}else{
					// The TimeSwitcher returned here is discarded; addTiming builds its own from
					// the same state.
					getUTCTimeSwitcher();
				}
				//主要也是把发送数据的和参数传到底层  
				addTiming();
				finish();
				break;
			case R.id.timing_success_btn:
				// Here cKey and cOnoff are settled before changeAirConditionerData runs, so the
				// code reflects the chosen task: open gives cOnoff 0 and close gives 1. cKey goes
				// back to 0 whatever a mode row had set.
				cKey = 0;
				if(isOpenAirAConditioning){
					cOnoff = 0;
				}else{
					if(!isCloseAirAConditioning){
						// Leaves the screen open with a prompt when neither task is chosen.
						Toast.makeText(getApplicationContext(), "请选择定时任务", Toast.LENGTH_SHORT).show(); 
						return;
					}
					cOnoff = 1;
				}
				changeAirConditionerData("timing_success_btn");
				// Result discarded; addTiming builds its own TimeSwitcher from the same picker
				// state.
				getUTCTimeSwitcher();
				//主要是将参数和发送的文本数据传到底层 
				addTiming();
				finish();
				break;
			case R.id.perform_mode_rl:
			case R.id.perform_mode_tv:
				// Toggles the mode section and collapses any other section that is shown. The
				// flags of those other sections are left unchanged, so their next tap toggles from
				// the old value.
				isPerformMode=!isPerformMode;
				if(isPerformTask){
					open_air_conditioning_rl.setVisibility(View.GONE);
					off__air_conditioning_rl.setVisibility(View.GONE);
					line_iv1.setVisibility(View.GONE);
					line_iv2.setVisibility(View.GONE);
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_task_tv.setCompoundDrawables(null, null, howwork, null);
				}
				if(isCheckTemperature){
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_mode_tv5.setCompoundDrawables(null, null, howwork, null);
					off__air_conditioning_rl6.setVisibility(View.GONE);
					line_iv16.setVisibility(View.GONE);
				}
				if(isPerformMode){
					Drawable arrow = getResources().getDrawable(R.drawable.arrow_tozhankai);    
					arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_mode_tv.setCompoundDrawables(null, null, arrow, null);
					off__air_conditioning_rl2.setVisibility(View.VISIBLE);
					off__air_conditioning_rl3.setVisibility(View.VISIBLE);
					off__air_conditioning_rl4.setVisibility(View.VISIBLE);
					off__air_conditioning_rl5.setVisibility(View.VISIBLE);
					
					line_iv12.setVisibility(View.VISIBLE);
					line_iv13.setVisibility(View.VISIBLE);
					line_iv14.setVisibility(View.VISIBLE);
					line_iv15.setVisibility(View.VISIBLE);
				}else{
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_mode_tv.setCompoundDrawables(null, null, howwork, null);
					off__air_conditioning_rl2.setVisibility(View.GONE);
					off__air_conditioning_rl3.setVisibility(View.GONE);
					off__air_conditioning_rl4.setVisibility(View.GONE);
					off__air_conditioning_rl5.setVisibility(View.GONE);
					
					line_iv12.setVisibility(View.GONE);
					line_iv13.setVisibility(View.GONE);
					line_iv14.setVisibility(View.GONE);
					line_iv15.setVisibility(View.GONE);
				}
				break;
			case R.id.perform_task_rl:
				// The task section only opens once an on or off choice exists.
				if(!isOpenAirAConditioning&&!isCloseAirAConditioning){
					return;
				}
				isPerformTask=!isPerformTask;
				if(isPerformMode){
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_mode_tv.setCompoundDrawables(null, null, howwork, null);
					off__air_conditioning_rl2.setVisibility(View.GONE);
					off__air_conditioning_rl3.setVisibility(View.GONE);
					off__air_conditioning_rl4.setVisibility(View.GONE);
					off__air_conditioning_rl5.setVisibility(View.GONE);
					
					line_iv12.setVisibility(View.GONE);
					line_iv13.setVisibility(View.GONE);
					line_iv14.setVisibility(View.GONE);
					line_iv15.setVisibility(View.GONE);
					
				}
				if(isCheckTemperature){
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_mode_tv5.setCompoundDrawables(null, null, howwork, null);
					off__air_conditioning_rl6.setVisibility(View.GONE);
					line_iv16.setVisibility(View.GONE);
				}
				if(isPerformTask){
					open_air_conditioning_rl.setVisibility(View.VISIBLE);
					off__air_conditioning_rl.setVisibility(View.VISIBLE);
					line_iv1.setVisibility(View.VISIBLE);
					line_iv2.setVisibility(View.VISIBLE);
					line_iv9.setVisibility(View.VISIBLE);
					// line_iv15 is shared with the mode rows, which also show or hide it.
					line_iv15.setVisibility(View.VISIBLE);
					Drawable arrow = getResources().getDrawable(R.drawable.arrow_tozhankai);    
					arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_task_tv.setCompoundDrawables(null, null, arrow, null);
				}else{
					open_air_conditioning_rl.setVisibility(View.GONE);
					off__air_conditioning_rl.setVisibility(View.GONE);
					line_iv1.setVisibility(View.GONE);
					line_iv2.setVisibility(View.GONE);
					line_iv9.setVisibility(View.VISIBLE);
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_task_tv.setCompoundDrawables(null, null, howwork, null);
				}
				break;
			case R.id.open_air_conditioning_rl:
				// Choosing on reveals the mode and temperature rows and sets the two task flags
				// opposite, so exactly one of them is true from here on.
				line_iv17.setVisibility(View.VISIBLE);
				perform_mode_rl.setVisibility(View.VISIBLE);
				perform_mode_rl5.setVisibility(View.VISIBLE);
				cOnoff = 0;   
				isCloseAirAConditioning=false;
				isOpenAirAConditioning=!isCloseAirAConditioning;              
				open_air_conditioning_btn.setVisibility(View.VISIBLE);
				off__air_conditioning_btn.setVisibility(View.INVISIBLE);
				line_iv9.setVisibility(View.VISIBLE);
				perform_task_tv.setText(getResources().getString(R.string.open_conditioning));
				break;
			case R.id.off__air_conditioning_rl:
				// Choosing off hides the mode and temperature rows. cMode and cTemp keep their
				// last values and still go into the TimeSwitcher.
				line_iv17.setVisibility(View.GONE);
				perform_mode_rl.setVisibility(View.GONE);
				perform_mode_rl5.setVisibility(View.GONE);
				line_iv9.setVisibility(View.VISIBLE);
				cOnoff = 1;
				isOpenAirAConditioning=false;
				isCloseAirAConditioning= !isOpenAirAConditioning;
				open_air_conditioning_btn.setVisibility(View.INVISIBLE);
				off__air_conditioning_btn.setVisibility(View.VISIBLE);
				perform_task_tv.setText(getResources().getString(R.string.close_conditioning));
				break;
			case R.id.off__air_conditioning_rl2:
				// Each mode row sets cKey to 1 and cMode to its number (1 to 4), and shows only
				// its own tick image.
				cKey = 1;
				cMode = 1;
				off__air_conditioning_btn_12.setVisibility(View.VISIBLE);
				off__air_conditioning_btn_13.setVisibility(View.INVISIBLE);
				off__air_conditioning_btn_14.setVisibility(View.INVISIBLE);
				off__air_conditioning_btn_15.setVisibility(View.INVISIBLE);
				perform_mode_tv.setText("制冷");
				perform_mode_rl5.setVisibility(View.VISIBLE);
				line_iv15.setVisibility(View.VISIBLE);
				break;
			case R.id.off__air_conditioning_rl3:
				cKey = 1;
				cMode = 2;
				off__air_conditioning_btn_12.setVisibility(View.INVISIBLE);
				off__air_conditioning_btn_13.setVisibility(View.VISIBLE);
				off__air_conditioning_btn_14.setVisibility(View.INVISIBLE);
				off__air_conditioning_btn_15.setVisibility(View.INVISIBLE);
				perform_mode_tv.setText("除湿");
				perform_mode_rl5.setVisibility(View.VISIBLE);
				line_iv15.setVisibility(View.VISIBLE);
				break;
			case R.id.off__air_conditioning_rl4:
				cKey = 1;
				cMode = 3;
				off__air_conditioning_btn_12.setVisibility(View.INVISIBLE);
				off__air_conditioning_btn_13.setVisibility(View.INVISIBLE);
				off__air_conditioning_btn_14.setVisibility(View.VISIBLE);
				off__air_conditioning_btn_15.setVisibility(View.INVISIBLE);
				perform_mode_tv.setText("送风");
				// Mode 3 hides the temperature row and its divider. cTemp keeps its value and is
				// still sent.
				perform_mode_rl5.setVisibility(View.GONE);
				line_iv15.setVisibility(View.GONE);
				break;
			case R.id.off__air_conditioning_rl5:
				cKey = 1;
				cMode = 4;
				off__air_conditioning_btn_12.setVisibility(View.INVISIBLE);
				off__air_conditioning_btn_13.setVisibility(View.INVISIBLE);
				off__air_conditioning_btn_14.setVisibility(View.INVISIBLE);
				off__air_conditioning_btn_15.setVisibility(View.VISIBLE);
				perform_mode_tv.setText("制热");
				perform_mode_rl5.setVisibility(View.VISIBLE);
				line_iv15.setVisibility(View.VISIBLE);
				break;
			case R.id.perform_mode_rl5:
				// Toggles the temperature section and collapses the other two in the same way as
				// the mode case.
				isCheckTemperature=!isCheckTemperature;
				if(isPerformTask){
					open_air_conditioning_rl.setVisibility(View.GONE);
					off__air_conditioning_rl.setVisibility(View.GONE);
					line_iv1.setVisibility(View.GONE);
					line_iv2.setVisibility(View.GONE);
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_task_tv.setCompoundDrawables(null, null, howwork, null);
				}
				if(isPerformMode){
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_mode_tv.setCompoundDrawables(null, null, howwork, null);
					off__air_conditioning_rl2.setVisibility(View.GONE);
					off__air_conditioning_rl3.setVisibility(View.GONE);
					off__air_conditioning_rl4.setVisibility(View.GONE);
					off__air_conditioning_rl5.setVisibility(View.GONE);
					
					line_iv12.setVisibility(View.GONE);
					line_iv13.setVisibility(View.GONE);
					line_iv14.setVisibility(View.GONE);
					line_iv15.setVisibility(View.GONE);
				}
				if(isCheckTemperature){
					// Unlike the other two sections, the arrow icon here is
					// equipment_nformation_right in both the open and closed states.
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_mode_tv5.setCompoundDrawables(null, null, howwork, null);
					off__air_conditioning_rl6.setVisibility(View.VISIBLE);
					line_iv16.setVisibility(View.VISIBLE);
				}else{
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_mode_tv5.setCompoundDrawables(null, null, howwork, null);
					off__air_conditioning_rl6.setVisibility(View.GONE);
					line_iv16.setVisibility(View.GONE);
				}
				break;
			case R.id.perform_mode_tv5:
				// Same handling as perform_mode_rl5, for taps that land on the label itself.
				isCheckTemperature=!isCheckTemperature;
				if(isPerformTask){
					open_air_conditioning_rl.setVisibility(View.GONE);
					off__air_conditioning_rl.setVisibility(View.GONE);
					line_iv1.setVisibility(View.GONE);
					line_iv2.setVisibility(View.GONE);
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_task_tv.setCompoundDrawables(null, null, howwork, null);
				}
				if(isPerformMode){
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_mode_tv.setCompoundDrawables(null, null, howwork, null);
					off__air_conditioning_rl2.setVisibility(View.GONE);
					off__air_conditioning_rl3.setVisibility(View.GONE);
					off__air_conditioning_rl4.setVisibility(View.GONE);
					off__air_conditioning_rl5.setVisibility(View.GONE);
					line_iv12.setVisibility(View.GONE);
					line_iv13.setVisibility(View.GONE);
					line_iv14.setVisibility(View.GONE);
					line_iv15.setVisibility(View.GONE);
				}
				if(isCheckTemperature){
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_mode_tv5.setCompoundDrawables(null, null, howwork, null);
					off__air_conditioning_rl6.setVisibility(View.VISIBLE);
					line_iv16.setVisibility(View.VISIBLE);
				}else{
					Drawable howwork = getResources().getDrawable(R.drawable.equipment_nformation_right);    
					howwork.setBounds(0, 0, howwork.getMinimumWidth(), howwork.getMinimumHeight());//必须设置图片大小，否则不显示    
					perform_mode_tv5.setCompoundDrawables(null, null, howwork, null);
					off__air_conditioning_rl6.setVisibility(View.GONE);
					line_iv16.setVisibility(View.GONE);
				}
				break;
				
			case R.id.btn_day7:
				// Each day button flips its flag and swaps its background. The flags are read only
				// when a TimeSwitcher is built.
				isChooseDay7=!isChooseDay7;
				btn_day7.setBackground(isChooseDay7==true?getResources().getDrawable(R.drawable.add_settime_repetcycle_true):getResources().getDrawable(R.drawable.add_settime_repetcycle_false));
				break;
			case R.id.btn_day1:
				isChooseDay1=!isChooseDay1;
				btn_day1.setBackground(isChooseDay1==true?getResources().getDrawable(R.drawable.add_settime_repetcycle_true):getResources().getDrawable(R.drawable.add_settime_repetcycle_false));
				break;
			case R.id.btn_day2:
				isChooseDay2=!isChooseDay2;
				btn_day2.setBackground(isChooseDay2==true?getResources().getDrawable(R.drawable.add_settime_repetcycle_true):getResources().getDrawable(R.drawable.add_settime_repetcycle_false));
				break;
			case R.id.btn_day3:
				isChooseDay3=!isChooseDay3;
				btn_day3.setBackground(isChooseDay3==true?getResources().getDrawable(R.drawable.add_settime_repetcycle_true):getResources().getDrawable(R.drawable.add_settime_repetcycle_false));
				break;
			case R.id.btn_day4:
				isChooseDay4=!isChooseDay4;
				btn_day4.setBackground(isChooseDay4==true?getResources().getDrawable(R.drawable.add_settime_repetcycle_true):getResources().getDrawable(R.drawable.add_settime_repetcycle_false));
				break;
			case R.id.btn_day5:
				isChooseDay5=!isChooseDay5;
				btn_day5.setBackground(isChooseDay5==true?getResources().getDrawable(R.drawable.add_settime_repetcycle_true):getResources().getDrawable(R.drawable.add_settime_repetcycle_false));
				break;
			case R.id.btn_day6:
				isChooseDay6=!isChooseDay6;
				btn_day6.setBackground(isChooseDay6==true?getResources().getDrawable(R.drawable.add_settime_repetcycle_true):getResources().getDrawable(R.drawable.add_settime_repetcycle_false));
				break;
		}
		
	}
	
	/**
	 * Builds the infrared payload in three steps. First the selection gives a row index, with the
	 * temperature passed as an offset (26 becomes 10). Then that row is read from the code file at
	 * infraredLocation. Finally transform and getAfterDecodeData turn it into integers. If any
	 * step lacks input, tcpUdpSentDataList keeps its earlier contents.
	 */
	private void changeAirConditionerData(String btnType){
		if(key_squency != -1){
			index = InfraredFormatsUtil.getIndexData(btnType,key_squency,cOnoff,cMode,cTemp-16,cWind,cWinddir,cKey);
			Log.e(TAG, "cOnoff"+cOnoff+ "cMode"+ cMode + "cTemp"+ cTemp +"cWind"+cWind+"cWinddir"+cWinddir+"cKey"+cKey  );
		}
		if(!StringUtil.isEmpty(infraredLocation) && index != -1){
			indexData = InfraredFormatsUtil.getIndexData(infraredLocation,index);
			if(!StringUtil.isEmpty(c3rvData) && !StringUtil.isEmpty(formatStringData) && !StringUtil.isEmpty(indexData)){
				//将红外设备数据进行匹配发送
				infraredSentData = InfraredFormatsUtil.transform(c3rvData,formatStringData,indexData); 
				int[] tcpUdpSentData = DataBeforeSentDecodeUtil.getAfterDecodeData(infraredSentData);
				// The list is cleared only once a new payload exists. The copy takes one entry per
				// element of infraredSentData, so the decoded array must be at least that long or
				// the loop throws ArrayIndexOutOfBoundsException.
				tcpUdpSentDataList.clear();
				for(int i = 0; i < infraredSentData.length;i++){
					tcpUdpSentDataList.add(tcpUdpSentData[i]);
				}
			}
		}
	}

	/**
	 * Converts the picked local time to UTC and the repeat days to a flag byte, then reads the
	 * task from the label text. It is called from onClick and again from addTiming, and only
	 * addTiming's result is sent.
	 */
	private TimeSwitcher getUTCTimeSwitcher(){
		//1、小时和分钟转换成UTC时间
		Map<String,Integer> map = DateTimeUtil.getUTCTime(ctp_on.getCurrentHour(),ctp_on.getCurrentMinute());
		// Unboxing these map values throws NullPointerException if getUTCTime leaves out a key.
		int targetHour = map.get("targetHour");
		int targetMinute = map.get("targetMinute");
		int distance = map.get("distance");
		//2、开启定时任务日期
		boolean[] dayOfWeeks = new boolean[]{isChooseDay1,isChooseDay2,isChooseDay3,isChooseDay4,isChooseDay5,isChooseDay6,isChooseDay7};
		byte dayFlag;
		if(distance == 0){
			// A zero distance uses the overload without it; any other distance is passed on with
			// the days to getFlagByte.
			dayFlag = DateTimeUtil.getFlagByte(dayOfWeeks,true);
		}else{
			dayFlag = DateTimeUtil.getFlagByte(dayOfWeeks,distance,true);
		}
		// The label is matched against the string resources it is set from.
		if(perform_task_tv.getText().toString().equals(getString(R.string.open_conditioning))){
			isOpenAirConditioning = 1;
		}else if(perform_task_tv.getText().toString().equals(getString(R.string.close_conditioning))){
			isOpenAirConditioning = 0;
		}
		// Hour, minute, cMode and cTemp are narrowed to byte without checks. Every temperature
		// from 16 to 30 fits, so cTemp 26 becomes (byte)26.
		return new TimeSwitcher((byte)useNum,addresscode,dayFlag,1,isOpenAirConditioning,(byte)targetHour,(byte)targetMinute,(byte)cMode,(byte)cTemp);
	}
	
	@Override  
	protected void onResume() {  
	    super.onResume();  
	    // Binds on every resume. After 3 seconds it also reloads every valid infrared device into
	    // infraredDeviceList.
	    doBindService();
	    
	    // This Handler is tied to the UI thread's looper, so the DAO query runs on the main thread
	    // once the delay passes.
	    Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				infraredDeviceList = new InfraredDeviceDao().getAllValid();
			}
		};
		handler.sendEmptyMessageDelayed(0, 3000);
	}
	
	@Override
	protected void onDestroy() {
	    // Unregisters and unbinds before super.onDestroy.
	    doUnbindService();
	    super.onDestroy();
	}
	
	private void doBindService() {
	    // BIND_AUTO_CREATE starts NetworkService if it is not running. The Messenger arrives
	    // later, in onServiceConnected.
	    bindService(new Intent(this, NetworkService.class), mConnection, Context.BIND_AUTO_CREATE);
	}
	
	private final ServiceConnection mConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    	// Wraps the binder in a Messenger and registers with message 1. Setting mMessenger as
	    	// replyTo routes the service's answers to IncomingHandler.
	    	mService = new Messenger(service);
	        // A RemoteException is swallowed, which leaves mService set but unregistered.
	        try {
	            // 注册客户端
	            Message msg = Message.obtain(null, 1);
	            msg.replyTo = mMessenger;
	            mService.send(msg);
	        } catch (RemoteException e) {}
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    	// Cleared when the service connection is lost, so addTiming and doUnbindService skip
	    	// the service afterwards.
	    	mService = null;
	    }
	};
	
	private void doUnbindService() {
	    // Only unbinds when a connection exists. Message 2, carrying the same replyTo, goes out
	    // before unbindService.
	    if (mService != null) {
	        try {
	            // 注销客户端
	            Message msg = Message.obtain(null, 2);
	            msg.replyTo = mMessenger;
	            mService.send(msg);
	        } catch (RemoteException e) {}
	        // unbindService runs even when the unregister send failed, because the catch closes
	        // before it.
	        unbindService(mConnection);
	    }
	}
	
	/**
	 * Closes this screen without saving a timer.
	 */
	public void goBack() {
		finish(); //返回到上一个activity
	}
	
	/**
	 * Sends the timer and the infrared codes to the service in one bundle and closes the screen.
	 * It sends through mService, which is set only in onServiceConnected (nothing is sent before it
	 * or after a disconnect), and needs item, which is looked up by mac in initView.
	 */
	public void addTiming(){
		// Builds a fresh TimeSwitcher from the picker and the flags as they are at this moment.
		TimeSwitcher ts = getUTCTimeSwitcher();
		Bundle bundle = new Bundle();
		bundle.putParcelable("time_switcher", ts);
		bundle.putString("addresscode", addresscode);
		bundle.putString("mac", item.getMac());
		//追加红外的发送数据
		bundle.putIntegerArrayList("tcpUdpSentDataList", (ArrayList<Integer>) tcpUdpSentDataList);
		try {
			// 添加定时任务
			if (mService != null) {
				// Message 4114 carries the bundle as obj. With no service bound the timer is
				// dropped without notice, and a RemoteException is also swallowed.
				mService.send(Message.obtain(null, 4114,bundle));
			}
		} catch (RemoteException e) {}
		// Closes the screen whatever the send outcome; both onClick callers call finish() again
		// after this returns.
		finish();
	}
	
	/**
	 * Device MAC from the intent, used in initView to find item in DeviceHolder.
	 */
	private String mac;
}
