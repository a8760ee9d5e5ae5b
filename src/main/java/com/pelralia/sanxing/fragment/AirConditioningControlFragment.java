/*
 * Drives a control screen for an infrared air conditioner identified by an address code, hosted by
 * InfraredDeviceMainActivity, whose MAC is sent with every service message. Each button press
 * updates the state fields (power, mode, temperature, wind, swing), turns them into an infrared
 * code through InfraredFormatsUtil and the stored format data, and sends both the code and the new
 * state to NetworkService through a Messenger. NetworkService is bound in onResume and unbound in
 * onStop. While it is bound, a Timer asks it every three seconds for status, timers and electric
 * parameters. Its replies come back through mHandler, which repaints the same widgets and writes
 * the state to InfraredDeviceDao. Power uses 0 for on and 1 for off, and the dial shows the stored
 * temperature plus 16.
 */
package com.pelralia.sanxing.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.EnergyMenuActivity;
import com.pelralia.sanxing.activity.InfraredDeviceMainActivity;
import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.activity.TimingMainActivity;
import com.pelralia.sanxing.db.DeviceDao;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.Formats;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.domain.Model;
import com.pelralia.sanxing.domain.TimeSwitcher;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.GetInfraredCodeUrlBackstageTask2;
import com.pelralia.sanxing.service.NetworkService;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.pelralia.sanxing.utils.DataBeforeSentDecodeUtil;
import com.pelralia.sanxing.utils.InfraredFormatsUtil;
import com.pelralia.sanxing.view.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every button it wires. onAttach must run before onCreateView,
 * because initView and the message builders read parent.
 */
