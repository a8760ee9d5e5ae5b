/*
 * Shows a device's energy use hour by hour as bars, plus the day's total, unit price and cost.
 * onResume starts two queries on separate threads, QueryTwentyFourPowerTask and
 * QueryMonthOneDayPowerTask, and both report to one handler. SHOW_ENERGY rebuilds the hourly bars
 * and scale, SHOW_ENERGY_ONEDAY fills the three text fields, and NET_ERROR shows a toast. Each
 * reply touches different views, so they can be handled in either order.
 */
package com.pelralia.sanxing.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.sanxing.activity.EnergyMenuActivity;
import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.engine.QueryMonthOneDayPowerTask;
import com.pelralia.sanxing.engine.QueryTwentyFourPowerTask;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.pelralia.sanxing.utils.CommonUnit;
import com.pelralia.sanxing.view.ConfigurationView;
import com.pelralia.sanxing.view.Line;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述: 该界面用于用电管理分页选项一天统计界面 ，主要显示24小时每个小时的用电量
 */

public class EnergyTodayFragment extends Fragment {

	private static final String TAG = "EnergyTodayFragment";

	/**
	 * Message codes for handler; NET_ERROR_ONEDAY is received but has no effect.
	 */
	public static final int NET_ERROR = 0;
	public static final int SHOW_ENERGY = 0x1111;
	public static final int NET_ERROR_ONEDAY = 1;
	public static final int SHOW_ENERGY_ONEDAY = 2;

	public static final int HEIGHT = 390;

	private EnergyMenuActivity parent;

