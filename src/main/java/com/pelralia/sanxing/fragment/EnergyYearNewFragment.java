/*
 * Shows a device's yearly energy use as twelve month rows through EnergyYearAdapter. onResume
 * reads the current month from the host activity, then, while attached, starts QueryYearPowerTask
 * on a new thread with the device MAC and the fragment's handler. A SHOW_ENERGY message passes
 * JSON to initView, and NET_ERROR shows a toast. initView parses per-month values, spreads them
 * over twelve slots, rotates them to start at the host's month and hands the rows plus scale
 * bounds to a new adapter. The attached flag, set in onAttach and cleared in onDetach, keeps late
 * replies from touching a detached fragment.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.sanxing.activity.EnergyMenuActivity;
import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.adapter.EnergyYearAdapter;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.engine.QueryYearPowerTask;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnergyYearNewFragment extends Fragment {

	public static final int SHOW_ENERGY = 0x1111;
	public static final int NET_ERROR = 0;
	private static final String TAG = "EnergyYearNewFragment";

	private boolean attached;
	private EnergyMenuActivity parent;
	private View view;
	private PreferenceStorage mSettingUnit;
	private ProgressDialog dialog;
	private TextView mTVEnergy;
	private TextView mDanJia;
	private TextView mTVCost;
	private Device item;
	private ListView energy_year_list;
	private String macAddress;
	/**
	 * Set from the host in onResume before the query starts; it must lie in 0..12 for the rotation
	 * in initView to stay in range.
	 */
	private int	month ;
	private EnergyYearAdapter adapter;
	private List<Integer> monthList;
	private String[] mEnergyScales = new String[] { "10.00", "8.00", "6.00","4.00", "2.00", "0" };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an EnergyMenuActivity, or this cast throws ClassCastException.
		parent = (EnergyMenuActivity) activity;
		attached = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		attached = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.energy_new_onsumption_year, null);
		// onAttach has run by now, so parent holds the device whose MAC every query uses.
		item = parent.item;
		macAddress = item.getMac();
		mSettingUnit = new PreferenceStorage(getActivity());
		findView();

		return view;
	}

	/**
	 * 点击消失dialog
	 */

	private void dismissLoginDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 处理网络请求结果
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ENERGY:
				String json = (String) msg.obj;
				initView(json);
				break;
			case NET_ERROR:
				dismissLoginDialog();
				// The toast needs a live activity, so it is skipped once detached, after the
				// dialog is dismissed.
				if (!attached) {
					break;
				}
				String connErrorTip = getActivity().getResources().getString(
						R.string.tip_connect_server_fail);
				Toast.makeText(getActivity(), connErrorTip, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};

	private void queryYearPowerData() {
		if (attached) {
			QueryYearPowerTask query = new QueryYearPowerTask(getActivity(),
					macAddress, handler);
			new Thread(query).start();
		}
	}

	private void findView() {
		if (attached) {
			// Only the list is looked up here; every value reaches the screen through the adapter
			// built in initView.
			energy_year_list = (ListView) view.findViewById(R.id.energy_year_list);
		}

	}

	private void initView(String arg) {
		if (attached) {
			ArrayList<Float> mYearListValue = new ArrayList<Float>();
			ArrayList<Integer> mYearListKey = new ArrayList<Integer>();
			Map<Integer, Float> mYearMap = new HashMap<Integer, Float>();
			float mYearListValueFloat;
			float mYearListValueFloat1;
			String name;
			String energyvalue;

			try {
				// Expected shape is {"data":[{"<month>":"<number>"}, ...]} with one key per
				// object, e.g. {"3":"12.347"} gives month 3 and value 12.35.
				JSONObject energyYearJson = new JSONObject(arg);
				
				JSONArray energyYearData = energyYearJson.getJSONArray("data");
				for (int i = 0; i < energyYearData.length(); i++) {
					JSONObject jsonObject = energyYearData.getJSONObject(i);
					JSONArray tmp = jsonObject.names();
					name = tmp.get(0).toString();
					energyvalue = jsonObject.getString(name);
					// Rounded half-up to two places from the float's exact binary value, then
					// narrowed back to float.
					mYearListValueFloat = Float.parseFloat(energyvalue);
					// 保留2位小数
					mYearListValueFloat1 = new BigDecimal(
							mYearListValueFloat).setScale(2,
									BigDecimal.ROUND_HALF_UP).floatValue();
					// Key and value lists grow in step so index i pairs them.
					mYearListValue.add(mYearListValueFloat1);
					mYearListKey.add(Integer.parseInt(name));
					mYearMap.put(Integer.parseInt(name), mYearListValueFloat1);

				}
			} catch (Exception e) {
				// A parse failure ends the loop; entries read before it are still used, and with
				// none the zero branch runs.
				Log.e(TAG, e.getMessage(), e);
			}
			// 无数据时显示为0
			if (mYearMap.isEmpty()) {
				
				// With nothing parsed, twelve zero rows keyed 0..11 in plain order are shown with
				// both bounds 0, unlike the rotated order used when data exists.
				monthList = new ArrayList<Integer>();
				for(int i=0;i<12;i++){
					monthList.add(i);
				}
				mYearListValue = new ArrayList<Float>();
				for(int i=0;i<12;i++){
					mYearListValue.add(0.0f);
				}
				
				adapter = new EnergyYearAdapter(getActivity(),monthList,mYearListValue,0.0f,0.0f);
				energy_year_list.setAdapter(adapter);

				return;
			}

			// 取得并设置当前日期
			int[] days = new int[12];
			Calendar cal = Calendar.getInstance();
			int y = cal.get(Calendar.YEAR);
			int m = cal.get(Calendar.MONTH);
			days[11] = cal.get(Calendar.DAY_OF_MONTH) - 1;
			if (m == 11) {
				m = 0;
			} else {
				y = y - 1;
				m = m + 1;
			}
			cal.set(Calendar.YEAR, y);
			cal.set(Calendar.MONTH, m);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			int tempTotalDays = days[11];
			List<Integer> ssIntegers= new ArrayList<Integer>();
			 
			for (int i = 0; i < 11; i++) {
				days[i] = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				tempTotalDays += days[i];
				m = m + 1;
				if (m == 12) {
					y = y + 1;
					m = 0;
				}
				cal.set(Calendar.YEAR, y);
				cal.set(Calendar.MONTH, m);
				ssIntegers.add(m);
			}

			m = m + 1;
			if (m == 12) {
				y = y + 1;
				m = 0;
			}

			// The list is non-empty because the empty case returned above.
			float maxValue = Collections.max(mYearListValue).floatValue();
			float minValue = Collections.min(mYearListValue).floatValue();
			// 最大值刻度至少为10
			if (maxValue < 10.0f){
				maxValue = 10.0f;
			}
			// 序列长度小于12的记录，最小值为0
			if (mYearListValue.size() < 12){
				// With fewer than twelve months, the missing ones show as 0, so the lower bound
				// drops to 0; e.g. values 2, 5, 7 give bounds 0 and 10, while twelve values from
				// 12 to 30 give 12 and 30.
				minValue = 0.0f;
			}
			
			for (int i = 0; i <= 5; i++){
				mEnergyScales[5 - i] = String.format("%.1f",
						(maxValue - minValue) * (i / 5.0f) + minValue);
			}
		
			List<Integer> key = new ArrayList<Integer>();
			List<Float> value = new ArrayList<Float>();
			// Twelve slots for months 1..12, zero by default, so months missing from the reply
			// show as 0.
			for (int i = 0; i < 12; i++) {
				key.add(i + 1);
				value.add(0f);
			}
			for (int i = 0; i < mYearListKey.size(); i++) {
				// Keys are 1-based months; a key outside 1..12 throws IndexOutOfBoundsException
				// here, outside the try, and a repeated key keeps the later value.
				value.set(mYearListKey.get(i) - 1, mYearListValue.get(i));
			}

			List<Integer> key2 = new ArrayList<Integer>();
			List<Float> value2 = new ArrayList<Float>();
			// Newest-first from the host's month: with month 3 the order is indices 2, 1, 0, then
			// 11 down to 3, twelve rows in all; month 0 gives 11 down to 0, and month 12 gives 11
			// down to 0 from this first loop alone.
			for (int i = month; i > 0; i--) {
				key2.add(i - 1);
				value2.add(value.get(i - 1));
			}
			for (int i = 11; i >= month; i--) {
				key2.add(i);
				value2.add(value.get(i));
			}
			// key2 holds 0-based month indices, although the JSON keys were 1-based.
			adapter = new EnergyYearAdapter(getActivity(),key2,value2,maxValue,minValue);
			energy_year_list.setAdapter(adapter);

		}
	}

	public void onResume() {
		super.onResume();
		// The month is read before the query starts, so the reply is arranged around the value
		// current at this resume.
		month = parent.getMonth();		
    	queryYearPowerData();
	   
	}

}