public class AirConditioningControlFragment extends Fragment implements
		OnClickListener {

	/**
	 * Vibration pattern used with repeat -1: wait 100 ms, then vibrate 100 ms, once.
	 */
	public long[] pattern = { 100, 100 };

	/**
	 * Message code that only closes the progress dialog.
	 */
	private static final int DISMISS_REFRESH_DIALOG = 65535;
	/**
	 * 网络错误
	 */
	public static final int NET_ERROR = 0;

	/**
	 * 获取红外数据接口
	 */
	public static final int GET_INFRARED_URL = 0x1112;

	/**
	 * 未获取红外数据接口
	 */
	public static final int NOT_GET_INFRARED_URL = 0x1113;

	/**
	 * Sets isClickSwitch, which makes mHandler drop INFRARED_DEVICE_STATUS replies.
	 */
	public static final int IS_CLICK_SWITCH1 = 0x1114;

	/**
	 * Clears isClickSwitch again; the power button posts it 3000 ms after IS_CLICK_SWITCH1.
	 */
	public static final int IS_CLICK_SWITCH2 = 0x1115;
	/**
	 * Progress dialog shown while infrared code data is fetched. showRefreshDialog replaces it and
	 * dismissRefreshDialog hides it.
	 */
	private ProgressDialog mRefreshDialog;
	/**
	 * Timer entries, read again from DeviceHolder on each GET_TIME_SWITCHER reply.
	 */
	private List<TimeSwitcher> timerSwitchList;
	private static final String TAG = "DeviceControlMainActivity";
	private Button device_switch_btn, device_model_btn,
			energy_consumption_btn, timing_btn, refrigeration_btn,
			heating_btn, automatic_window_btn, device_wind_speed,
			screen_display_icpn, device_mode_btn_icon, device_wind_speed_icon;
	private TextView mode_tv;
	/**
	 * Temperature dial. Its degree is cTemp + 16, and it accepts touches only when the unit is on
	 * and not in mode 3.
	 */
	private CircleProgressBar cpb;
	private View view;
	/**
	 * Messenger to NetworkService. It is null until onServiceConnected and after
	 * onServiceDisconnected, and every send checks it first.
	 */
	private Messenger mService;
	/**
	 * Device record for the host's MAC. It is read from DeviceDao in onCreateView and replaced
	 * from DeviceHolder on each timer reply, and its MAC goes into the status, timer and electric
	 * queries.
	 */
	public Device item;

	/**
	 * Poll interval in ms, also used as the delay before the first poll.
	 */
	private final long UPDATE_PERIOD = 3000;

	private Timer updateTimer;
	/**
	 * Keeps a second Timer from starting when the view is made again; onDestroy resets it.
	 */
	private boolean isUpdateTimer = false;

	private PreferenceStorage ps;
	/**
	 * Preference values compared with the literal "是" to decide whether to vibrate (status) and
	 * whether to play sounds (isVoice).
	 */
	private String status, isVoice;
	/**
	 * Players for key presses, power-on and power-off. They are made in initView and released in
	 * onDestroy, or when the view is made again.
	 */
	private MediaPlayer mp, mpOpen, mpClose;
	private Vibrator vibrator;
	/**
	 * Current state as shown on screen. cOnoff 0 is on and 1 is off; cMode is stepped 1, 4, 3, 2;
	 * cTemp is the dial value minus 16, so the default 10 shows as 26; cWind is stepped 1, 2, 3,
	 * 0; cWinddir 1 is swing on. cKey tells InfraredFormatsUtil which key was pressed: 0 power, 1
	 * mode, 2 temperature, 3 wind or swing.
	 */
	private int cOnoff = 1, cMode = 1, cTemp = 10, cWind = 1, cWinddir = 0,
			cKey;
	/**
	 * addresscode identifies the infrared device in the DAO and on the service. c3rvData and
	 * formatStringData come from the stored format and, together with indexData, are turned into
	 * the code that is sent.
	 */
	private String addresscode, indexData = null, formatStringData = null,
			c3rvData = null;
	/**
	 * Code index last computed by InfraredFormatsUtil. -1 means none, and while key_squency is -1
	 * the index keeps its previous value.
	 */
	private int index = -1;
	/**
	 * Path of the local code file. When it is empty, changeAirConditionerData reloads it from the
	 * DAO.
	 */
	private String infraredLocation;
	private InfraredDevice infraredDevice;
	/**
	 * True for 3000 ms after a power press; during that time status replies are dropped.
	 */
	private boolean isClickSwitch = false;
	private int infraredType = -1;
	/**
	 * Key sequence of the model. -1 blocks the code index computation, and initView replaces a
	 * stored 0 from the model table when a format id exists.
	 */
	private int key_squency = -1;
	private String m_format_id = null;
	/**
	 * Reused buffer for the decoded code. It is cleared before each fill and passed to the service
	 * as an ArrayList.
	 */
	private List<Integer> tcpUdpSentDataList = new ArrayList<Integer>();
	private Formats format = null;
	/**
	 * airSupply is true in mode 3 and keeps the dial from changing the temperature.
	 */
	private boolean airSupply = false, isDehumidification = false;
	public InfraredDeviceMainActivity parent;
	/**
	 * attached follows onAttach and onDetach and gates the handler's UI work and the service
	 * queries. isIntelligentMatchingSuccess mirrors a preference read in onResume.
	 */
	private boolean attached, isIntelligentMatchingSuccess = false;
	private String formatName;

	/**
	 * Keeps the host activity. The cast throws ClassCastException for any other host, and parent
	 * supplies the MAC used in every service message.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (InfraredDeviceMainActivity) activity;
		attached = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the flag stops handler UI updates and service queries from using a detached
		// fragment.
		attached = false;
	}

	/**
	 * Inflates the layout, then reads addresscode from the arguments and loads item by MAC, both
	 * only when arguments exist. Without arguments addresscode stays null, and initView skips all
	 * infrared setup.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.device_control, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			addresscode = bundle.getString("addresscode");
			item = new DeviceDao().getByMac(parent.getMac());
		}
		initView(view);
		return view;
	}

	/**
	 * Runs only while attached. It starts polling once, loads the feedback preferences and sound
	 * players and wires every button. For a known address code it then loads the infrared device,
	 * starts a download of its code data when the local file is missing or unknown, fills in
	 * key_squency and the format strings, and installs the dial listener.
	 */
	private void initView(View v) {
		if (attached) {
			if (!isUpdateTimer) {
				// Status, timers and electric parameters are polled every UPDATE_PERIOD ms, starting
				// after one period. The timer thread runs until onDestroy cancels it.
				updateTimer = new Timer();
				isUpdateTimer = true;
				updateTimer.scheduleAtFixedRate(new UpdateRealTimerTask(),
						UPDATE_PERIOD, UPDATE_PERIOD);
			}
			ps = new PreferenceStorage(getActivity());
			status = ps.getIsVibration();
			vibrator = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			if (mp != null) {
				// A view made again replaces the players of the old one.
				mp.release();
				mpOpen.release();
				mpClose.release();
			}
			mp = MediaPlayer.create(getActivity(), R.raw.air_opt);
			mpOpen = MediaPlayer.create(getActivity(), R.raw.air_power_on);
			mpClose = MediaPlayer.create(getActivity(), R.raw.air_power_off);
			isVoice = ps.getVoice();

			cpb = (CircleProgressBar) v.findViewById(R.id.cpb);
			device_switch_btn = (Button) v.findViewById(R.id.device_switch_btn);
			device_switch_btn.setOnClickListener(this);
			screen_display_icpn = (Button) v
					.findViewById(R.id.screen_display_icpn);
			device_model_btn = (Button) v.findViewById(R.id.device_model_btn);
			device_model_btn.setOnClickListener(this);
			mode_tv = (TextView) v.findViewById(R.id.mode_tv);
			device_wind_speed = (Button) v.findViewById(R.id.device_wind_speed);
			device_wind_speed.setOnClickListener(this);
			device_wind_speed_icon = (Button) v
					.findViewById(R.id.device_wind_speed_icon);
			energy_consumption_btn = (Button) v
					.findViewById(R.id.energy_consumption_btn);
			timing_btn = (Button) v.findViewById(R.id.timing_btn);
			timing_btn.setOnClickListener(this);
			refrigeration_btn = (Button) v.findViewById(R.id.refrigeration_btn);
			refrigeration_btn.setOnClickListener(this);
			device_mode_btn_icon = (Button) v
					.findViewById(R.id.device_mode_btn_icon);
			heating_btn = (Button) v.findViewById(R.id.heating_btn);
			heating_btn.setOnClickListener(this);
			automatic_window_btn = (Button) v
					.findViewById(R.id.automatic_window_btn);
			automatic_window_btn.setOnClickListener(this);
			energy_consumption_btn.setOnClickListener(this);
			// Infrared setup needs an address code and a stored InfraredDevice for it, since the
			// device's fields are read without a null check.
			if (!StringUtil.isEmpty(addresscode)) {
				PreferenceStorage ps = new PreferenceStorage(getActivity());
				// Stores the address code in preferences under the key "addressCode".
				ps.setAddressCode("addressCode", addresscode);
				infraredDevice = new InfraredDeviceDao()
						.getByAddressCode(addresscode);
				// Shows the default cTemp of 10 as 26 until the first status reply arrives.
				cpb.setDegree(cTemp + 16);

				infraredLocation = infraredDevice.getInfraredLocation();
				// Two cases start the download, and both need a format id: a location is stored
				// but its file is missing, or no location is stored at all. When the file is
				// present, no download starts.
				if (infraredLocation != null && !"".equals(infraredLocation)) {
					File file = new File(infraredLocation);
					if (!file.exists()
							&& infraredDevice.getInfraredFormatId() != null
							&& !"".equals(infraredDevice.getInfraredFormatId())) {
						// mHandler closes this dialog when the task reports NET_ERROR,
						// GET_INFRARED_URL or NOT_GET_INFRARED_URL.
						showRefreshDialog();
						infraredType = infraredDevice.getDeviceId();
						format = new InfraredDeviceDao(getActivity())
								.getFormatByFormatId(
										infraredDevice.getInfraredFormatId(),
										infraredType);
						// The format's fid, as text, names the code set to fetch.
						formatName = format.getFid() + "";
						getInfraredCodeUrlTask(infraredType, formatName,
								addresscode, infraredDevice);
					}
				} else if (infraredDevice.getInfraredFormatId() != null
						&& !"".equals(infraredDevice.getInfraredFormatId())) {
					showRefreshDialog();
					infraredType = infraredDevice.getDeviceId();
					format = new InfraredDeviceDao(getActivity())
							.getFormatByFormatId(
									infraredDevice.getInfraredFormatId(),
									infraredType);
					formatName = format.getFid() + "";
					getInfraredCodeUrlTask(infraredType, formatName,
							addresscode, infraredDevice);
				}

				key_squency = infraredDevice.getInfraredKeySquency();
				m_format_id = infraredDevice.getInfraredFormatId();
				// A stored key sequence of 0 with a format id is looked up in the model table and
				// written back to the device record, so later starts read it directly. Both model
				// and format must be found; otherwise the 0 stays.
				if (key_squency == 0 && !StringUtil.isEmpty(m_format_id)) {
					Model model = new InfraredDeviceDao(getActivity())
							.getModelByFormatId(m_format_id,
									infraredDevice.getDeviceId());
					infraredType = infraredDevice.getDeviceId();
					Formats format = new InfraredDeviceDao(getActivity())
							.getFormatByFormatId(m_format_id,
									infraredDevice.getDeviceId());
					if (model != null && format != null) {
						key_squency = model.getM_key_squency();
						infraredDevice.setInfraredKeySquency(key_squency);
						new InfraredDeviceDao().updateInfraredDevice(
								infraredDevice, false);
					}
				}
				// Loads the two strings changeAirConditionerData needs; without them no code is
				// built or sent.
				if (!StringUtil.isEmpty(m_format_id)) {
					infraredType = infraredDevice.getDeviceId();
					format = new InfraredDeviceDao(getActivity())
							.getFormatByFormatId(m_format_id, infraredType);
					if (format != null) {
						c3rvData = format.getC3rv();
						formatStringData = format.getFormat_string();
					}
				}
			}
			// Dial changes are ignored in mode 3. Otherwise the listener stores the value minus 16
			// and sends the new temperature; a dial value of 24 stores 8.
			cpb.setOnValueChangeListener(new CircleProgressBar.OnValueChangeListener() {
				@Override
				public void valueChanged(int value) {
					if (!airSupply) {
						if (isVoice.equals("是")) {
							playKeyVoice();
						}
						// Rereading by address code picks up the latest stored record before the
						// temperature is written into it.
						infraredDevice = new InfraredDeviceDao()
								.getByAddressCode(addresscode);
						if (infraredDevice != null) {
							infraredDevice.setTemperature(value - 16);
							new InfraredDeviceDao()
									.setInfraredDeviceTemperature(
											infraredDevice, value - 16);
							changeTemperature(value - 16);
						}
					}
				}
			});

		}

	}

	/**
	 * Runs the download on a new thread. Its results come back as messages on mHandler, so the UI
	 * work stays on the handler's thread.
	 */
	public void getInfraredCodeUrlTask(int deviceId, String formatName,
			String addressCode, InfraredDevice infraredDevice) {
		GetInfraredCodeUrlBackstageTask2 task = new GetInfraredCodeUrlBackstageTask2(
				getActivity(), deviceId, formatName, addressCode, mHandler);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Reply codes from NetworkService: the timer list is ready, or air conditioner status arrives
	 * with an InfraredDevice in obj.
	 */
	private static final int GET_TIME_SWITCHER = 12291;
	private static final int INFRARED_DEVICE_STATUS = 12304;

	/**
	 * Receives both the download task's results and the NetworkService replies sent through
	 * mMessenger. It is made with the no-argument Handler constructor, so it runs on the thread
	 * that created the fragment.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				// The dialog is closed even when detached, but the toast needs resources, so it is
				// skipped then.
				dismissRefreshDialog();
				if (!attached) {
					break;
				}
				String tip_connect_server_fail = getResources().getString(
						R.string.tip_connect_server_fail);
				Toast.makeText(getActivity(), tip_connect_server_fail,
						Toast.LENGTH_LONG).show();
				break;
			case GET_INFRARED_URL:
				dismissRefreshDialog();
				break;
			case NOT_GET_INFRARED_URL:
				dismissRefreshDialog();
				if (!attached) {
					break;
				}
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.not_get_infrared_code_url),
						Toast.LENGTH_LONG).show();
				break;
			case IS_CLICK_SWITCH1:
				isClickSwitch = true;
				break;
			case IS_CLICK_SWITCH2:
				isClickSwitch = false;
				break;

			// Status from the device, skipped while isClickSwitch is set or when detached. It
			// copies the five state values into the fields, repaints the widgets for on (0) or off
			// (1), then writes the values back to the DAO.
			case INFRARED_DEVICE_STATUS:
				if (!isClickSwitch) {
					if (attached) {
						infraredDevice = (InfraredDevice) msg.obj;
						if (infraredDevice != null) {
							// Computed before cOnoff is overwritten, so a power sound plays only
							// when the reply changes the power state shown. Example: the screen
							// shows off (1) and the reply has switchs 0, so switched is true and
							// the open sound plays.
							boolean switched = cOnoff != infraredDevice.getSwitchs();
							cOnoff = infraredDevice.getSwitchs();
							cMode = infraredDevice.getMode();
							cTemp = infraredDevice.getTemperature();
							cWind = infraredDevice.getWindspeed();
							cWinddir = infraredDevice.getSwing();
							Log.i(TAG, "cOnoff" + cOnoff + "cMode" + cMode
									+ "cTemp" + cTemp + "cWind" + cWind
									+ "cWinddir" + cWinddir);
							// On: the three mode buttons first get their unselected look, then the
							// branch for cMode highlights its own. Modes 2 and 3 change only the
							// icon and the label.
							if (cOnoff == 0) {
								cOnoff = 0;
								if (isVoice.equals("是") && switched) {
									playOpenVoice();
								}
								device_switch_btn
										.setBackgroundResource(R.drawable.kt_control_ico_true);

								refrigeration_btn
										.setBackgroundResource(R.drawable.kt_control_refrigeration_left_false);
								refrigeration_btn.setTextColor(getResources()
										.getColor(R.color.white));

								heating_btn
										.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
								heating_btn.setTextColor(getResources()
										.getColor(R.color.white));

								automatic_window_btn
										.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
								automatic_window_btn.setTextColor(getResources()
										.getColor(R.color.white));

								// Cleared first; only the mode 3 branch below sets it again.
								airSupply = false;
								if (cMode == 1) {
									device_mode_btn_icon
											.setBackgroundResource(R.drawable.kt_control_refrigeration_true);
									refrigeration_btn
											.setBackgroundResource(R.drawable.kt_control_refrigeration_left_true);
									refrigeration_btn.setTextColor(getResources()
											.getColor(R.color.sanxing_tv_color));
									mode_tv.setText("制冷");
								} else if (cMode == 2) {
									device_mode_btn_icon
											.setBackgroundResource(R.drawable.kt_control_dehumidification_true);
									mode_tv.setText("除湿");
								} else if (cMode == 3) {
									// Only mode 3 sets airSupply here; the other modes leave it
									// cleared. The flag decides below whether the dial accepts
									// touches.
									airSupply = true;
									device_mode_btn_icon
											.setBackgroundResource(R.drawable.air_conditioner_sf_true);
									mode_tv.setText("送风");
								} else if (cMode == 4) {
									device_mode_btn_icon
											.setBackgroundResource(R.drawable.kt_control_heating_true);
									heating_btn
											.setBackgroundResource(R.drawable.kt_control_refrigeration_content_true);
									heating_btn.setTextColor(getResources()
											.getColor(R.color.sanxing_tv_color));
									mode_tv.setText("制热");
								}
								device_model_btn.setTextColor(getResources()
										.getColor(R.color.white));
								mode_tv.setTextColor(getResources().getColor(
										R.color.sanxing_tv_color));
								// Picks the wind icon by cWind; a value outside 0 to 3 leaves the
								// previous icon.
								if (cWind == 1) {
									device_wind_speed_icon
											.setBackgroundResource(R.drawable.air_conditioner_f_of1);
								} else if (cWind == 2) {
									device_wind_speed_icon
											.setBackgroundResource(R.drawable.air_conditioner_f_of2);
								} else if (cWind == 0) {
									device_wind_speed_icon
											.setBackgroundResource(R.drawable.air_conditioner_f_of);
								} else if (cWind == 3) {
									device_wind_speed_icon
											.setBackgroundResource(R.drawable.air_conditioner_f_of3);
								}
								// Swing on (1) highlights the swing button; any other value leaves
								// the look set above.
								if (cWinddir == 0) {
									cWinddir = 0;
									automatic_window_btn
											.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
									automatic_window_btn.setTextColor(getResources()
											.getColor(R.color.white));
								} else if (cWinddir == 1) {
									cWinddir = 1;
									automatic_window_btn
											.setBackgroundResource(R.drawable.kt_control_refrigeration_content_true);
									automatic_window_btn.setTextColor(getResources()
											.getColor(R.color.sanxing_tv_color));
								}
								device_wind_speed.setTextColor(getResources()
										.getColor(R.color.sanxing_tv_color));
								timing_btn.setTextColor(getResources().getColor(
										R.color.white));
								device_model_btn.setEnabled(true);
								device_wind_speed.setEnabled(true);

								// The dial is read-only in mode 3; the other modes enable touches
								// and use background 1.
								if (airSupply) {
									cpb.setTouchEnabled(false);
									cpb.setBgBitmap(2);
								} else {
									cpb.setBgBitmap(1);
									cpb.setTouchEnabled(true);
								}
								cpb.setDegree(cTemp + 16);
							} else if (cOnoff == 1) {
								cOnoff = 1;
								if (isVoice.equals("是") && switched) {
									playCloseVoice();
								}
								device_switch_btn
										.setBackgroundResource(R.drawable.kt_control_ico_false);

								refrigeration_btn
										.setBackgroundResource(R.drawable.kt_control_refrigeration_left_false);
								refrigeration_btn.setTextColor(getResources()
										.getColor(R.color.gray));

								heating_btn
										.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
								heating_btn.setTextColor(getResources()
										.getColor(R.color.gray));

								automatic_window_btn
										.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
								automatic_window_btn.setTextColor(getResources()
										.getColor(R.color.white));

								if (cMode == 1) {
									device_mode_btn_icon
											.setBackgroundResource(R.drawable.kt_control_refrigeration_false);
								} else if (cMode == 2) {
									device_mode_btn_icon
											.setBackgroundResource(R.drawable.kt_control_dehumidification_false);
								} else if (cMode == 3) {
									device_mode_btn_icon
											.setBackgroundResource(R.drawable.air_conditioner_sf_false);
								} else if (cMode == 4) {
									device_mode_btn_icon
											.setBackgroundResource(R.drawable.kt_control_heating_false);
								}
								device_model_btn.setTextColor(getResources()
										.getColor(R.color.gray));
								device_wind_speed.setTextColor(getResources()
										.getColor(R.color.gray));
								device_wind_speed_icon
										.setBackgroundResource(R.drawable.air_conditioner_f_of_gray);
								mode_tv.setTextColor(getResources().getColor(
										R.color.gray));
								screen_display_icpn
										.setBackgroundResource(R.drawable.screen_display_icpn_false);
								automatic_window_btn.setTextColor(getResources()
										.getColor(R.color.gray));
								timing_btn.setTextColor(getResources().getColor(
										R.color.gray));
								device_model_btn.setEnabled(false);
								device_wind_speed.setEnabled(false);
								cpb.setBgBitmap(2);
								cpb.setTouchEnabled(false);
								cpb.setDegree(cTemp + 16);
							}
							// Stored so the DAO matches what the screen now shows.
							infraredDevice.setSwitchs(cOnoff);
							infraredDevice.setMode(cMode);
							infraredDevice.setTemperature(cTemp);
							infraredDevice.setWindspeed(cWind);
							infraredDevice.setSwing(cWinddir);
							new InfraredDeviceDao().updateInfraredDevice(
									infraredDevice, false);
						}
					}
				}

				break;
			// Timer reply. It rereads the device from DeviceHolder and highlights the timing
			// button if any entry is valid. The loop stops at the first valid entry, and invalid
			// entries before it set the grey look, which the valid one then replaces; for validity
			// flags 0, 1, 0 the button ends highlighted. With a null or empty list the button
			// keeps its look.
			case GET_TIME_SWITCHER:
				item = DeviceHolder.getInstance().getDevice(parent.getMac());
				timerSwitchList = item.getTimeSwitcherList();
				if (timerSwitchList != null && timerSwitchList.size() > 0) {
					for (int i = 0; i < timerSwitchList.size(); i++) {
						if (timerSwitchList.get(i).getIsValid() == 1) {
							timing_btn
									.setBackgroundResource(R.drawable.kt_control_refrigeration_right_true);
							timing_btn
									.setTextColor(getResources().getColor(
											R.color.sanxing_tv_color));
							break;
						} else {
							timing_btn
									.setBackgroundResource(R.drawable.kt_control_refrigeration_right_btn_false);
							timing_btn.setTextColor(getResources().getColor(
									R.color.gray));
						}
					}
				}
				break;
			case DISMISS_REFRESH_DIALOG:
				dismissRefreshDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Wraps mHandler so NetworkService replies arrive in handleMessage. It is set as replyTo on
	 * the messages sent to the service.
	 */
	private final Messenger mMessenger = new Messenger(mHandler);

	/**
	 * Only RESULT_OK results are handled and passed to super; request code 1 closes the host
	 * activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				getActivity().finish();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A player that is still playing is stopped, released and made again before it is replayed.
	 * Exceptions from these steps are printed, and start() is called regardless.
	 */
	private void playKeyVoice() {
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = MediaPlayer.create(getActivity(), R.raw.air_opt);
			}
			mp.prepareAsync();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mp.start();
	}

	/**
	 * Same steps as playKeyVoice, using the power-on sound.
	 */
	private void playOpenVoice() {
		try {
			if (mpOpen.isPlaying()) {
				mpOpen.stop();

				mpOpen.release();
				mpOpen = MediaPlayer
						.create(getActivity(), R.raw.air_power_on);
			}
			mpOpen.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mpOpen.start();
	}

	/**
	 * Same steps as playKeyVoice, using the power-off sound.
	 */
	private void playCloseVoice() {
		try {
			if (mpClose.isPlaying()) {
				mpClose.stop();

				mpClose.release();
				mpClose = MediaPlayer.create(getActivity(),
						R.raw.air_power_off);
			}
			mpClose.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mpClose.start();
	}

	/**
	 * Handles every button. Apart from the power, energy and timing buttons, each acts only while
	 * the unit is on (cOnoff != 1). A state change updates the fields and widgets first, then
	 * calls changeAirConditionerData, which reads those fields, and infraredDeviceStatusChange.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_switch_btn:
			if (status.equals("是")) {
				vibrator.vibrate(pattern, -1);
			}
			// cKey 0 marks a power key for the code index.
			cKey = 0;
			// Toggles power. 0 (on) becomes 1 (off) and the screen goes grey; 1 becomes 0 and the
			// screen is repainted for the current mode, wind and dial state.
			if (cOnoff == 0) {
				cOnoff = 1;
				if (isVoice.equals("是")) {
					playCloseVoice();
				}
				device_switch_btn.setBackgroundResource(R.drawable.kt_control_ico_false);

				refrigeration_btn
						.setBackgroundResource(R.drawable.kt_control_refrigeration_left_false);
				refrigeration_btn
						.setTextColor(getResources().getColor(R.color.gray));

				heating_btn
						.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
				heating_btn
						.setTextColor(getResources().getColor(R.color.gray));

				automatic_window_btn
						.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
				automatic_window_btn.setTextColor(getResources().getColor(
						R.color.white));

				if (cMode == 1) {
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.kt_control_refrigeration_false);
				} else if (cMode == 2) {
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.kt_control_dehumidification_false);
				} else if (cMode == 3) {
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.air_conditioner_sf_false);
				} else if (cMode == 4) {
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.kt_control_heating_false);
				}
				device_model_btn.setTextColor(getResources().getColor(
						R.color.gray));
				device_wind_speed
						.setTextColor(getResources().getColor(R.color.gray));
				device_wind_speed_icon
						.setBackgroundResource(R.drawable.air_conditioner_f_of_gray);
				mode_tv.setTextColor(getResources().getColor(R.color.gray));
				screen_display_icpn
						.setBackgroundResource(R.drawable.screen_display_icpn_false);
				automatic_window_btn.setTextColor(getResources().getColor(
						R.color.gray));
				timing_btn.setTextColor(getResources().getColor(R.color.gray));
				device_model_btn.setEnabled(false);
				device_wind_speed.setEnabled(false);
				cpb.setBgBitmap(2);
				cpb.setTouchEnabled(false);

			} else if (cOnoff == 1) {
				cOnoff = 0;
				if (isVoice.equals("是")) {
					playOpenVoice();
				}
				device_switch_btn.setBackgroundResource(R.drawable.kt_control_ico_true);

				refrigeration_btn
						.setBackgroundResource(R.drawable.kt_control_refrigeration_left_false);
				refrigeration_btn
						.setTextColor(getResources().getColor(R.color.white));

				heating_btn
						.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
				heating_btn
						.setTextColor(getResources().getColor(R.color.white));

				automatic_window_btn
						.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
				automatic_window_btn.setTextColor(getResources().getColor(
						R.color.white));

				if (cMode == 1) {
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.kt_control_refrigeration_true);
					refrigeration_btn
							.setBackgroundResource(R.drawable.kt_control_refrigeration_left_true);
					refrigeration_btn.setTextColor(getResources().getColor(
							R.color.sanxing_tv_color));
					mode_tv.setText("制冷");
				} else if (cMode == 2) {
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.kt_control_dehumidification_true);
					mode_tv.setText("除湿");
				} else if (cMode == 3) {
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.air_conditioner_sf_true);
					mode_tv.setText("送风");
				} else if (cMode == 4) {
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.kt_control_heating_true);
					heating_btn
							.setBackgroundResource(R.drawable.kt_control_refrigeration_content_true);
					heating_btn.setTextColor(getResources().getColor(
							R.color.sanxing_tv_color));
					mode_tv.setText("制热");
				}
				device_model_btn.setTextColor(getResources().getColor(
						R.color.white));
				mode_tv.setTextColor(getResources().getColor(
						R.color.sanxing_tv_color));
				if (cWind == 1) {
					device_wind_speed_icon
							.setBackgroundResource(R.drawable.air_conditioner_f_of1);
				} else if (cWind == 2) {
					device_wind_speed_icon
							.setBackgroundResource(R.drawable.air_conditioner_f_of2);
				} else if (cWind == 0) {
					device_wind_speed_icon
							.setBackgroundResource(R.drawable.air_conditioner_f_of3);
				} else if (cWind == 3) {
					device_wind_speed_icon
							.setBackgroundResource(R.drawable.air_conditioner_f_of);
				}

				device_wind_speed.setTextColor(getResources().getColor(
						R.color.sanxing_tv_color));
				timing_btn.setTextColor(getResources().getColor(R.color.white));
				device_model_btn.setEnabled(true);
				device_wind_speed.setEnabled(true);

				if (airSupply) {
					cpb.setTouchEnabled(false);
					cpb.setBgBitmap(2);
				} else {
					cpb.setBgBitmap(1);
					cpb.setTouchEnabled(true);
				}
			}
			// ignore status updates for a short while after the switch was pressed
			mHandler.sendEmptyMessage(IS_CLICK_SWITCH1);
			// The flag stays set for 3000 ms, which equals one poll period (UPDATE_PERIOD).
			mHandler.sendEmptyMessageDelayed(IS_CLICK_SWITCH2, 3000);
			// The code is built from cOnoff as already toggled above.
			changeAirConditionerData("device_switch_btn");
			infraredDeviceStatusChange(addresscode, cMode, cTemp, cWind,
					cWinddir, cOnoff);
			break;
		case R.id.energy_consumption_btn:
			if (status.equals("是")) {
				vibrator.vibrate(pattern, -1);
			}
			if (isVoice.equals("是")) {
				playKeyVoice();
			}
			// Opens EnergyMenuActivity for the host's MAC.
			Intent intent  = new Intent(getActivity(), EnergyMenuActivity.class);
			intent.putExtra("mac", parent.getMac());
			startActivity(intent);
			break;
		// Sets mode 1 whatever the current mode is, saves it to the DAO and sends it. The dial is
		// unlocked because mode 1 is not mode 3.
		case R.id.refrigeration_btn: // 制冷
			if (cOnoff != 1) {
				if (status.equals("是")) {
					vibrator.vibrate(pattern, -1);
				}
				if (isVoice.equals("是")) {
					playKeyVoice();
				}
				if (cOnoff == 1) {
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.kt_control_refrigeration_false);
					device_model_btn.setTextColor(getResources().getColor(
							R.color.white));
					mode_tv.setText("制冷");
					cMode = 4;
					return;
				}
				// cKey 1 marks a mode key.
				cKey = 1;
				cMode = 1;
				infraredDevice.setMode(cMode);
				new InfraredDeviceDao().setInfraredDeviceMode(infraredDevice,
						cMode);
				refrigeration_btn.setTextColor(getResources().getColor(
						R.color.sanxing_tv_color));
				refrigeration_btn
						.setBackgroundResource(R.drawable.kt_control_refrigeration_left_true);
				heating_btn.setTextColor(getResources().getColor(R.color.white));
				heating_btn
						.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
				device_mode_btn_icon
						.setBackgroundResource(R.drawable.kt_control_refrigeration_true);
				mode_tv.setText("制冷");
				changeAirConditionerData("device_model_btn");
				airSupply = false;
				isDehumidification = false;

				cpb.setTouchEnabled(true);
				cpb.setBgBitmap(1);
				infraredDeviceStatusChange(addresscode, cMode, cTemp, cWind,
						cWinddir, cOnoff);
			}
			break;

		// Sets mode 4, saves it to the DAO, sends it and unlocks the dial.
		case R.id.heating_btn: // 制热
			if (cOnoff != 1) {
				if (status.equals("是")) {
					vibrator.vibrate(pattern, -1);
				}
				if (isVoice.equals("是")) {
					playKeyVoice();
				}
				if (cOnoff == 1) {
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.kt_control_heating_false);
					device_model_btn.setTextColor(getResources().getColor(
							R.color.white));
					mode_tv.setText("制热");
					cMode = 3;
					return;
				}
				cKey = 1;
				cMode = 4;
				infraredDevice.setMode(cMode);
				new InfraredDeviceDao().setInfraredDeviceMode(infraredDevice,
						cMode);
				Log.e(TAG, "mode2" + infraredDevice.getMode());
				refrigeration_btn
						.setTextColor(getResources().getColor(R.color.white));
				refrigeration_btn
						.setBackgroundResource(R.drawable.kt_control_refrigeration_left_false);
				heating_btn.setTextColor(getResources().getColor(
						R.color.sanxing_tv_color));
				heating_btn
						.setBackgroundResource(R.drawable.kt_control_refrigeration_content_true);
				device_mode_btn_icon
						.setBackgroundResource(R.drawable.kt_control_heating_true);
				mode_tv.setText("制热");
				changeAirConditionerData("device_model_btn");

				infraredDeviceStatusChange(addresscode, cMode, cTemp, cWind,
						cWinddir, cOnoff);
				airSupply = false;
				cpb.setTouchEnabled(true);
				cpb.setBgBitmap(1);

			}
			break;
		// Steps the mode from 1 to 4 to 3 to 2 and back to 1; any other value is kept. Only mode 3
		// locks the dial. The new mode is saved to the DAO before the code is built and sent.
		case R.id.device_model_btn: // 模式
			if (cOnoff != 1) {
				if (status.equals("是")) {
					vibrator.vibrate(pattern, -1);
				}
				cKey = 1;
				cOnoff = 0;
				if (cMode == 1) {// 制热
					cMode = 4;
					refrigeration_btn.setTextColor(getResources().getColor(
							R.color.white));
					refrigeration_btn
							.setBackgroundResource(R.drawable.kt_control_refrigeration_left_false);
					heating_btn.setTextColor(getResources().getColor(
							R.color.sanxing_tv_color));
					heating_btn
							.setBackgroundResource(R.drawable.kt_control_refrigeration_content_true);
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.kt_control_heating_true);
					device_model_btn.setTextColor(getResources().getColor(
							R.color.sanxing_tv_color));
					mode_tv.setText("制热");
					airSupply = false;
					cpb.setTouchEnabled(true);
					cpb.setBgBitmap(1);
				} else if (cMode == 4) {// 送风
					cMode = 3;
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.air_conditioner_sf_true);
					refrigeration_btn.setTextColor(getResources().getColor(
							R.color.white));
					refrigeration_btn
							.setBackgroundResource(R.drawable.kt_control_refrigeration_left_false);
					heating_btn.setTextColor(getResources().getColor(
							R.color.white));
					heating_btn
							.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
					device_model_btn.setTextColor(getResources().getColor(
							R.color.sanxing_tv_color));
					mode_tv.setText("送风");
					airSupply = true;
					cpb.setTouchEnabled(false);
					cpb.setBgBitmap(2);

				} else if (cMode == 3) {// 除湿
					cMode = 2;
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.kt_control_dehumidification_true);
					refrigeration_btn.setTextColor(getResources().getColor(
							R.color.white));
					refrigeration_btn
							.setBackgroundResource(R.drawable.kt_control_refrigeration_left_false);
					heating_btn.setTextColor(getResources().getColor(
							R.color.white));
					heating_btn
							.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
					device_model_btn.setTextColor(getResources().getColor(
							R.color.sanxing_tv_color));
					mode_tv.setText("除湿");
					airSupply = false;
					cpb.setTouchEnabled(true);
					cpb.setBgBitmap(1);
				} else if (cMode == 2) {// 制冷
					cMode = 1;
					refrigeration_btn.setTextColor(getResources().getColor(
							R.color.sanxing_tv_color));
					refrigeration_btn
							.setBackgroundResource(R.drawable.kt_control_refrigeration_left_true);
					heating_btn.setTextColor(getResources().getColor(
							R.color.white));
					heating_btn
							.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
					device_mode_btn_icon
							.setBackgroundResource(R.drawable.kt_control_refrigeration_true);
					device_model_btn.setTextColor(getResources().getColor(
							R.color.sanxing_tv_color));
					mode_tv.setText("制冷");
					airSupply = false;
					cpb.setTouchEnabled(true);
					cpb.setBgBitmap(1);
				}
				infraredDevice.setMode(cMode);
				new InfraredDeviceDao().setInfraredDeviceMode(infraredDevice,
						cMode);
				changeAirConditionerData("device_model_btn");
				infraredDeviceStatusChange(addresscode, cMode, cTemp, cWind,
						cWinddir, cOnoff);
			}
			break;
		// Steps the wind from 1 to 2 to 3 to 0 and back to 1, saves it and sends it with cKey 3.
		// The wind icon is repainted by the next status reply.
		case R.id.device_wind_speed: // 风速
			if (cOnoff != 1) {
				if (status.equals("是")) {
					vibrator.vibrate(pattern, -1);
				}
				if (isVoice.equals("是")) {
					playKeyVoice();
				}
				cKey = 3;
				if (cWind == 1) {
					cWind = 2;
				} else if (cWind == 2) {
					cWind = 3;
				} else if (cWind == 3) {
					cWind = 0;
				} else if (cWind == 0) {
					cWind = 1;
				}
				device_wind_speed.setTextColor(getResources().getColor(
						R.color.sanxing_tv_color));
				infraredDevice.setWindspeed(cWind);
				new InfraredDeviceDao().setInfraredDeviceWindspeed(
						infraredDevice, cWind);
				changeAirConditionerData("device_wind_speed");
				infraredDeviceStatusChange(addresscode, cMode, cTemp, cWind,
						cWinddir, cOnoff);
			}
			break;
		// Toggles cWinddir between 0 and 1 and repaints the swing button. The code is built with
		// the same key type string as wind speed.
		case R.id.automatic_window_btn: // 自动扫风
			if (cOnoff != 1) {
				if (status.equals("是")) {
					vibrator.vibrate(pattern, -1);
				}
				if (isVoice.equals("是")) {
					playKeyVoice();
				}
				cKey = 3;
				if (cWinddir == 0) {
					cWinddir = 1;
					automatic_window_btn
							.setBackgroundResource(R.drawable.kt_control_refrigeration_content_true);
					automatic_window_btn.setTextColor(getResources().getColor(
							R.color.sanxing_tv_color));
				} else if (cWinddir == 1) {
					cWinddir = 0;
					automatic_window_btn
							.setBackgroundResource(R.drawable.kt_control_refrigeration_content_btn_false);
					automatic_window_btn.setTextColor(getResources().getColor(
							R.color.white));
				}
				changeAirConditionerData("device_wind_speed");
				infraredDeviceStatusChange(addresscode, cMode, cTemp, cWind,
						cWinddir, cOnoff);
			}
			break;
		// Opens TimingMainActivity with the MAC and the address code.
		case R.id.timing_btn:// 定时

			Intent myintent1 = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("mac", parent.getMac());
			bundle.putString("addressCode", addresscode);
			myintent1.putExtras(bundle);
			myintent1.setClass(getActivity(), TimingMainActivity.class);
			startActivity(myintent1);
			break;

		default:
			break;
		}

	}

	/**
	 * 更改温度
	 * 
	 * @param value
	 */
	public void changeTemperature(int value) {
		// cKey 2 marks a temperature key. The status message is sent before the infrared code.
		cKey = 2;
		cTemp = value;
		infraredDeviceStatusChange(addresscode, cMode, cTemp, cWind, cWinddir,
				cOnoff);
		changeAirConditionerData("add_air_volume");
	}

	/**
	 * Builds the infrared code for the current state and the given key type
	 * and sends it to the device.
	 * 
	 * @param type
	 *            the pressed key
	 */
	private void changeAirConditionerData(String type) {
		// Reloads the code file path when it is not yet known; this needs a stored device for
		// addresscode.
		if (infraredLocation == null || "".equals(infraredLocation)) {
			infraredDevice = new InfraredDeviceDao()
					.getByAddressCode(addresscode);
			infraredLocation = infraredDevice.getInfraredLocation();
		}

		// index is recomputed only when a key sequence is known. Otherwise the last value stays,
		// and -1 stops the send below.
		if (key_squency != -1) {
			index = InfraredFormatsUtil.getIndexData(type, key_squency, cOnoff,
					cMode, cTemp, cWind, cWinddir, cKey);
			Log.d(TAG, "parent.cMode" + cMode + "parent.cTemp" + cTemp
					+ "parent.cWind" + cWind + "parent.cWinddir" + cWinddir
					+ "parent.cKey" + cKey);
		}

		// Reads the code entry at index from the file, combines it with c3rv and the format string
		// into text parts, decodes those to ints and sends them. If any piece is empty, nothing is
		// sent.
		if (!StringUtil.isEmpty(infraredLocation) && index != -1) {
			indexData = InfraredFormatsUtil.getIndexData(infraredLocation,
					index);

			if (!StringUtil.isEmpty(c3rvData)
					&& !StringUtil.isEmpty(formatStringData)
					&& !StringUtil.isEmpty(indexData)) {
				String[] tcpUdpSentDataArray = InfraredFormatsUtil.transform(
						c3rvData, formatStringData, indexData);
				int[] tcpUdpSentData = DataBeforeSentDecodeUtil
						.getAfterDecodeData(tcpUdpSentDataArray);
				tcpUdpSentDataList.clear();
				// Iterates over the string array's length, so the decoded array must have at least
				// that many entries.
				for (int i = 0; i < tcpUdpSentDataArray.length; i++) {
					tcpUdpSentDataList.add(tcpUdpSentData[i]);
				}
				// addresscode goes to the service as the tag.
				switchInfraredControl(tcpUdpSentDataList, addresscode, cMode,
						cTemp, cWind);
			}
		}
	}

	/** 向后台发送，按开关键或者改变空调的属性 */
	private static final int CONTROL_INFRARED_DEVICE = 4134;

	/**
	 * Packs the MAC, tag, mode, temperature, wind and code list into a Bundle in obj of a
	 * CONTROL_INFRARED_DEVICE message, with mMessenger as replyTo. Because of the cast, the list
	 * must be an ArrayList.
	 */
	public void switchInfraredControl(List<Integer> tcpUdpSentDataList,
			String tag, int mode, int temperature, int speed) {
		Bundle bundle = new Bundle();
		bundle.putString("mac", parent.getMac());
		bundle.putString("tag", tag);
		bundle.putInt("mode", mode);
		bundle.putInt("temperature", temperature);
		bundle.putInt("speed", speed);
		bundle.putIntegerArrayList("tcpUdpSentDataList",
				(ArrayList<Integer>) tcpUdpSentDataList);
		Message msg = Message.obtain(null, CONTROL_INFRARED_DEVICE, bundle);
		msg.replyTo = mMessenger;
		try {
			// A RemoteException is swallowed, so a command to a dead service is dropped without
			// notice, as is one made before the service is connected.
			if (mService != null) {
				mService.send(msg);
			}
		} catch (RemoteException e) {

		}
	}

	private static final int REGISTER_CLIENT = 1;
	private static final int QUERY_TIMESWITCHER = 4115;
	private static final int QUERYAIRCONDITIONSTATUS = 4117;

	/**
	 * On connect it registers mMessenger with REGISTER_CLIENT, then asks for electric parameters
	 * and status at once instead of waiting for the next timer tick.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try {

				Message msg = Message.obtain(null, REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {

			}
			queryElectricParameters();
			queryAirconditionStatus();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// With the Messenger dropped, every send method does nothing until the next connect.
			mService = null;

		}
	};

	/**
	 * Binds through the host activity. BIND_AUTO_CREATE creates the service if it is not running.
	 */
	private void doBindService() {
		// 绑定NetworkService.
		parent.bindService(new Intent(getActivity(), NetworkService.class),
				mConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * While a Messenger is held, it sends message code 2 with mMessenger before unbinding;
	 * unbindService runs in every case.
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

		parent.unbindService(mConnection);

	}

	private static final int INFRARED_DEVICE_STATUS_CHANGE = 4135;

	/**
	 * Reports the new state. swing becomes true for 1 and switch becomes true for 0 (on), so
	 * cOnoff 0 with cWinddir 1 sends switch=true and swing=true. tag carries the address code.
	 */
	public void infraredDeviceStatusChange(String tag, int mode,
			int temperature, int speed, int swing, int Onoff) {

		Bundle bundle = new Bundle();
		bundle.putString("mac", parent.getMac());
		bundle.putString("tag", tag);
		bundle.putInt("mode", mode);
		bundle.putInt("temperature", temperature);
		bundle.putInt("speed", speed);
		bundle.putBoolean("swing", swing == 1 ? true : false);
		bundle.putBoolean("switch", Onoff == 0 ? true : false);
		Message msg = Message.obtain(null, INFRARED_DEVICE_STATUS_CHANGE,
				bundle);
		msg.replyTo = mMessenger;
		try {
			if (mService != null) {
				mService.send(msg);
			}
		} catch (RemoteException e) {

		}
	}

	private static final int QUERY_ELECTRICPARAMETERS = 4137;

	/**
	 * Sends the item's MAC in obj; it is skipped when unbound or detached.
	 */
	private void queryElectricParameters() {
		if ((mService != null) && attached) {
			try {

				mService.send(Message.obtain(null,
						QUERY_ELECTRICPARAMETERS, item.getMac()));
			} catch (RemoteException e) {

			}

		}

	}

	/**
	 * 查询定时狀態
	 */
	public void queryTimeSwitcher() {
		// 查询设备的定时信息
		if ((mService != null) && attached) {
			// Sends the MAC and the address code in a Bundle; nothing is sent when unbound or
			// detached.
			try {
				Bundle bundle = new Bundle();
				bundle.putString("mac", item.getMac());
				bundle.putString("addresscode", addresscode);
				mService.send(Message
						.obtain(null, QUERY_TIMESWITCHER, bundle));
			} catch (RemoteException e) {
			}
		}

	}

	/**
	 * Cancels the poll timer and clears isUpdateTimer, so a new view starts a new timer.
	 */
	@Override
	public void onDestroy() {
		if (updateTimer != null) {
			updateTimer.cancel();
			isUpdateTimer = false;
		}
		if (mp != null) {
			// Each view makes its sound players; the last view's are released with the fragment.
			mp.release();
			mpOpen.release();
			mpClose.release();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the Timer's own thread, not the main thread. Each query checks mService and attached
	 * itself, so ticks while unbound send nothing.
	 */
	private class UpdateRealTimerTask extends TimerTask {

		@Override
		public void run() {
			queryElectricParameters();
			queryAirconditionStatus();
			queryTimeSwitcher();
		}

	}

	/**
	 * 获取实时状态信息
	 */
	public void queryAirconditionStatus() {
		// Sends the MAC and the address code in a Bundle; the answer arrives as
		// INFRARED_DEVICE_STATUS in mHandler.
		if ((mService != null) && attached) {
			try {

				Bundle bundle = new Bundle();
				bundle.putString("mac", item.getMac());
				bundle.putString("addresscode", addresscode);
				mService.send(Message.obtain(null, QUERYAIRCONDITIONSTATUS,
						bundle));
			} catch (RemoteException e) {

			}
		}

	}

	/**
	 * Shows a confirmation dialog when a preference flag is set. Pressing the confirmation clears
	 * the flag, so later resumes skip the dialog, and touches outside do not dismiss it.
	 */
	private void showIntelligentMatchingSuccess() {
		isIntelligentMatchingSuccess = ps.getIntelligentMatchingSuccess();
		if (isIntelligentMatchingSuccess) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.inteligent_matching_success, null);
			builder.setView(view);
			final Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);

			TextView confirmation = (TextView) view
					.findViewById(R.id.confirmation);
			confirmation.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ps.setIntelligentMatchingSuccess(false);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Binds the service and asks for electric parameters. The query goes out only if a Messenger
	 * is already held; otherwise onServiceConnected asks.
	 */
	@Override
	public void onResume() {
		super.onResume();
		doBindService();
		queryElectricParameters();
		showIntelligentMatchingSuccess();
	}

	@Override
	public void onStop() {
		// Unbinding here pairs with the bind in onResume.
		doUnbindService();
		super.onStop();
	}

	/**
	 * 展示转圈圈提示框
	 */
	public void showRefreshDialog() {
		// Closes any dialog already showing first, so at most one is visible.
		dismissRefreshDialog();
		mRefreshDialog = new ProgressDialog(getActivity());
		mRefreshDialog.setMessage(getResources().getString(
				R.string.refresh_tip));
		mRefreshDialog.setCanceledOnTouchOutside(false);
		mRefreshDialog.show();
	}

	/**
	 * 关闭转圈圈提示框
	 */
	public void dismissRefreshDialog() {
		// Does nothing when no dialog was made or it is already hidden.
		if (mRefreshDialog != null && mRefreshDialog.isShowing()) {
			mRefreshDialog.dismiss();
		}
	}
}
