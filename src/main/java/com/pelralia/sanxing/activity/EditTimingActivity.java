/*
 * Edits one saved air-conditioner timer (a TimeSwitcher passed in the launch extras) and sends the
 * edited version to NetworkService. initView reads the record, the device's MAC and the matching
 * InfraredDevice. It fills in the time picker, the weekday buttons, the on/off row, the mode row
 * and the temperature row, and it may start a background download of the infrared code file.
 * Clicks only change local fields and toggle which panels are shown. On confirm,
 * changeAirConditionerData turns the chosen on/off, mode and temperature into a list of ints, and
 * editTiming packs that list with a TimeSwitcher that getUTCTimeSwitcher builds from the
 * UTC-converted time and the day flags. editTiming then sends everything to the service through a
 * Messenger. The service is bound in onResume and released in onDestroy, and editTiming sends
 * nothing if no connection has arrived yet.
 */
package com.pelralia.sanxing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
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

import com.pelralia.droid.utils.ByteUtil;
import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.R;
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
 * Every clickable view registers this activity as its listener, so all clicks go to the single id
 * switch in onClick.
 */
public class EditTimingActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. editTiming and
	 * doUnbindService both skip the service when it is null.
	 */
	private Messenger mService;
	private static final String TAG = "AddTimingActivity";
	private static final int DISMISS_REFRESH_DIALOG = 0xFFFF;

	private DeviceHolder mHolder;
	private String mac;
	/**
	 * The timer being edited. It supplies the slot number, address code, on/off, mode,
	 * temperature, day flags and time. It must be present in the extras, because initView reads
	 * its hour and minute outside the bundle null check.
	 */
	private TimeSwitcher ts;
	private CustomTimePicker ctp_on;

	private Button timing_success_btn, main_left_menu;
	private ImageButton open_air_conditioning_btn, off__air_conditioning_btn,
			off__air_conditioning_btn_12, off__air_conditioning_btn_13,
			off__air_conditioning_btn_14, off__air_conditioning_btn_15;

	private TextView celsius_degree;// ℃
	private Button login_btn1;
	private TextView perform_task_tv, perform_mode_tv, low_wind_tv,
			up_down_wind_tv, left_right_wind_tv, perform_mode_tv5, learn_tv;
	private SeekBar seekBar;
	private TextView temperature_value;
	private ImageView temperature_down_iv, temperature_up_iv,
			air_conditioner_control_switch_button, airconditioner_mode_button,
			wind_down_iv, wind_up_iv, updown_iv, leftright_iv,
			strong_iv, heater_iv;
	private ImageView tweensix_temperature = null;

	private RelativeLayout off__air_conditioning_rl, open_air_conditioning_rl,
			perform_task_rl, perform_mode_rl, off__air_conditioning_rl2,
			off__air_conditioning_rl3, off__air_conditioning_rl4,
			off__air_conditioning_rl5, perform_mode_rl5;
	/**
	 * Expansion state of the three collapsible panels: task (open/close choice), mode (four mode
	 * rows) and temperature (seek bar).
	 */
	private boolean isPerformTask = false;
	/**
	 * After initView reads a record, exactly one of these two is true. The open and close rows in
	 * onClick keep them opposite.
	 */
	private boolean isOpenAirAConditioning = true;
	private boolean isCloseAirAConditioning = false;
	
	/**
	 * isChooseDay1 to isChooseDay7 mirror bits 0 to 6 of the timer's flag byte. getUTCTimeSwitcher
	 * packs them back into a byte in the same order.
	 */
	private boolean isChooseDay1 = false;
	private boolean isChooseDay2 = false;
	private boolean isChooseDay3 = false;
	private boolean isChooseDay4 = false;
	private boolean isChooseDay5 = false;
	private boolean isChooseDay6 = false;
	private boolean isChooseDay7 = false;
	private boolean isPerformMode = false;
	private boolean isCheckTemperature = false;
	private ImageView line_iv1, line_iv2, line_iv11, line_iv12,
			line_iv13, line_iv14, line_iv15, line_iv16;

	private View line_iv9, line_iv17, line_iv18;
	private LinearLayout off__air_conditioning_rl6;

	private Button btn_day1, btn_day2, btn_day3, btn_day4, btn_day5, btn_day6,
			btn_day7;

	private Device item = null;
	private Bundle bundle = null;
	private InfraredDevice infraredDevice;
	private TextView time_num;
	private String addresscode;
	private int useNum;
	/**
	 * Only cWind is initialised to 1; the rest start at 0 until initView or a click assigns them.
	 * cWind and cWinddir are never changed in this class, so every index lookup uses wind 1 and
	 * direction 0. cTemp is kept in degrees from 16 to 30.
	 */
	private int cOnoff, cMode, cTemp, cKey, cWinddir, cWind = 1;

	private String indexData = null;
	private String infraredLocation;

	private String formatStringData = null;
	private String c3rvData = null;

	/**
	 * Code index from InfraredFormatsUtil. While it stays -1, changeAirConditionerData produces no
	 * data to send.
	 */
	private int index = -1;
	private int infraredType = -1;
	/**
	 * Key sequence of the infrared device. When it is -1, no code index is computed.
	 */
	private int key_squency = -1;
	private String m_format_id = null;

	/**
	 * Decoded ints that editTiming sends. changeAirConditionerData refills it only when every
	 * input is available, so otherwise it keeps its previous contents, which start empty. It is
	 * declared as an ArrayList, which is what the cast in editTiming relies on.
	 */
	private List<Integer> tcpUdpSentDataList = new ArrayList<Integer>();

	private List<InfraredDevice> infraredDeviceList;

	/**
	 * Integer on/off value put into the saved TimeSwitcher. getUTCTimeSwitcher derives it from the
	 * task label text, not from the boolean flags.
	 */
	private int isOpenAirConditioning;

	private Formats format = null;

	private String[] infraredSentData = null;

	private String sendResulrData;

	private Button airConditionerControlSwitchButton = null;

	/**
	 * Written by the seek bar listener for display only. Saving and index lookup use cTemp.
	 */
	private int the_current_temperature;

	private PreferenceStorage ps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_timing);
		initView();// 初始化控件
	}

	/**
	 * Binds the views and loads the timer and device state into them. The infrared lookups happen
	 * before the picker and rows are set up, because the rows read cOnoff, cMode and cTemp, which
	 * are assigned in the extras block.
	 */
	private void initView() {
		btn_day7 = (Button) findViewById(R.id.btn_day7);
		btn_day6 = (Button) findViewById(R.id.btn_day6);
		btn_day5 = (Button) findViewById(R.id.btn_day5);
		btn_day4 = (Button) findViewById(R.id.btn_day4);
		btn_day3 = (Button) findViewById(R.id.btn_day3);
		btn_day2 = (Button) findViewById(R.id.btn_day2);
		btn_day1 = (Button) findViewById(R.id.btn_day1);
		btn_day7.setOnClickListener(this);
		btn_day6.setOnClickListener(this);
		btn_day5.setOnClickListener(this);
		btn_day4.setOnClickListener(this);
		btn_day3.setOnClickListener(this);
		btn_day2.setOnClickListener(this);
		btn_day1.setOnClickListener(this);

		mHolder = DeviceHolder.getInstance();
		// This local variable shadows the bundle field, so the field stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mac = bundle.getString("mac");
			item = mHolder.getDevice(mac);
			ts = (TimeSwitcher) bundle.getParcelable("time_switcher");
			// The stored on/off value is read here as 1 meaning open. The two boolean flags are
			// derived from it, so a value other than 1 counts as closed.
			useNum = ts.getNum();
			addresscode = ts.getAddresscode();
			cOnoff = ts.getIsOpen();
			isOpenAirAConditioning = cOnoff == 1;
			isCloseAirAConditioning = !isOpenAirAConditioning;
			cMode = ts.getMode();
			// The record stores temperature as an offset from 16. For example, a stored 8 gives
			// cTemp 24, which is later shown as 24℃ with seek bar progress 8.
			cTemp = ts.getTemperature() + 16;

			// Each bit selects one weekday button. For example, a flag of 5 (binary 101) sets bits
			// 0 and 2, so only btn_day1 and btn_day3 show the selected background.
			byte flag = ts.getFlag();
			isChooseDay1 = ByteUtil.getBit(flag, 0);
			btn_day1.setBackground(isChooseDay1 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));

			isChooseDay2 = ByteUtil.getBit(flag, 1);
			btn_day2.setBackground(isChooseDay2 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));

			isChooseDay3 = ByteUtil.getBit(flag, 2);
			btn_day3.setBackground(isChooseDay3 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));

			isChooseDay4 = ByteUtil.getBit(flag, 3);
			btn_day4.setBackground(isChooseDay4 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));

			isChooseDay5 = ByteUtil.getBit(flag, 4);
			btn_day5.setBackground(isChooseDay5 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));

			isChooseDay6 = ByteUtil.getBit(flag, 5);
			btn_day6.setBackground(isChooseDay6 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));

			isChooseDay7 = ByteUtil.getBit(flag, 6);
			btn_day7.setBackground(isChooseDay7 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));

		}
		// An InfraredDevice row has to exist for this address code, because its fields are read
		// without a null check.
		if (!StringUtil.isEmpty(addresscode)) {
			InfraredDeviceDao infraredDeviceDao = new InfraredDeviceDao();
			infraredDevice = infraredDeviceDao.getByAddressCode(addresscode);
			infraredType = infraredDevice.getDeviceId();
			infraredLocation = infraredDevice.getInfraredLocation();

			// A download is started when no file location is stored, or when the stored file no
			// longer exists, but only if a format id is known. The task runs on another thread, so
			// the rest of initView still uses the location read here.
			if (infraredLocation == null || "".equals(infraredLocation)) {
				if (infraredDevice.getInfraredFormatId() != null
						&& !"".equals(infraredDevice.getInfraredFormatId())) {
					getInfraredCodeUrlTask(infraredType,
							infraredDevice.getInfraredFormatId(), addresscode,
							infraredDevice);
				}
			} else {
				File file = new File(infraredLocation);
				if (!file.exists()) {
					// 1.从网络获取新数据或新格式
					if (infraredDevice.getInfraredFormatId() != null
							&& !"".equals(infraredDevice.getInfraredFormatId())) {
						getInfraredCodeUrlTask(infraredType,
								infraredDevice.getInfraredFormatId(),
								addresscode, infraredDevice);
					}
				}
			}
			// The key sequence and format id decide whether changeAirConditionerData can build an
			// index and transform it. The c3rv and format strings stay null when there is no
			// format id or no stored format.
			key_squency = infraredDevice.getInfraredKeySquency();
			m_format_id = infraredDevice.getInfraredFormatId();
			if (!StringUtil.isEmpty(m_format_id)) {
				InfraredDeviceDao stateDeviceDao = new InfraredDeviceDao(this);
				format = stateDeviceDao.getFormatByFormatId(m_format_id,
						infraredType);
				if (format != null) {
					c3rvData = format.getC3rv();
					formatStringData = format.getFormat_string();
				}
			}
		}
		login_btn1 = (Button) findViewById(R.id.login_btn1);
		login_btn1.setOnClickListener(this);
		main_left_menu = (Button) findViewById(R.id.main_left_menu);
		main_left_menu.setOnClickListener(this);
		timing_success_btn = (Button) findViewById(R.id.timing_success_btn);
		timing_success_btn.setOnClickListener(this);
		ctp_on = (CustomTimePicker) findViewById(R.id.ctp_on);
		ctp_on.setIs24HourView(true);
		// The current hour is set first, then immediately replaced by the timer's stored hour
		// below. On save, getUTCTimeSwitcher passes the picker values through
		// DateTimeUtil.getUTCTime.
		Calendar cal = Calendar.getInstance();
		ctp_on.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		
		//数据更改时
		int timHour=Integer.parseInt(DateTimeUtil.getTimeHour(ts.getHour()));
		// DateTimeUtil returns the hour as a string, which is parsed to an int for the picker. The
		// minute below follows the same route.
		ctp_on.setCurrentHour(timHour);
		int timMinute = Integer.parseInt(DateTimeUtil.getTimeMinute(ts.getMinute()));
		ctp_on.setCurrentMinute(timMinute);

		perform_task_rl = (RelativeLayout) findViewById(R.id.perform_task_rl);
		open_air_conditioning_rl = (RelativeLayout) findViewById(R.id.open_air_conditioning_rl);
		off__air_conditioning_rl = (RelativeLayout) findViewById(R.id.off__air_conditioning_rl);

		perform_task_tv = (TextView) findViewById(R.id.perform_task_tv);
		Resources res = getResources();
		// The label set here is also the source getUTCTimeSwitcher reads on/off from, so it has to
		// stay in step with the open and close string resources.
		if (cOnoff == 1) {
			perform_task_tv.setText(res.getString(R.string.open_conditioning));
		}else{
			perform_task_tv.setText(res.getString(R.string.close_conditioning));
		}
		perform_task_rl.setOnClickListener(this);
		open_air_conditioning_rl.setOnClickListener(this);
		off__air_conditioning_rl.setOnClickListener(this);

		open_air_conditioning_btn = (ImageButton) findViewById(R.id.open_air_conditioning_btn);
		off__air_conditioning_btn = (ImageButton) findViewById(R.id.off__air_conditioning_btn);
		// Exactly one of the open and close check icons is visible, with open meaning cOnoff
		// equals 1.
		if(cOnoff==1){
			open_air_conditioning_btn.setVisibility(View.VISIBLE);
		}else{
			open_air_conditioning_btn.setVisibility(View.INVISIBLE);
		}
		if(cOnoff==0){
			off__air_conditioning_btn.setVisibility(View.VISIBLE);
		}else{
			off__air_conditioning_btn.setVisibility(View.INVISIBLE);
		}

		line_iv1 = (ImageView) findViewById(R.id.line_iv1);
		line_iv2 = (ImageView) findViewById(R.id.line_iv2);
		

		perform_mode_rl = (RelativeLayout) findViewById(R.id.perform_mode_rl);
		perform_mode_rl.setOnClickListener(this);
		perform_mode_tv = (TextView) findViewById(R.id.perform_mode_tv);
		perform_mode_tv.setOnClickListener(this);
		// Modes 1 to 4 map to cooling, dehumidifying, fan and heating labels. Any other value
		// leaves the layout's default text.
		switch (cMode) {
		case 1:
			perform_mode_tv.setText(res.getString(R.string.refrigeration));
			break;
		case 2:
			perform_mode_tv.setText(res.getString(R.string.dehumidification));
			break;
		case 3:
			perform_mode_tv.setText(res.getString(R.string.air_supply));
			break;
		case 4:
			perform_mode_tv.setText(res.getString(R.string.heating));
			break;
		default:
			break;
		}

		off__air_conditioning_rl2 = (RelativeLayout) findViewById(R.id.off__air_conditioning_rl2);
		off__air_conditioning_rl2.setOnClickListener(this);
		off__air_conditioning_rl3 = (RelativeLayout) findViewById(R.id.off__air_conditioning_rl3);
		off__air_conditioning_rl3.setOnClickListener(this);
		off__air_conditioning_rl4 = (RelativeLayout) findViewById(R.id.off__air_conditioning_rl4);
		off__air_conditioning_rl4.setOnClickListener(this);
		off__air_conditioning_rl5 = (RelativeLayout) findViewById(R.id.off__air_conditioning_rl5);
		off__air_conditioning_rl5.setOnClickListener(this);
		// 6条横线
		line_iv12 = (ImageView) findViewById(R.id.line_iv12);
		line_iv13 = (ImageView) findViewById(R.id.line_iv13);
		line_iv14 = (ImageView) findViewById(R.id.line_iv14);
		line_iv15 = (ImageView) findViewById(R.id.line_iv15);
		line_iv17 = findViewById(R.id.line_iv17);
		line_iv18 = findViewById(R.id.line_iv18);

		off__air_conditioning_btn_12 = (ImageButton) findViewById(R.id.off__air_conditioning_btn_12);
		off__air_conditioning_btn_13 = (ImageButton) findViewById(R.id.off__air_conditioning_btn_13);
		off__air_conditioning_btn_14 = (ImageButton) findViewById(R.id.off__air_conditioning_btn_14);
		off__air_conditioning_btn_15 = (ImageButton) findViewById(R.id.off__air_conditioning_btn_15);
		// Shows the check icon of the stored mode. The other three keep whatever visibility the
		// layout gives them.
		switch (cMode) {
		case 1:
			off__air_conditioning_btn_12.setVisibility(View.VISIBLE);
			break;
		case 2:
			off__air_conditioning_btn_13.setVisibility(View.VISIBLE);
			break;
		case 3:
			off__air_conditioning_btn_14.setVisibility(View.VISIBLE);
			break;
		case 4:
			off__air_conditioning_btn_15.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		line_iv9 = findViewById(R.id.line_iv9);
		perform_mode_rl5 = (RelativeLayout) findViewById(R.id.perform_mode_rl5);
		perform_mode_rl5.setOnClickListener(this);
		
		//当为送风模式时温度不可设置
		if(cMode==3){
			// In fan mode the temperature row and its divider are hidden, which matches the fan
			// row handler in onClick.
			perform_mode_rl5.setVisibility(View.GONE);
			line_iv15.setVisibility(View.GONE);
		}

		perform_mode_tv5 = (TextView) findViewById(R.id.perform_mode_tv5);
		perform_mode_tv5.setOnClickListener(this);

		line_iv16 = (ImageView) findViewById(R.id.line_iv16);
		// 当perform_mode_rl5点击 色变化
		off__air_conditioning_rl6 = (LinearLayout) findViewById(R.id.off__air_conditioning_rl6);

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		//温度当前值
		seekBar.setProgress(cTemp - 16);
		// Progress is cTemp minus 16, for example 8 for 24℃. The listener is attached after this
		// call, so this first setProgress does not run onProgressChanged. setMax(14) limits the
		// user to 16 to 30 degrees.
		perform_mode_tv5.setText(cTemp + "℃");
		// 设置最大值
		seekBar.setMax(14);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// cTemp holds degrees Celsius, 16 to 30, which is why
				// changeAirConditionerData subtracts 16 before building the index.
				cTemp = progress + 16;
				the_current_temperature = progress + 16;
				perform_mode_tv5.setText(the_current_temperature + "℃");
			}
		});
		
		// A timer stored as off hides both the mode row and the temperature row. The close row in
		// onClick does the same.
		if(cOnoff==0){
			perform_mode_rl.setVisibility(View.GONE);
			perform_mode_rl5.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Starts GetInfraredCodeUrlTask on a new thread with mHandler as its reply handler.
	 * IncomingHandler does nothing with the messages it receives, so nothing in this activity
	 * reacts to the result.
	 */
	public void getInfraredCodeUrlTask(int deviceId,
			String formatName, String addressCode,
			InfraredDevice infraredDevice) {
		GetInfraredCodeUrlTask getInfraredCodeUrlTask = new GetInfraredCodeUrlTask(
				this, deviceId, formatName, mHandler, addressCode,
				infraredDevice);
		new Thread(getInfraredCodeUrlTask).start();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Header rows (task, mode, temperature) work like an accordion. Opening one collapses the
		// others' panels and resets their arrows, but leaves those panels' expansion flags as they
		// were. Option rows change the values that will be sent, and the two confirm buttons run
		// the same save path.
		switch (v.getId()) {
		case R.id.main_left_menu:
			goBack();
			break;
		case R.id.perform_mode_tv:
			// The text view and its row (perform_mode_rl below) run identical code, so tapping
			// either one toggles the mode panel.
			isPerformMode = isPerformMode ? false : true;
			if (isPerformTask) {
				open_air_conditioning_rl.setVisibility(View.GONE);
				off__air_conditioning_rl.setVisibility(View.GONE);
				line_iv1.setVisibility(View.GONE);
				line_iv2.setVisibility(View.GONE);
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_task_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
			}
			if (isCheckTemperature) {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv5.setCompoundDrawables(null, null,
						rightDrawable, null);
				off__air_conditioning_rl6.setVisibility(View.GONE);
				line_iv16.setVisibility(View.GONE);
			}
			if (isPerformMode) {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.arrow_tozhankai);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
				off__air_conditioning_rl2.setVisibility(View.VISIBLE);
				off__air_conditioning_rl3.setVisibility(View.VISIBLE);
				off__air_conditioning_rl4.setVisibility(View.VISIBLE);
				off__air_conditioning_rl5.setVisibility(View.VISIBLE);
				line_iv12.setVisibility(View.VISIBLE);
				line_iv13.setVisibility(View.VISIBLE);
				line_iv14.setVisibility(View.VISIBLE);
				line_iv15.setVisibility(View.VISIBLE);
			} else {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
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
		case R.id.timing_success_btn:
			// 1，开启，关闭，设置 制冷温度发送的data
			cKey = 0;
			// Confirming maps open to cOnoff 0 and close to cOnoff 1 for the index lookup. cKey is
			// reset to 0 here, so the 1 set by the mode rows never reaches
			// changeAirConditionerData from this path.
			if (isOpenAirAConditioning) {
				cOnoff = 0;
			} else if (isCloseAirAConditioning) {
				cOnoff = 1;
			} else {
				Toast.makeText(getApplicationContext(),"请选择定时任务", Toast.LENGTH_SHORT).show();
				break;
			}
			// The data list has to be filled before editTiming puts it in the bundle. The result
			// of getUTCTimeSwitcher is discarded because editTiming builds its own TimeSwitcher.
			changeAirConditionerData("timing_success_btn");
			//3，定时任务地数据
			
			getUTCTimeSwitcher();
			// 3，发送定时任务
			editTiming();
			// editTiming already calls finish, so this second call only repeats the request.
			this.finish();
			break;
		// The task panel can only be toggled while one of the open or close choices is set.
		case R.id.perform_task_rl:
			if (isOpenAirAConditioning||isCloseAirAConditioning) {
				
			}else{
				 break;
			}
			isPerformTask = isPerformTask ? false : true;
			
			if (isPerformMode) {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
				off__air_conditioning_rl2.setVisibility(View.GONE);
				off__air_conditioning_rl3.setVisibility(View.GONE);
				off__air_conditioning_rl4.setVisibility(View.GONE);
				off__air_conditioning_rl5.setVisibility(View.GONE);
				line_iv12.setVisibility(View.GONE);
				line_iv13.setVisibility(View.GONE);
				line_iv14.setVisibility(View.GONE);
				line_iv15.setVisibility(View.GONE);
			}
			if (isCheckTemperature) {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv5.setCompoundDrawables(null, null,
						rightDrawable, null);
				off__air_conditioning_rl6.setVisibility(View.GONE);
				line_iv16.setVisibility(View.GONE);
			}

			// Expanding shows the open and close rows and their dividers. Collapsing hides them
			// but keeps line_iv9 visible.
			if (isPerformTask) {
				open_air_conditioning_rl.setVisibility(View.VISIBLE);
				off__air_conditioning_rl.setVisibility(View.VISIBLE);
				line_iv1.setVisibility(View.VISIBLE);
				line_iv2.setVisibility(View.VISIBLE);
				line_iv9.setVisibility(View.VISIBLE);
				line_iv15.setVisibility(View.VISIBLE);
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.arrow_tozhankai);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_task_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
			} else {
				open_air_conditioning_rl.setVisibility(View.GONE);
				off__air_conditioning_rl.setVisibility(View.GONE);
				line_iv1.setVisibility(View.GONE);
				line_iv2.setVisibility(View.GONE);
				line_iv9.setVisibility(View.VISIBLE);
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_task_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
			}
			break;
		// Choosing open brings back the mode and temperature rows that the close row hides. Note
		// that the temperature row is shown again even if fan mode is selected.
		case R.id.open_air_conditioning_rl:
			line_iv17.setVisibility(View.VISIBLE);
			perform_mode_rl.setVisibility(View.VISIBLE);
			perform_mode_rl5.setVisibility(View.VISIBLE);
			cOnoff = 0;
			isCloseAirAConditioning = false;
			isOpenAirAConditioning = isCloseAirAConditioning ? false : true;
			open_air_conditioning_btn.setVisibility(View.VISIBLE);
			off__air_conditioning_btn.setVisibility(View.INVISIBLE);
			line_iv9.setVisibility(View.VISIBLE);
			perform_task_tv.setText(getResources().getString(R.string.open_conditioning));
			break;
		// Choosing close hides the mode and temperature rows, since an off timer carries no mode
		// or temperature choice on screen.
		case R.id.off__air_conditioning_rl:
			line_iv17.setVisibility(View.GONE);
			perform_mode_rl.setVisibility(View.GONE);
			perform_mode_rl5.setVisibility(View.GONE);
			line_iv9.setVisibility(View.VISIBLE);
			cOnoff = 1;
			isOpenAirAConditioning = false;
			isCloseAirAConditioning = isOpenAirAConditioning ? false : true;
			open_air_conditioning_btn.setVisibility(View.INVISIBLE);
			off__air_conditioning_btn.setVisibility(View.VISIBLE);
			perform_task_tv.setText(getResources().getString(R.string.close_conditioning));
			break;
		// Same behaviour as the perform_mode_tv case: it toggles the mode panel and collapses the
		// task and temperature panels.
		case R.id.perform_mode_rl:
			isPerformMode = isPerformMode ? false : true;

			if (isPerformTask) {
				open_air_conditioning_rl.setVisibility(View.GONE);
				off__air_conditioning_rl.setVisibility(View.GONE);
				line_iv1.setVisibility(View.GONE);
				line_iv2.setVisibility(View.GONE);
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_task_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
			}
			if (isCheckTemperature) {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv5.setCompoundDrawables(null, null,
						rightDrawable, null);
				off__air_conditioning_rl6.setVisibility(View.GONE);
				line_iv16.setVisibility(View.GONE);
			}

			if (isPerformMode) {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.arrow_tozhankai);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
				off__air_conditioning_rl2.setVisibility(View.VISIBLE);
				off__air_conditioning_rl3.setVisibility(View.VISIBLE);
				off__air_conditioning_rl4.setVisibility(View.VISIBLE);
				off__air_conditioning_rl5.setVisibility(View.VISIBLE);
				line_iv12.setVisibility(View.VISIBLE);
				line_iv13.setVisibility(View.VISIBLE);
				line_iv14.setVisibility(View.VISIBLE);
				line_iv15.setVisibility(View.VISIBLE);
			} else {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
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
		// Each mode row sets cMode (1 cooling, 2 dehumidify, 3 fan, 4 heating), moves the check
		// icon to itself and updates the label. These labels are literal strings, unlike the
		// string resources initView uses.
		case R.id.off__air_conditioning_rl2:// 制冷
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
		case R.id.off__air_conditioning_rl3:// 除湿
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
		// Fan mode hides the temperature row and its divider. The other three mode rows show them
		// again.
		case R.id.off__air_conditioning_rl4:// 送风
			cKey = 1;
			cMode = 3;
			off__air_conditioning_btn_12.setVisibility(View.INVISIBLE);
			off__air_conditioning_btn_13.setVisibility(View.INVISIBLE);
			off__air_conditioning_btn_14.setVisibility(View.VISIBLE);
			off__air_conditioning_btn_15.setVisibility(View.INVISIBLE);
			perform_mode_tv.setText("送风");
			perform_mode_rl5.setVisibility(View.GONE);
			line_iv15.setVisibility(View.GONE);
			break;
		case R.id.off__air_conditioning_rl5:// 制热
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
		// Toggles the seek bar panel and collapses the task and mode panels. Both branches set the
		// same right arrow on the temperature label; only the panel visibility changes.
		case R.id.perform_mode_rl5:
			isCheckTemperature = isCheckTemperature ? false : true;
			if (isPerformTask) {
				open_air_conditioning_rl.setVisibility(View.GONE);
				off__air_conditioning_rl.setVisibility(View.GONE);
				line_iv1.setVisibility(View.GONE);
				line_iv2.setVisibility(View.GONE);
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_task_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
			}
			if (isPerformMode) {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
				off__air_conditioning_rl2.setVisibility(View.GONE);
				off__air_conditioning_rl3.setVisibility(View.GONE);
				off__air_conditioning_rl4.setVisibility(View.GONE);
				off__air_conditioning_rl5.setVisibility(View.GONE);
				line_iv12.setVisibility(View.GONE);
				line_iv13.setVisibility(View.GONE);
				line_iv14.setVisibility(View.GONE);
				line_iv15.setVisibility(View.GONE);
			}

			if (isCheckTemperature) {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv5.setCompoundDrawables(null, null,
						rightDrawable, null);
				off__air_conditioning_rl6.setVisibility(View.VISIBLE);
				line_iv16.setVisibility(View.VISIBLE);
			} else {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv5.setCompoundDrawables(null, null,
						rightDrawable, null);
				off__air_conditioning_rl6.setVisibility(View.GONE);
				line_iv16.setVisibility(View.GONE);
			}

			break;
		// Same code as the perform_mode_rl5 case, so the label and the row both toggle the
		// temperature panel.
		case R.id.perform_mode_tv5:

			isCheckTemperature = isCheckTemperature ? false : true;
			if (isPerformTask) {
				open_air_conditioning_rl.setVisibility(View.GONE);
				off__air_conditioning_rl.setVisibility(View.GONE);
				line_iv1.setVisibility(View.GONE);
				line_iv2.setVisibility(View.GONE);
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_task_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
			}
			if (isPerformMode) {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv.setCompoundDrawables(null, null, rightDrawable,
						null);
				off__air_conditioning_rl2.setVisibility(View.GONE);
				off__air_conditioning_rl3.setVisibility(View.GONE);
				off__air_conditioning_rl4.setVisibility(View.GONE);
				off__air_conditioning_rl5.setVisibility(View.GONE);
				line_iv12.setVisibility(View.GONE);
				line_iv13.setVisibility(View.GONE);
				line_iv14.setVisibility(View.GONE);
				line_iv15.setVisibility(View.GONE);
			}

			if (isCheckTemperature) {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv5.setCompoundDrawables(null, null,
						rightDrawable, null);
				off__air_conditioning_rl6.setVisibility(View.VISIBLE);
				line_iv16.setVisibility(View.VISIBLE);
			} else {
				Drawable rightDrawable = getResources().getDrawable(
						R.drawable.equipment_nformation_right);
				rightDrawable.setBounds(0, 0,
						rightDrawable.getMinimumWidth(),
						rightDrawable.getMinimumHeight());
				perform_mode_tv5.setCompoundDrawables(null, null,
						rightDrawable, null);
				off__air_conditioning_rl6.setVisibility(View.GONE);
				line_iv16.setVisibility(View.GONE);
			}
			break;
		// Each day button flips its flag and swaps the background between the selected and
		// unselected drawables. The flags are only packed into a byte when saving.
		case R.id.btn_day7:
			isChooseDay7 = isChooseDay7 ? false : true;
			btn_day7.setBackground(isChooseDay7 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));
			break;
		case R.id.btn_day1:
			isChooseDay1 = isChooseDay1 ? false : true;
			btn_day1.setBackground(isChooseDay1 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));
			
			break;
		case R.id.btn_day2:
			isChooseDay2 = isChooseDay2 ? false : true;
			btn_day2.setBackground(isChooseDay2 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));
			break;
		case R.id.btn_day3:
			isChooseDay3 = isChooseDay3 ? false : true;
			btn_day3.setBackground(isChooseDay3 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));
			break;
		case R.id.btn_day4:

			isChooseDay4 = isChooseDay4 ? false : true;
			btn_day4.setBackground(isChooseDay4 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));
			break;
		case R.id.btn_day5:

			isChooseDay5 = isChooseDay5 ? false : true;
			btn_day5.setBackground(isChooseDay5 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));
			break;
		case R.id.btn_day6:

			isChooseDay6 = isChooseDay6 ? false : true;
			btn_day6.setBackground(isChooseDay6 ? getResources().getDrawable(
					R.drawable.add_settime_repetcycle_true) : getResources()
					.getDrawable(R.drawable.add_settime_repetcycle_false));
			break;
		// A second confirm button that repeats the timing_success_btn sequence step for step,
		// including the same type string passed to changeAirConditionerData.
		case R.id.login_btn1:
			// 1，开启，关闭，设置 制冷温度发送的data
			cKey = 0;
			if (isOpenAirAConditioning) {
				cOnoff = 0;
			} else if (isCloseAirAConditioning) {
				cOnoff = 1;
			} else {
				Toast.makeText(getApplicationContext(),"请选择定时任务", Toast.LENGTH_SHORT).show();
				break;
			}
			changeAirConditionerData("timing_success_btn");
			//3，定时任务地数据
			
			getUTCTimeSwitcher();
			// 3，发送定时任务
			editTiming();
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the current on/off, mode, temperature, wind, direction and key values into an index.
	 * It then reads the code at that index from the file at infraredLocation, transforms it with
	 * the format's c3rv and format strings, decodes it to ints and stores them in
	 * tcpUdpSentDataList.
	 */
	private void changeAirConditionerData(String type) {
		// The temperature is passed as an offset. For example, 24℃ becomes 8.
		if (key_squency != -1) {
			index = InfraredFormatsUtil.getIndexData(type, key_squency, cOnoff,
					cMode, cTemp - 16, cWind, cWinddir, cKey);
			Log.e(TAG, "cOnoff" + cOnoff + "cMode" + cMode + "cTemp" + cTemp
					+ "cWind" + cWind + "cWinddir" + cWinddir + "cKey" + cKey);

		}
		// 如果infraredLocation不为空,并且index!=-1
		if (!StringUtil.isEmpty(infraredLocation)) {
			// The index computed on an earlier call is kept in the field, so if key_squency is -1
			// this check sees -1 only because nothing has set it yet.
			if (index != -1) {
				indexData = InfraredFormatsUtil.getIndexData(infraredLocation,
						index);
				// 1,如果c3rvData，formatStringData或indexData=""
				if (!StringUtil.isEmpty(c3rvData)
						&& !StringUtil.isEmpty(formatStringData)
						&& !StringUtil.isEmpty(indexData)) {
					// All three strings must be non-empty. Otherwise the list keeps its earlier
					// contents, which are empty unless a previous call filled them.
					String[] tcpUdpSentDataArray = InfraredFormatsUtil
							.transform(c3rvData, formatStringData, indexData);
					int[] tcpUdpSentData = DataBeforeSentDecodeUtil
							.getAfterDecodeData(tcpUdpSentDataArray);
					// The list is cleared before refilling so a second confirm does not append to
					// the earlier data.
					tcpUdpSentDataList.clear();
					// The bound comes from the string array, so the decoded array must be at least
					// as long as the transformed one.
					for (int i = 0; i < tcpUdpSentDataArray.length; i++) {
						tcpUdpSentDataList.add(tcpUdpSentData[i]);
					}

				}
			}
		}

	}

	// 同时发送的把定时任务和physicaladdress，地址等整合成可以发送的形式
	private TimeSwitcher getUTCTimeSwitcher() {

		// Converts the picker's local hour and minute through DateTimeUtil.getUTCTime and builds a
		// new TimeSwitcher. The only field it changes is isOpenAirConditioning; the ts field
		// is left untouched.
		Map<String, Integer> map = DateTimeUtil.getUTCTime(
				ctp_on.getCurrentHour(), ctp_on.getCurrentMinute());
		// getUTCTimeSwitcher returns the converted hour, minute and a distance under these three
		// keys. The unboxing here fails if a key is missing.
		int targetHour = map.get("targetHour");
		int targetMinute = map.get("targetMinute");
		int distance = map.get("distance");
		boolean[] dayFlag = { isChooseDay1, isChooseDay2, isChooseDay3,
				isChooseDay4, isChooseDay5, isChooseDay6, isChooseDay7 };

		byte flag;
		// A non-zero distance is passed to getFlagByte along with the day flags, so the weekday
		// bits are built with that distance applied. A zero distance uses the two-argument form.
		if (distance == 0) {
			flag = DateTimeUtil.getFlagByte(dayFlag, true);
		} else {
			flag = DateTimeUtil.getFlagByte(dayFlag, distance, true);
		}
		
		// The on/off value is read back from the label: 1 for open_conditioning and 0 for
		// close_conditioning.
		if (perform_task_tv.getText().toString().equals(getString(R.string.open_conditioning))) {
			isOpenAirConditioning = 1;
		} else if (perform_task_tv.getText().toString().equals(getString(R.string.close_conditioning))) {
			isOpenAirConditioning = 0;
		}
		Log.e(TAG, "isOpenAirConditioning" + isOpenAirConditioning);
		// Values are narrowed to bytes. Hour, minute, mode and temperature (16 to 30) all fit.
		// Temperature is passed in degrees, for example 24, and the fourth argument is always 1.
		return new TimeSwitcher((byte) useNum, addresscode, flag,
				1, isOpenAirConditioning, (byte) targetHour,
				(byte) targetMinute, (byte) cMode, (byte) cTemp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		doBindService();
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}

	/**
	 * Receives replies from the service and from GetInfraredCodeUrlTask. It handles no messages,
	 * so every reply is dropped.
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
		}
	}

	private final IncomingHandler mHandler = new IncomingHandler();
	/**
	 * Passed as replyTo so the service can reach IncomingHandler.
	 */
	private final Messenger mMessenger = new Messenger(mHandler);

	private void doBindService() {
		bindService(new Intent(this, NetworkService.class), mConnection,
				Context.BIND_AUTO_CREATE);

	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service's binder is wrapped in a Messenger. The first message, with what 1,
			// carries mMessenger so the service has a reply path. A RemoteException is ignored,
			// leaving mService set.
			mService = new Messenger(service);
			try {
				// register this client with the service
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	private void doUnbindService() {
		// Only unbinds if a connection arrived. If onServiceConnected never ran, unbindService is
		// not called.
		if (mService != null) {
			try {
				// unregister this client from the service
				Message msg = Message.obtain(null, 2);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
			unbindService(mConnection);
		}
	}

	/**
	 * goBack 回退
	 */
	public void goBack() {
		finish();
	}

	/**
	 * Builds a fresh TimeSwitcher and sends it, together with the MAC and the decoded list, to the
	 * service as a message with what 4114. The activity then closes whether or not the message was
	 * sent.
	 */
	public void editTiming() {
		TimeSwitcher ts = getUTCTimeSwitcher();
		Log.e(TAG, "ts" + ts.getHour());
		Bundle bundle = new Bundle();
		bundle.putParcelable("time_switcher", ts);
		bundle.putString("mac", item.getMac());
		// The cast holds because the field is created as an ArrayList. putIntegerArrayList needs
		// that concrete type.
		bundle.putIntegerArrayList("tcpUdpSentDataList",
				(ArrayList<Integer>) tcpUdpSentDataList);

		// edit timing request to the service
		Message msg = Message.obtain(null, 4114, bundle);

		// If the service has not connected yet, the edit is dropped without a message. A
		// RemoteException is also ignored.
		try {
			if (mService != null) {
				mService.send(msg);
			}
		} catch (RemoteException e) {
		}
		// The activity closes right after the send, so it never waits for a reply.
		finish();
	}

}
