/*
 * Shows a device's yearly energy use as a row of bars with a six-step scale, a total and a cost.
 * On resume, while attached, it starts QueryYearPowerTask on a new thread with the device MAC from
 * the host activity and the fragment's handler. Messages posted to that handler either pass a JSON
 * string to initView or show a connection-failure toast. initView parses the data, rebuilds the
 * bar layout, rewrites the scale labels in place and fills the totals from the stored price. The
 * attached flag, set in onAttach and cleared in onDetach, guards both starting the query and
 * handling its result.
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
import com.pelralia.sanxing.engine.QueryYearPowerTask;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.pelralia.sanxing.utils.CommonUnit;
import com.pelralia.sanxing.view.ConfigurationView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnergyYearFragment extends Fragment{

	/**
	 * Message codes the handler switches on: SHOW_ENERGY carries the JSON text in obj, and any
	 * other what value falls to the default branch and is ignored.
	 */
	public static final int SHOW_ENERGY = 0x1111;
	public static final int NET_ERROR = 0;
	private static final String TAG = "EnergyYearFragment";

	/**
	 * True between onAttach and onDetach; replies that arrive after detach are dropped, since
	 * getActivity() would then return null.
	 */
	private boolean attached;
	private EnergyMenuActivity parent ;
	private View view;
	private PreferenceStorage mSettingUnit;
	private LinearLayout layout;
	private ProgressDialog dialog;
	private ConfigurationView view1;

	private TextView mTVEnergy ;
	private TextView mDanJia;
	private TextView mTVCost;
	private ListView mEnergyScaleListView;
	/**
	 * Six axis labels from top to bottom; the adapter is built over this same array, so initView
	 * overwrites the elements in place instead of replacing the array.
	 */
	private String[] mEnergyScales = new String[] {"", "", "", "", "", "0"};
	private ArrayAdapter<String> mScaleAdapter;
	private TextView mEnergyUnit;
	private Device item;

	private String macAddress;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an EnergyMenuActivity; any other activity makes this cast throw
		// ClassCastException.
		parent = (EnergyMenuActivity) activity;
		this.attached = true;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.attached = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {	
		view = inflater.inflate(R.layout.energy_onsumption_year,null);
		// onAttach has already run, so parent is set; the device's MAC is kept for every later
		// query.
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
				// The dialog is dismissed even when detached, but the toast needs a live activity,
				// so it is skipped after onDetach.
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
			// Each resume starts a fresh thread with no cancellation, so a late reply is filtered
			// only by the attached check.
			new Thread(query).start();
		}
	}

	private void findView() 
	{
		mTVEnergy = (TextView) view.findViewById(R.id.consumption2);
		mDanJia = (TextView) view.findViewById(R.id.consumption3);
		mTVCost = (TextView) view.findViewById(R.id.consumption4);
		mEnergyScaleListView = (ListView)view.findViewById(R.id.energy_scale);
		mEnergyUnit = (TextView) view.findViewById(R.id.energy_unit);
		mEnergyUnit.setText("度");
		// An ArrayAdapter over an array works on a fixed-size list backed by it, which is why the
		// labels are later changed element by element.
		mScaleAdapter = new ArrayAdapter<String>(
				getActivity(),
				R.layout.energy_scale_list_item, 
				mEnergyScales);
		mEnergyScaleListView.setAdapter(mScaleAdapter);
		layout = (LinearLayout) view.findViewById(R.id.configLayout);
		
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
				// Expected shape is an object whose data array holds one-key objects, the key a
				// month number and the value a numeric string, e.g. {"data":[{"3":"12.347"}]}
				// gives key 3 and value 12.35.
				JSONObject energyYearJson = new JSONObject(arg);
				
				JSONArray energyYearData = energyYearJson.getJSONArray("data");
				for (int i = 0; i < energyYearData.length(); i++) {
					JSONObject jsonObject = energyYearData.getJSONObject(i);
					JSONArray tmp = jsonObject.names();
					name = tmp.get(0).toString();
					energyvalue = jsonObject.getString(name);
					// The float's exact binary value is rounded half-up to two places and then
					// narrowed back to float, so the stored value is the nearest float to that
					// two-place number.
					mYearListValueFloat = Float.parseFloat(energyvalue);
					// 保留2位小数
					mYearListValueFloat1 = new BigDecimal(
							mYearListValueFloat).setScale(2,
									BigDecimal.ROUND_HALF_UP).floatValue();
					// Both lists grow in step, so index i pairs a value with its key; a repeated
					// key adds a second bar but replaces the map entry.
					mYearListValue.add(mYearListValueFloat1);
					mYearListKey.add(Integer.parseInt(name));
					mYearMap.put(Integer.parseInt(name), mYearListValueFloat1);

				}
			} catch (Exception e) {
				// Any parse failure ends the loop; entries read before it are kept and drawn, and
				// with none the zero branch below runs.
				Log.e(TAG, e.getMessage(), e);
			}
			// 无数据时显示为0
			if (mYearMap.isEmpty()) {
				for (int i = 1; i < 13; i++) {
					view1 = new ConfigurationView(getActivity(), 0, String.valueOf(i), true, 0);
				}
				// With nothing parsed, the totals read zero and the unit price is still shown; the
				// bar layout and scale labels keep whatever they held before.
				mTVEnergy.setText("0.0");
				mDanJia.setText(String.valueOf(parent.getSettingUnit()));
				mTVCost.setText("0.0");
				
				// Returning here also keeps Collections.max below from seeing an empty list, where
				// it would throw NoSuchElementException.
				return;
			}

			// 取得并设置当前日期
			float kwh = 0;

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
			}

			m = m + 1;
			if (m == 12) {
				y = y + 1;
				m = 0;
			}
			// Cleared first because every resume re-runs this method and would otherwise stack a
			// second set of bars.
			layout.removeAllViews();
			
			for (int i = 0; i < mYearListValue.size(); i++) {
				kwh += mYearListValue.get(i).floatValue();
			}
			// The list is non-empty here because the map check above passed.
			float maxValue = Collections.max(mYearListValue).floatValue();
			// The bars are drawn from 0 against maxValue, so the scale starts at 0 too.
			float minValue = 0.0f;
		
			// Label i from the bottom is maxValue * i/5; with maxValue 50 the array becomes 50.00,
			// 40.00, 30.00, 20.00, 10.00, 0.00 from top to bottom.
			for (int i = 0; i <= 5; i++){
				mEnergyScales[5 - i] = String.format("%.2f",
						(maxValue - minValue) * (i / 5.0f) + minValue);
			}		
			for (int i = 0; i < mYearListValue.size(); i++) {
				// Each bar gets its value, its key as label and maxValue, the same top as the
				// scale; zero width with weight 1 splits the row evenly among the bars.
				view1 = new ConfigurationView(getActivity(),
						mYearListValue.get(i).floatValue(), ""
						+ String.valueOf(mYearListKey.get(i)), true, maxValue);
				layout.addView(view1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				
				
			}
			// Needed because the array was edited in place; without it the list keeps showing the
			// old labels.
			mScaleAdapter.notifyDataSetChanged();
			

			// Cost is total energy times the stored unit price, e.g. 120 kWh at 0.5 gives 60.
			float sum = kwh * mSettingUnit.getPrice();
			mTVEnergy.setText(getString(R.string.format_energy_float, kwh));
			mDanJia.setText(String.valueOf(parent.getSettingUnit()));
			mTVCost.setText(CommonUnit.decimalFormat(sum) + " ");

			
		}
	}

	

	/**
	 * Re-queries on every resume, so returning to the screen refreshes the data.
	 */
	public void onResume() {
		super.onResume();		
    	queryYearPowerData();
	   
	}

	

}
