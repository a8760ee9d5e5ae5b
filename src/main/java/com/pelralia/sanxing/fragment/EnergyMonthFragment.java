/*
 * Draws one bar per day of a chosen month for a device's energy use, with a six-step scale list
 * beside the bars. onResume reads the year and month from the host EnergyMenuActivity and starts
 * QueryMonthEnergyPowerTask on a new thread. Its reply arrives on handler2, whose SHOW_ENERGY case
 * parses the JSON and rebuilds the bars and scale, while NET_ERROR shows a toast. Divider sizing
 * and bar drawing both wait until their views have a nonzero size, reposting to handler2 every 100
 * ms.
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
import com.pelralia.sanxing.engine.QueryMonthEnergyPowerTask;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.pelralia.sanxing.view.ConfigurationView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述: 该界面用于用电管理分页选项一个月统计界面
 */

public class EnergyMonthFragment extends Fragment {

	private static final String TAG = "EnergyMonthFragment";

	/**
	 * Message codes handled by handler2; SHOW_ENERGY carries the reply string in msg.obj.
	 */
	public static final int SHOW_ENERGY = 0x1111;
	public static final int NET_ERROR = 0;

	private EnergyMenuActivity parent;
	private boolean attached;// 是否绑定
	private View view;// 视图
	private Device item;// 设备
	private String macAddress;// 设备mac地址
	private ArrayAdapter<String> mScaleAdapter;// 用电量刻度适配器
	private LinearLayout layout;
	private ConfigurationView view1;
	private TextView mEnergyUnit;
	private PreferenceStorage mSettingUnit;
	private ProgressDialog dialog;
	private int month;// 月份
	private int year;// 年份
	/**
	 * Days in the month being shown; it sets how many bars are drawn and the width of each.
	 */
	private int numDay;
	/** 用电量刻度数组 */
	private String[] mEnergyScales = { "10.00", "8.00", "6.00", "4.00", "2.00",
			"0.00" };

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
		view = inflater.inflate(R.layout.energy_onsumption_month, null);
		item = parent.item;
		macAddress = item.getMac();
		mSettingUnit = new PreferenceStorage(getActivity());
		findView();
		return view;
	}

	private void findView() {
		if (attached) {
			// 找到Listview对象
			mEnergyScaleListView = (ListView) view
					.findViewById(R.id.energy_scale);
			// 找到用电量单位控件
			mEnergyUnit = (TextView) view.findViewById(R.id.energy_unit);
			mEnergyUnit.setText("度");
			// 设置适配器
			mScaleAdapter = new ArrayAdapter<String>(getActivity(),R.layout.energy_scale_list_item,
					mEnergyScales);
			// listview添加适配器
			mEnergyScaleListView.setAdapter(mScaleAdapter);
			layout = (LinearLayout) view.findViewById(R.id.configLayout);
			mVerticalDivider = view.findViewById(R.id.vertical_divider);
			// Retries every 100 ms until the divider has been laid out, since its height is 0
			// before the first layout pass.
			handler2.post(new Runnable() {

				@Override
				public void run() {
					// h获取mVerticalDivider的高度
					if (mVerticalDivider.getHeight() > 0) {
						setListViewDividerHeight();
					} else {
						handler2.postDelayed(this, 100);
					}
				}
			});
		}
	}

	private View mVerticalDivider = null;

	/**
	 * 重新计算用电量刻度的分割线的高度
	 */
	private void setListViewDividerHeight() {

		int dp138 = Math.round(138 * getResources().getDisplayMetrics().density);// 需要把dp体积化为像素px
		// Spreads the divider's height beyond 138dp over the five gaps between the six labels. For
		// example, at density 2 dp138 is 276 px, and a 376 px divider gives delta 100, so each
		// list divider becomes 4 + 20 = 24 px.
		int delta = mVerticalDivider.getHeight() - dp138;
		mEnergyScaleListView.setDividerHeight(Math.round(2* getResources().getDisplayMetrics().density) + delta / 5);
	}

	/**
	 * Bound to the thread that constructs the fragment, so the query task's messages and the
	 * posted retries run there.
	 */
	private final Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ENERGY:
				String arg = (String) msg.obj;
				initView(arg);
				break;
			case NET_ERROR:
				dismissLoginDialog();
				if (!attached) {
					break;
				}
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
	 * 查询月数据
	 */
	public void queryMonthData(int month, int year) {
		this.month = month;
		this.year = year;
		// 获取当前日期
		Calendar now = Calendar.getInstance();
		// 将日期设置为指定年月的第一天
		now.set(year, month - 1, 1);
		numDay = now.getActualMaximum(Calendar.DAY_OF_MONTH);// 得到某个月的天数
		if (attached) {
			// The task reports its result to handler2. It only runs while attached, so
			// getActivity() is non-null.
			QueryMonthEnergyPowerTask task = new QueryMonthEnergyPowerTask(
					getActivity(), macAddress, handler2,year,month,2);
			new Thread(task).start();
		}

	}

	/**
	 * 初始化界面
	 * 
	 * @param arg
	 */
	private void initView(final String arg) {
		// Until the bar layout has a width, configWidth would be 0, so the call is retried every
		// 100 ms with the same reply.
		if (layout.getWidth() <= 0) {
			handler2.postDelayed(new Runnable() {

				@Override
				public void run() {
					initView(arg);
				}
			}, 100);
		} else {
			Log.i(TAG, "initView");

			if (attached) {
				final ArrayList<Float> mMonthListValue = new ArrayList<Float>();
				final ArrayList<Integer> mMonthListKey = new ArrayList<Integer>();
				final Map<Integer, Float> mMonthMap = new HashMap<Integer, Float>();
				try {
					// Each entry of data is an object whose first key is the day number and whose
					// value is that day's energy as text. Values are rounded to two places
					// half-up; if parsing throws, the entries read so far are still used.
					JSONObject json = new JSONObject(arg);
					JSONArray data = json.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject info = data.getJSONObject(i);
						JSONArray names = info.names();
						String time = names.get(0).toString();
						String energyvalue = info.getString(time);
						float mMonthListValueFloat = Float.parseFloat(energyvalue);
						float mMonthListValueFloat1 = new BigDecimal(mMonthListValueFloat).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
						mMonthListValue.add(mMonthListValueFloat1);//来电量值列表（float）
						mMonthListKey.add(Integer.parseInt(time));//来电量值列表（int）
						mMonthMap.put(Integer.parseInt(time),mMonthListValueFloat1);//来电量值列表（map）
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				
				// Integer division: a 1080 px layout and 31 days give 34 px per bar, and the
				// leftover pixels stay empty.
				int configWidth = layout.getWidth() / numDay;
				if (!mMonthMap.isEmpty()) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DAY_OF_MONTH, -29);
					int step = 5;
					float energy = 0;
					float maxValue = Collections.max(mMonthListValue);
					// The scale never tops out below 10, so small readings are drawn short instead
					// of filling the chart.
					if(maxValue < 10){
						maxValue = 10f;
					}
					// The bars are drawn from 0 against maxValue, so the scale starts at 0 too.
					float minValue = 0f;
					for (int i = 0; i <= step; i++) {
						// Fills the labels from the bottom up: with maxValue 23.5 they read 23.50,
						// 18.80, 14.10, 9.40, 4.70, 0.00.
						mEnergyScales[step - i] = String.format("%.2f",minValue+(maxValue - minValue) * (i * 1.0f / step));
					}
					
					for (int i = 0; i < mMonthListValue.size(); i++) {
						energy += mMonthListValue.get(i);
					}
					
					month = parent.getMonth();
					mScaleAdapter.notifyDataSetChanged();
					layout.removeAllViews();
					List<String> key1 = new ArrayList<String>();
					for(int i=0;i<mMonthListKey.size();i++){
						if(mMonthListKey.get(i)>mMonthListKey.get((mMonthListKey.size()-1))){
							key1.add(""+String.valueOf(mMonthListKey.get(i)));
						}else{
							key1.add(""+String.valueOf(mMonthListKey.get(i)));
						}
					}
					List<Integer> key = new ArrayList<Integer>();
					List<Float> value = new ArrayList<Float>();
					// One zero-filled slot per day, so days missing from the reply still get an
					// empty bar.
					for(int i=0;i<numDay;i++){
						key.add(i+1);
						value.add(0f);
					}
					
					for(int i=0;i<mMonthListValue.size();i++){
						// A day number outside 1..numDay throws IndexOutOfBoundsException here,
						// since it is used as an index into value.
						value.set(mMonthListKey.get(i)-1, mMonthListValue.get(i));
					}
					for(int i=0;i<key.size();i++){
						view1 =new ConfigurationView(getActivity(), value.get(i), key.get(i)+"", true,maxValue);
						// Labels are shown on day 1 and every fifth day (5, 10, 15, ...), which
						// keeps the axis readable.
						if(key.get(i)%5==0 || key.get(i)==1){
							view1.setScaleShown(true);
						}else{
							view1.setScaleShown(false);
						}
						layout.addView(view1, new ViewGroup.LayoutParams(configWidth, ViewGroup.LayoutParams.MATCH_PARENT));
					}
				} else {
					// With no data, the scale goes back to its defaults and numDay empty bars are
					// drawn against its top of 10.
					if (mScaleAdapter != null) {
						// adapter清空
						mScaleAdapter = null;
						// 置为初始值
						mEnergyScales = new String[] { "10.00", "8.00", "6.00",
								"4.00", "2.00", "0.00" };
						// A fresh adapter is needed because the field now points to a new array
						// that the old adapter never saw.
						mScaleAdapter = new ArrayAdapter<String>(
								getActivity(),
								R.layout.energy_scale_list_item,
								mEnergyScales);
						mEnergyScaleListView.setAdapter(mScaleAdapter);
					}
					layout.removeAllViews();
					for (int i = 1; i <= numDay; i++) {
						view1 = new ConfigurationView(getActivity(), 0, i + "", true,10);
						if(i%5==0 || i==1){
							view1.setScaleShown(true);
						}else{
							view1.setScaleShown(false);
						}
						layout.addView(view1, new ViewGroup.LayoutParams(configWidth, ViewGroup.LayoutParams.MATCH_PARENT));
					}
				}

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The query starts with these values. numDay is then replaced by the host's value, and
		// initView uses whichever numDay is set when the reply is handled.
		year=parent.getYear();
		month = parent.getMonth();
		queryMonthData(month, year);
		numDay=parent.getNumDay();
		Log.e(TAG, "ssss"+numDay);
	}
}
