/*
 * Shows a device's live electrical readings, its energy use since the last clear, and monthly and
 * yearly energy charts in two swipeable pages. The MAC from the launching intent selects the
 * device in DeviceHolder. A bound NetworkService, polled every few seconds, supplies live
 * readings. Background tasks fetch the month data and the clear baseline, and post their results
 * to mHandler, which updates the views on the UI thread. The binding follows onResume and onStop.
 * The month that the popup menu picks drives both the month query and the month fragment.
 */
package com.pelralia.sanxing.activity;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.sanxing.R;
import com.pelralia.sanxing.adapter.EnergyMenuAdapter;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.EnergyParameter;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.EnergyClearTask;
import com.pelralia.sanxing.engine.QueryCumulativeEnergyTask;
import com.pelralia.sanxing.engine.QueryMonthEnergyPowerTask;
import com.pelralia.sanxing.fragment.EnergyMonthFragment;
import com.pelralia.sanxing.fragment.EnergyYearNewFragment;
import com.pelralia.sanxing.service.NetworkService;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.pelralia.sanxing.view.PopMenu;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnergyMenuActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "EnergyMenuActivity";
	/**
	 * Set in onResume to the current year; picking a month in the popup never changes it.
	 */
	private int year;// 当前年
	private int month;// 当前月
	/**
	 * Days in the selected month, taken from the Calendar. For example, 30 for April and 29 for
	 * February 2024.
	 */
	private int sumDay;// 月总天数

	private Calendar now;

	private TextView real_time_power, voltage, electric_current,
			month_num_energy, electric_charge, now_date,
			electricity_consumption, month_tv, year_tv;

	private RelativeLayout check_month_rl, check_year_rl;
	private Button main_right_menu, reset, check_month_btn;// 菜单按钮,电量清空按钮
	/**
	 * Created in onCreate and cancelled in onDestroy. Its task only sends a request when the
	 * service is bound.
	 */
	private Timer updateTimer;// 定时更新实时数据
	private ViewPager vp_display2;
	private ArrayList<Fragment> fragmentList;
	private EnergyMonthFragment fragment;
	private PreferenceStorage mSettingUnit;
	private PopMenu popMenu;
	/**
	 * Cumulative reading at the last clear, from the server. It is 0 until the first reply, so
	 * until then the consumption shown equals the raw meter value.
	 */
	private double totalEnergy;

	public Device item;
	/**
	 * Last energy parameters read from the device. energyClear sends them as the value to clear
	 * from.
	 */
	private EnergyParameter ep;

	/**
	 * Message codes for mHandler. Each value differs from QUERY_LATER (4096) and from the
	 * service's 12295, so the single switch in IncomingHandler can tell all replies apart.
	 */
	public static final int SHOW_ENERGY = 1;
	public static final int NET_ERROR = 0;
	public static final int CUMULATIVEENERGY_SHOW_ENERGY = 3;
	public static final int CUMULATIVEENERGY_NET_ERROR = 2;
	public static final int ENERGYCLEAR_NET_ERROR = 4;
	public static final int ENERGYCLEAR_SHOW_ENERGY = 5;
	public static final int CUMULATIVEENERGY_NULL_ENERGY = 6;
	private static final int QUERY_LATER = 1024 * 4;
	private String mac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.energy_menu_layout);
		findView();
	}

	/**
	 * 按钮的监听事件实现
	 */
	private void findView() {
		popMenu = new PopMenu(this);
		popMenu.addItems(new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月",
				"8月", "9月", "10月", "11月", "12月" });
		popMenu.setOnItemClickListener(popmenuItemClickListener);

		updateTimer = new Timer();
		// UPDATE_PERIOD is 1000 * 5 = 5000 ms, so the task runs every 5 seconds. It runs on the Timer
		// thread and only sends a request; the reply is shown later by mHandler.
		updateTimer.scheduleAtFixedRate(new UpdateRealTimerTask(), UPDATE_PERIOD,
				UPDATE_PERIOD);

		main_right_menu = (Button) findViewById(R.id.main_right_menu);
		main_right_menu.setOnClickListener(this);
		vp_display2 = (ViewPager) findViewById(R.id.vp_display2);
		// With only two pages, a limit of 1 keeps both the month and year fragments alive while
		// the user swipes.
		vp_display2.setOffscreenPageLimit(1);

		Intent i = getIntent();
		// item may still be null here; every display path looks the device up again by mac before
		// use.
		if (i != null) {
			this.mac = i.getStringExtra("mac");
			this.item = DeviceHolder.getInstance().getDevice(mac);
		}

		real_time_power = (TextView) findViewById(R.id.real_time_power);
		voltage = (TextView) findViewById(R.id.voltage);
		electric_current = (TextView) findViewById(R.id.electric_current);
		month_num_energy = (TextView) findViewById(R.id.month_num_energy);
		electric_charge = (TextView) findViewById(R.id.electric_charge);
		now_date = (TextView) findViewById(R.id.now_date);
		electricity_consumption = (TextView) findViewById(R.id.electricity_consumption);
		reset = (Button) findViewById(R.id.reset);
		reset.setOnClickListener(this);

		month_tv = (TextView) findViewById(R.id.month_tv);
		check_month_btn = (Button) findViewById(R.id.check_month_btn);
		check_month_btn.setOnClickListener(this);
		year_tv = (TextView) findViewById(R.id.year_tv);

		check_month_rl = (RelativeLayout) findViewById(R.id.check_month_rl);
		check_month_rl.setOnClickListener(this);
		check_year_rl = (RelativeLayout) findViewById(R.id.check_year_rl);
		check_year_rl.setOnClickListener(this);
		fragmentList = new ArrayList<Fragment>();

		fragmentList.add(new EnergyMonthFragment());
		fragmentList.add(new EnergyYearNewFragment());
		vp_display2.setAdapter(new EnergyMenuAdapter(getSupportFragmentManager(),
				fragmentList));
		vp_display2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swiping keeps the tab highlight in step with the page, matching what the tab
				// clicks in onClick do.
				switch (position) {
				case 0:
					check_month_rl.setBackgroundResource(R.drawable.check_bg1);
					check_year_rl.setBackground(null);
					break;

				case 1:
					check_month_rl.setBackground(null);
					check_year_rl
							.setBackgroundResource(R.drawable.check_bg1);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 设置电价
		case R.id.main_right_menu:
			Intent intent = new Intent();
			intent.setClass(this, SetElectricityRateActivity.class);
			startActivity(intent);
			break;
		// 电量清空
		case R.id.reset:
			resetEnergy();
			break;
		case R.id.check_month_btn:
		case R.id.check_month_rl:
			// The month tab has two roles. On the month page it opens the month picker; on the
			// year page it only switches back to the month page.
			if (vp_display2.getCurrentItem() == 0) {
				popMenu.showAsDropDown(v);
			} else if (vp_display2.getCurrentItem() == 1) {
				check_month_rl.setBackgroundResource(R.drawable.check_bg1);
				check_year_rl.setBackground(null);
				vp_display2.setCurrentItem(0);
			}

			break;
		case R.id.check_year_rl:
			check_month_rl.setBackground(null);
			check_year_rl.setBackgroundResource(R.drawable.check_bg1);
			vp_display2.setCurrentItem(1);

		default:
			break;
		}
	}

	private void resetEnergy() {
		Resources res = getResources();
		String strConfirm = res.getString(R.string.confirm);
		String strCancel = res.getString(R.string.cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(res.getString(R.string.tip_reset));
		builder.setPositiveButton(strConfirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						energyClear();
					}
				});
		builder.setNegativeButton(strCancel, null);
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Parses a reply of the form {"data":[{"<day>":"<kWh>"},...]}, where each entry's first key is
	 * read as the day number. Each value is rounded half up to 2 decimals. The values are summed
	 * into monthTotal, shown to 1 decimal, and multiplied by the stored price for the charge. For
	 * example, 1.2 and 2.3 give "3.5", and at a price of 0.6 a charge of "2.1".
	 */
	private void initView(String json) {
		ArrayList<Float> mTodayDataListValue = new ArrayList<Float>();
		ArrayList<Integer> mTodayDataListKey = new ArrayList<Integer>();
		Map<Integer, Float> mTodayDataMap = new HashMap<Integer, Float>();
		try {
			JSONObject dataJson = new JSONObject(json);
			JSONArray data = dataJson.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject info = data.getJSONObject(i);
				JSONArray names = info.names();
				String time = names.get(0).toString();
				String energyvalue = info.getString(time);
				float mTodayDataListValueFloat = Float.parseFloat(energyvalue);
				BigDecimal b = new BigDecimal(mTodayDataListValueFloat);
				float mTodayDataListValueFloat1 = b.setScale(2,
						BigDecimal.ROUND_HALF_UP).floatValue();
				mTodayDataListValue.add(mTodayDataListValueFloat1);
				mTodayDataListKey.add(Integer.parseInt(time));
				mTodayDataMap.put(Integer.parseInt(time),
						mTodayDataListValueFloat1);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		if (!mTodayDataMap.isEmpty()) {
			monthTotal = 0;
			for (int i = 0; i < mTodayDataListValue.size(); i++) {
				monthTotal = monthTotal + mTodayDataListValue.get(i);
			}
			month_num_energy.setText(String.format("%.1f", monthTotal));
			float price = monthTotal * mSettingUnit.getPrice();
			electric_charge.setText(String.format("%.1f", price));
		} else {
			month_num_energy.setText("0");
			electric_charge.setText("0");
		}
	}

	// 显示电参数信息
	private void showElectricParameters() {
		// The device is looked up again on each update, so the newest EnergyParameter stored in
		// DeviceHolder is shown.
		item = DeviceHolder.getInstance().getDevice(mac);
		if (item != null) {
			ep = item.getEnergyParameter();
			if (ep != null) {
				float pfloatreturn = ep.getP();
				// P is multiplied by 1000 and shown with no decimals. For example, 0.0453 shows as
				// "45".
				real_time_power.setText(String.format("%.0f",
						pfloatreturn * 1000));

				float ifloatreturn = ep.getI();
				BigDecimal ib = new BigDecimal(ifloatreturn);
				// Current is first rounded half up to 2 decimals and then formatted to 1 decimal.
				float ifloatreturn2 = ib.setScale(2, BigDecimal.ROUND_HALF_UP)
						.floatValue();
				voltage.setText(String.format("%.0f", ep.getV()) + "V");
				electric_current
						.setText(String.format("%.1f", ifloatreturn2) + "A");
				// Consumption since the last clear is the meter value minus the baseline. For
				// example, U of 120.5 and a baseline of 100.2 give "20.3". A negative difference
				// shows "0".
				double nowTotalEnergy = ep.getU() - totalEnergy;
				if (nowTotalEnergy < 0) {
					electricity_consumption.setText("0");
				} else {
					electricity_consumption.setText(String
							.format("%.1f", nowTotalEnergy));
				}

			}

		}
	}

	/***************************************************************************************************
	 * service
	 ***************************************************************************************************/

	private final long UPDATE_PERIOD = 1000 * 5;
	/**
	 * Null until the service connects and after it disconnects; queryElectricParameters does
	 * nothing while it is null.
	 */
	private Messenger mService;
	/**
	 * Only the first connection queries at once. Each rebind after onStop and onResume defers the
	 * query by 1500 ms through QUERY_LATER.
	 */
	private boolean firstBind = true;

	private void doBindService() {
		bindService(new Intent(this, NetworkService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void doUnbindService() {
		// Unregistering and unbinding happen only when a connection exists, so an onStop before
		// the first connection skips both.
		if (mService != null) {
			try {
				// unregister this client
				Message msg = Message.obtain(null, 2);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				// There is nothing special we need to do if the service has
				// crashed.
			}
			// Detach our existing connection.
			unbindService(mConnection);
		}
	}

	/**
	 * Called from the Timer thread, the handler and the connection callback. It only sends a
	 * message; the reading arrives later as message 12295.
	 */
	private void queryElectricParameters() {
		if (mService != null) {
			try {
				// ask the service for the device's energy parameters
				mService.send(Message.obtain(null, 4137, item.getMac()));
			} catch (RemoteException e) {
				// There is nothing special we need to do if the service has
				// crashed.
			}
		}
	}

	/**
	 * Each call starts a new thread. The result or error comes back to mHandler as SHOW_ENERGY or
	 * NET_ERROR.
	 */
	private void queryMonthEnergy(int year, int month) {
		QueryMonthEnergyPowerTask task = new QueryMonthEnergyPowerTask(this, mac,
				mHandler, year, month, 1);
		new Thread(task).start();
	}

	/**
	 * Fetches the clear time and baseline; the reply reaches mHandler as one of the
	 * CUMULATIVEENERGY_ codes.
	 */
	private void queryCumulativeEnergy() {
		QueryCumulativeEnergyTask task = new QueryCumulativeEnergyTask(this,
				mac, mHandler);
		new Thread(task).start();
	}

	// 电量清空
	private void energyClear() {
		// ep is assigned only when a parameter update or a clear reply is handled, so the clear
		// sends the last reading shown here. Before the first reading there is nothing to clear
		// from, and the clear fails as it does without the server.
		if (ep == null) {
			mHandler.sendEmptyMessage(ENERGYCLEAR_NET_ERROR);
			return;
		}
		EnergyClearTask task = new EnergyClearTask(this, mac, mHandler,
				ep.getU());
		new Thread(task).start();
	}

	@Override
	protected void onResume() {
		// bind service
		doBindService();
		item = DeviceHolder.getInstance().getDevice(mac);
		mSettingUnit = new PreferenceStorage(this);
		// The month and day count are reset to the current month on every resume, which replaces
		// any month picked earlier.
		now = Calendar.getInstance();
		// Year and month are today's.
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		now.set(Calendar.MONTH, month - 1);
		// For example, resuming on any day in April gives 30.
		sumDay = now.getActualMaximum(Calendar.DAY_OF_MONTH);
		month_tv.setText(month + "月");
		queryMonthEnergy(year, month);
		queryCumulativeEnergy();
		// Both queries run again on every resume, so the totals and baseline are refreshed after
		// returning from the rate settings screen.
		super.onResume();
	}

	@Override
	public void onStop() {
		doUnbindService();
		super.onStop();
	}

	/**
	 * Cancelling the timer stops further polling; a query already queued on mHandler may still
	 * arrive.
	 */
	@Override
	protected void onDestroy() {
		updateTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Created on the main thread with the activity, so every case runs on the UI thread and may
	 * touch views directly.
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// energy parameters updated by the service
			case 12295:
				showElectricParameters();
				break;
			// The delayed query that a rebind schedules, after the service has had time to take
			// the new registration.
			case QUERY_LATER:
				queryElectricParameters();
				break;
			case EnergyMenuActivity.NET_ERROR:
				String tip_connect_server_fail = getApplication()
						.getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(EnergyMenuActivity.this, tip_connect_server_fail,
						Toast.LENGTH_LONG).show();
				break;
			case SHOW_ENERGY:
				String json = (String) msg.obj;
				initView(json);
				break;
			// The reply carries setTime in epoch milliseconds and totalEnergy. totalEnergy becomes
			// the baseline that showElectricParameters subtracts.
			case CUMULATIVEENERGY_SHOW_ENERGY:
				String json1 = (String) msg.obj;
				try {
					JSONObject dataJson = new JSONObject(json1);
					now_date.setText(new SimpleDateFormat("yyyy-MM-dd  HH:mm")
							.format(new Date(dataJson.getLong("setTime"))));
					totalEnergy = dataJson.getDouble("totalEnergy");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Without the server, the date shows the current time and consumption shows zero,
			// because no baseline is known.
			case CUMULATIVEENERGY_NET_ERROR:
				now_date.setText(new SimpleDateFormat("yyyy-MM-dd  HH:mm")
						.format(new Date()));
				electricity_consumption.setText("0");
				String tip_connect_server_fail1 = getApplication()
						.getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(EnergyMenuActivity.this, tip_connect_server_fail1,
						Toast.LENGTH_LONG).show();
				break;
			// Same display as the network error but without a toast, for a reply that holds no
			// energy data.
			case CUMULATIVEENERGY_NULL_ENERGY:
				now_date.setText(new SimpleDateFormat("yyyy-MM-dd  HH:mm")
						.format(new Date()));
				electricity_consumption.setText("0");
				break;
			case ENERGYCLEAR_NET_ERROR:
				String tip_connect_server_fail2 = getApplication()
						.getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(EnergyMenuActivity.this, tip_connect_server_fail2,
						Toast.LENGTH_LONG).show();
				break;
			case ENERGYCLEAR_SHOW_ENERGY:
				String json2 = (String) msg.obj;
				try {
					JSONObject dataJson = new JSONObject(json2);
					now_date.setText(new SimpleDateFormat("yyyy-MM-dd  HH:mm")
							.format(new Date(dataJson.getLong("setTime"))));
					totalEnergy = dataJson.getDouble("totalEnergy");
					item = DeviceHolder.getInstance().getDevice(mac);
					if (item != null) {
						// The reading shown as consumption after the clear comes from the device's
						// current parameters, not from the value that was sent with the clear.
						ep = item.getEnergyParameter();
						Log.i("tag", "totalEnergy" + totalEnergy + "ep"
								+ ep.getU());
						double nowTotalEnergy = ep.getU() - totalEnergy;
						if (nowTotalEnergy < 0) {
							electricity_consumption.setText("0");
						} else {
							electricity_consumption.setText(String.format(
									"%.1f", nowTotalEnergy));
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	private final IncomingHandler mHandler = new IncomingHandler();

	/**
	 * Passed as replyTo on register and unregister, so the service's replies reach
	 * IncomingHandler.
	 */
	private final Messenger mMessenger = new Messenger(mHandler);

	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Registration is sent before any query, so the service knows where to send the
			// reading.
			mService = new Messenger(service);
			try {
				// register this client
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {

			}
			if (firstBind) {
				firstBind = false;
				queryElectricParameters();
			} else {
				mHandler.sendEmptyMessageDelayed(QUERY_LATER, 1500);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	/**
	 * Sum of the rounded daily values from the last month reply. It is reset to 0 only when that
	 * reply holds data.
	 */
	private float monthTotal = 0f;

	/**
	 * Returns the unit price from PreferenceStorage. mSettingUnit is created in onResume, so
	 * calling this before the first resume fails.
	 */
	public float getSettingUnit() {
		return mSettingUnit.getPrice();
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;

	}

	/**
	 * Days in the selected month, kept in step with the popup pick and with onResume.
	 */
	public int getNumDay() {
		return sumDay;

	}

	private class UpdateRealTimerTask extends TimerTask {
		@Override
		public void run() {
			queryElectricParameters();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	public void goBack(View v) {
		finish();
	}

	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Menu positions 0 to 11 map to months 1 to 12.
			month = position + 1;
			month_tv.setText(month + "月");
			// Setting the day to 1 makes getActualMaximum use the picked month. Otherwise a day
			// such as the 31st could roll the calendar into the next month.
			now.set(year, month - 1, 1);
			sumDay = now.getActualMaximum(Calendar.DAY_OF_MONTH);
			queryMonthEnergy(year, month);
			fragment = (EnergyMonthFragment) fragmentList.get(0);
			// The activity refreshes its own total and also tells the month fragment to reload the
			// same month and year.
			fragment.queryMonthData(month, year);
			popMenu.dismiss();
		}
	};
}