	private boolean attached;// 是否绑定
	private View view;// 视图
	private Device item;// 设备
	private String macAddress;// 设备mac地址
	private ProgressDialog dialog;
	private ArrayAdapter<String> mScaleAdapter;// 用电量刻度适配器
	private TextView mTVEnergy,// 用电量
			mTVCost,// 费用
			mDanJia;// 单价
	private PreferenceStorage mSettingUnit;
	private TextView mEnergyUnit;
	private LinearLayout layout;
	private ConfigurationView view1;
	/** 用电量刻度数组 */
	private String[] mEnergyScales = {"", "", "", "", "", "0" };
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (EnergyMenuActivity) activity;
		attached = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		attached = false;
	}

	/** 储存用电数据和时间的ListView */
	private ListView mEnergyScaleListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.energy_onsumption_day, null);
		item = parent.item;
		macAddress = item.getMac();
		mSettingUnit = new PreferenceStorage(getActivity());
		findView();
		return view;
	}

	/**
	 * 找到所有能用的View
	 */
	private void findView() {
		mTVEnergy = (TextView) view.findViewById(R.id.consumption2);
		mDanJia = (TextView) view.findViewById(R.id.consumption3);// 根据设置中对单价的设置来选择
		mTVCost = (TextView) view.findViewById(R.id.consumption4);  
		// 找到分层布局
		layout = (LinearLayout) view.findViewById(R.id.configLayout);
		// 找到Listview对象
		mEnergyScaleListView = (ListView) view.findViewById(R.id.energy_scale);
		mEnergyUnit = (TextView) view.findViewById(R.id.energy_unit);
		mEnergyUnit.setText("度");
		// 设置适配器
		mScaleAdapter = new ArrayAdapter<String>(getActivity(),R.layout.energy_scale_list_item, mEnergyScales);
		// listview添加适配器
		mEnergyScaleListView.setAdapter(mScaleAdapter);
	}

	/** 接收服务器传递过来的值 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ENERGY:
				String arg = (String) msg.obj;
				initView(arg);
				break;
			case NET_ERROR_ONEDAY:
				break;
			case SHOW_ENERGY_ONEDAY:
				String arg1 = (String) msg.obj;
				initView2(arg1);
				break;
			case NET_ERROR:
				dismissLoginDialog();
				if (!attached) {
					break;
				}
				// getActivity() is null after onDetach, so the toast is only built while attached.
				String tip_connect_server_fail = getActivity().getResources()
						.getString(R.string.tip_connect_server_fail);
				Toast.makeText(getActivity(), tip_connect_server_fail,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 关闭登陆对话框
	 */
	private void dismissLoginDialog() {
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
		}
	}

	/**
	 * 查询今天的数据
	 */
	private void queryTodayData() {
		// Skipped when not attached, since getActivity() would give null for the task's context.
		if (attached) {
			QueryTwentyFourPowerTask task = new QueryTwentyFourPowerTask(
					getActivity(), macAddress, handler);
			new Thread(task).start();
		}

	}

	/**
	 * 查询今天的数据
	 */
	private void queryOneTodayData() {
		if (attached) {
			QueryMonthOneDayPowerTask task = new QueryMonthOneDayPowerTask(
					getActivity(), macAddress, handler);
			new Thread(task).start();
		}
	}

	/**
	 * 初始化界面数据，显示24小时数据。
	 * 
	 * @param arg
	 */
	private void initView(String arg) {
		if (attached) {
			final ArrayList<Float> mTodayDataListValue = new ArrayList<Float>();
			final ArrayList<Integer> mTodayDataListKey = new ArrayList<Integer>();
			final Map<Integer, Float> mTodayDataMap = new HashMap<Integer, Float>();

			try {
				// Each entry of data is an object whose first key is the hour and whose value is
				// its energy as text, rounded to two places half-up. A parse error keeps the
				// entries read before it.
				JSONObject dataJson = new JSONObject(arg);
				JSONArray data = dataJson.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject info = data.getJSONObject(i);
					JSONArray names = info.names();
					String time = names.get(0).toString();
					String energyvalue = info.getString(time);
					float mTodayDataListValueFloat = Float
							.parseFloat(energyvalue);
					BigDecimal decimal = new BigDecimal(mTodayDataListValueFloat);
					float mTodayDataListValueFloat1 = decimal.setScale(2,
							BigDecimal.ROUND_HALF_UP).floatValue();
					mTodayDataListValue.add(mTodayDataListValueFloat1);// 来电量值列表（float）
					mTodayDataListKey.add(Integer.parseInt(time));// 来电量值列表（int）
					mTodayDataMap.put(Integer.parseInt(time), mTodayDataListValueFloat1);// 来电量值列表（map）
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			if (!mTodayDataMap.isEmpty()) {
				// 求出最大值和最小值
				float maxValue = Collections.max(mTodayDataListValue);
				// The bars are drawn from 0 against maxValue, so the scale starts at 0 too.
				float minValue = 0;
				// 修改Y坐标
				for (int i = 0; i <= 5; i++) {
					// No floor is applied, so the top label is the largest hour: with maxValue 2.5
					// the labels are 2.50, 2.00, 1.50, 1.00, 0.50, 0.00. If every value is 0, all
					// six read 0.00.
					mEnergyScales[5 - i] = String.format("%1.2f", minValue+ (maxValue - minValue) * (i * 1.0f / 5));
				}
				// 更新数据
				mScaleAdapter.notifyDataSetChanged();
				// 修改布局
				int hour = CommonUnit.getPhoneHour() - 1;
				int min = CommonUnit.getPhoneMin();
				int configWidth = 0;
				// While min is below 60, configWidth starts at 0, so each step of 60 makes it
				// exactly 60, resets it and advances hour by one per pass.
				if (min < 60) {
					configWidth = 0;
				} else {
					configWidth = 60;
				}
				int todayIndex = -1;
				int step = 60;
				layout.removeAllViews();
				// In that case the loop walks 24 hourly slots starting at the phone hour, since
				// hour begins one below it. With a phone hour of 15, the slots are 15..23 and then
				// 0..14 after wrapping, and todayIndex becomes 9, where hour 0 first appears.
				for (int j = 0; j < 24; j++) {
					configWidth += step;
					if (configWidth == 60) {
						configWidth = 0;
						hour++;
					}
					int eachhour;
					if (hour < 24) {
						eachhour = hour;
					} else {
						eachhour = hour - 24;
					}
					if (eachhour == 0 && todayIndex == -1) {
						// 把今天的第一个小时的显示位置记住
						todayIndex = j;
					}
					// Only hours present in the reply get a bar. Each bar has width 0 and weight
					// 1, so the bars share the layout width equally whatever their count.
					if (mTodayDataListKey.contains(eachhour)) {
						view1 = new ConfigurationView(getActivity(), mTodayDataMap.get(eachhour),eachhour + ":00", false, maxValue);
						layout.addView(view1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
					}
				}

			} else {
				for (int i = 0; i < 23; i++) {
					view1 = new ConfigurationView(getActivity(), i, i + ":00",false, 0);
				}
			}
		}

	}

	/**
	 * 当天用电量，单价，费用
	 * 
	 * @param arg
	 */
	private void initView2(String arg) {
		if (attached) {
			final ArrayList<Float> mMonthListValue = new ArrayList<Float>();
			final ArrayList<Integer> mMonthListKey = new ArrayList<Integer>();
			final Map<Integer, Float> mMonthMap = new HashMap<Integer, Float>();

			try {
				JSONObject dataJson = new JSONObject(arg);
				JSONArray data = dataJson.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject info = data.getJSONObject(i);
					JSONArray names = info.names();
					String time = names.get(0).toString();
					String energyvalue = info.getString(time);
					float mMonthListValueFloat = Float.parseFloat(energyvalue);
					BigDecimal decimal = new BigDecimal(mMonthListValueFloat);
					float mMonthListValueFloat1 = decimal.setScale(2,
							BigDecimal.ROUND_HALF_UP).floatValue();
					mMonthListValue.add(mMonthListValueFloat1);// 来电量值列表（float）
					mMonthListKey.add(Integer.parseInt(time));// 来电量值列表（int）
					mMonthMap.put(Integer.parseInt(time),
							mMonthListValueFloat1);// 来电量值列表（map）
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			// An empty reply shows 0.0 for energy and cost, with the host's unit price.
			if (mMonthMap.isEmpty()) {
				mTVEnergy.setText("0.0");
				mDanJia.setText(String.valueOf(parent.getSettingUnit()));
				mTVCost.setText("0.0");
			} else {
				Calendar cal = Calendar.getInstance();// 当前日期
				cal.add(Calendar.DAY_OF_MONTH, -29);
				Line line = new Line();
				float energy = 0;
				// Only the first entry of the reply is used as the day's energy.
				energy = mMonthListValue.get(0);
				float xiaohaoliang = energy;
				// Cost is energy times the stored price: 3.25 units at 0.5 gives 1.625 before
				// CommonUnit.decimalFormat formats it.
				float xiaofeijine = energy*mSettingUnit.getPrice();
				mTVEnergy.setText(String.valueOf(xiaohaoliang));
				mDanJia.setText(String.valueOf(parent.getSettingUnit()));
				mTVCost.setText(String.valueOf(CommonUnit.decimalFormat(xiaofeijine)));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both queries rerun each time the fragment resumes, so the chart and the totals refresh
		// on every return to this page.
		queryTodayData();
		queryOneTodayData();

	}

}
