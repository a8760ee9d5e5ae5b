/*
 * Backs a list of TimeSwitcher timers. Each row shows the time, the repeat days, the on or off
 * action, the mode and temperature, an enable toggle, and a delete checkbox. Delete mode hides the
 * toggle and shows the checkbox in its place. Alongside the timers the adapter keeps numList, the
 * timer numbers already taken, which is rebuilt whenever the list is set or items are removed, so
 * getCanUseNum can offer a free number from 1 to 10. Toggle changes go to the hosting
 * TimingMainActivity before the timer's valid flag is updated in place, and checkbox clicks go to
 * the OnClickCheckBoxListener.
 */
package com.pelralia.sanxing.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.activity.TimingMainActivity;
import com.pelralia.sanxing.domain.TimeSwitcher;
import com.pelralia.sanxing.listener.OnClickCheckBoxListener;
import com.pelralia.sanxing.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  时间管理适配器
 */
public class TimerAdapter extends BaseAdapter {
	
	private static final String TAG = "TimerAdapter";
	private Context mContext;
	private List<TimeSwitcher> timeSwitcherList;
	/**
	 * Holds the number of each current timer, one entry per timer with duplicates kept, rebuilt by
	 * initNumList after every list change.
	 */
	private List<Integer> numList = new ArrayList<Integer>();
	private boolean isHideDeleteArea = true;              //是否隐藏可选区域
	private List<Boolean> checkedBoxStateList = new ArrayList<Boolean>();   //可选框状态
	private OnClickCheckBoxListener mOnClickCheckBoxListener = null;        //可选框点击事件
	
	private String mac;
	private String addresscode;
	
	public TimerAdapter(List<TimeSwitcher> timeSwitcherList, Context ctx, List<Boolean> checkedBoxStateList, OnClickCheckBoxListener l, String mac, String addresscode){
		this.timeSwitcherList = timeSwitcherList;
		this.mContext = ctx;
		this.checkedBoxStateList = checkedBoxStateList;
		this.mOnClickCheckBoxListener = l;
		this.mac = mac;
		this.addresscode = addresscode;
		initNumList();
	}
	
	//获得所有定时编号，确保编号唯一
	private void initNumList(){
		if(null != timeSwitcherList){
			numList.clear();
			for(TimeSwitcher item :timeSwitcherList){
				numList.add((int) item.getNum());
			}
		}
	}
	
	//隐藏可选区域
	public void setHideDeleteArea(boolean flag){
		isHideDeleteArea = flag;
		notifyDataSetChanged();
	}
	
	//设置时间开关列表
	public void setTimeSwitcherList(List<TimeSwitcher> timeSwitcherList){
		this.timeSwitcherList = timeSwitcherList;
		initNumList();
		notifyDataSetChanged();
	}
	
	//得到要删除的时间开关列表
	public ArrayList<TimeSwitcher> getRemoveList(){
		ArrayList<TimeSwitcher> removeList = null;
		if(timeSwitcherList == null){
			removeList = null;
		}else{
			removeList = new ArrayList<TimeSwitcher>();
			for(int i=0; i<checkedBoxStateList.size(); i++){
				if(checkedBoxStateList.get(i)){
					removeList.add(timeSwitcherList.get(i));
				}
			}
		}
		return removeList;
	}
	
	//移除时间开关列表
	public void removeItems(List<TimeSwitcher> removeList){
		if(removeList != null){
			for(TimeSwitcher ts : removeList){
				timeSwitcherList.remove(ts);
			}
			initNumList();
			notifyDataSetChanged();
		}
	}
	
	//查询可用编号
	public int getCanUseNum(){
		for(int i = 1 ;i<=10; i++){
			if(!numList.contains(i)){
				return i;
			}
		}
		return 0;
	}
	
	//查询占用编号数量
	public int getUsedNumCount(){
		// Counts the numList entries, which equals the number of timers at the last rebuild.
		return (numList==null)?0:numList.size();
	}
	
	//获得时间开关列表
	public List<TimeSwitcher> getTimeSwitcherList(){
		return timeSwitcherList;
	}
	
	@Override
	public int getCount() {
		return timeSwitcherList.size();
	}

	@Override
	public Object getItem(int position) {
		return timeSwitcherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final Resources resources = mContext.getResources();
		final TimeSwitcher ts = timeSwitcherList.get(position);
		// No view holder is kept here, so every call looks up the child views again on the new or
		// recycled row.
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.time_item, null);
		}
		
		//获取所有控件
		final CheckBox cb_delete = (CheckBox)view.findViewById(R.id.cb_delete);
		final TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		final TextView tv_switch_tip = (TextView) view.findViewById(R.id.tv_switch_tip);
		final TextView tv_repeat_day = (TextView) view.findViewById(R.id.tv_repeat_day);
		final TextView tv_mode = (TextView) view.findViewById(R.id.tv_mode);
		final TextView tv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
		final ToggleButton btn_time_use = (ToggleButton) view.findViewById(R.id.btn_time_use);
		final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.state_time_rel);
		
		//隐藏可选区域
		cb_delete.setVisibility(isHideDeleteArea ? View.GONE : View.VISIBLE);
		btn_time_use.setVisibility(isHideDeleteArea ? View.VISIBLE : View.GONE);
		
		//初始化ToggleButton状态
		btn_time_use.setOnCheckedChangeListener(null);
		cb_delete.setOnCheckedChangeListener(null);
		btn_time_use.setBackgroundResource((ts.getIsValid()==1)?R.drawable.sys_set_on:R.drawable.sys_set_off);
		btn_time_use.setChecked((ts.getIsValid()==1));
		btn_time_use.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				((TimingMainActivity)mContext).toggleTimeSwitchItem(ts);
				if(isChecked){
					ts.setIsValid(1);
					btn_time_use.setButtonDrawable(R.drawable.sys_set_on);
					tv_time.setTextColor(resources.getColor(R.color.sanxing_tv_color));
					tv_mode.setTextColor(resources.getColor(R.color.sanxing_tv_color));
					tv_temperature.setTextColor(resources.getColor(R.color.sanxing_tv_color));
					tv_switch_tip.setTextColor(resources.getColor(R.color.sanxing_tv_color));
					tv_repeat_day.setTextColor(resources.getColor(R.color.sanxing_tv_color));
					
				}else{
					ts.setIsValid(0);
					btn_time_use.setButtonDrawable(R.drawable.sys_set_off);
					tv_time.setTextColor(resources.getColor(R.color.white));
					tv_mode.setTextColor(resources.getColor(R.color.white));
					tv_temperature.setTextColor(resources.getColor(R.color.white));
					tv_switch_tip.setTextColor(resources.getColor(R.color.white));
					tv_repeat_day.setTextColor(resources.getColor(R.color.white));
				}
			}
		});
		
		//删除选择框
		cb_delete.setChecked(ts.isChecked());
		cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ts.setChecked(isChecked);
			}
		});
		cb_delete.setChecked(checkedBoxStateList.get(position));
		cb_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mOnClickCheckBoxListener != null ){
					mOnClickCheckBoxListener.onCheckBoxClicked(((CheckBox)v).isChecked(), position);
				}
			}
		});
		
		//定时器时间
		tv_time.setText(DateTimeUtil.getTimeStr(ts.getHour(), ts.getMinute()));
		
		//重复天数
		String[] dayOfWeek = resources.getStringArray(R.array.day_of_week);
		String repeatDays = DateTimeUtil.getRepeatDays(ts.getFlag(),dayOfWeek);
		// The week label is added only when there are repeat days; an empty result is shown as is.
		if(!StringUtil.isEmpty(repeatDays)){
			tv_repeat_day.setText(new StringBuilder(resources.getString(R.string.week)).append(repeatDays).toString());
		}else{
			tv_repeat_day.setText(repeatDays);
		}
		//开关状态
		String[] switchState = resources.getStringArray(R.array.switch_state);
		// isOpen 1 shows the first switch-state string, and any other value shows the second.
		tv_switch_tip.setText((ts.getIsOpen()==1)?switchState[0]:switchState[1]);
		//开关运行模式
		int mode = ts.getMode();
		// Modes outside 1 to 4 are shown as mode 1; for example, a stored mode of 0 displays as
		// refrigeration with a temperature.
		if(mode < 1 || mode > 4){
			mode = 1;
		}
		//温度	
		if(ts.getIsOpen() == 0){
			tv_mode.setText("");
			tv_temperature.setText("");
		}else if(ts.getIsOpen() == 1){
			switch (mode) {
			case 1:
				tv_mode.setText(resources.getString(R.string.refrigeration));
				// The stored temperature is an offset from 16. For example, a stored value of 10
				// shows 26℃. Mode 3 has no temperature and shows none.
				tv_temperature.setText((ts.getTemperature() + 16) + "℃");
				break;
			case 2:
				tv_mode.setText(resources.getString(R.string.dehumidification));
				tv_temperature.setText((ts.getTemperature() + 16) + "℃");
				break;
			case 4:
				tv_mode.setText(resources.getString(R.string.heating));
				tv_temperature.setText((ts.getTemperature() + 16) + "℃");
				break;
			case 3:
				tv_mode.setText(resources.getString(R.string.air_supply));
				tv_temperature.setText("");
				break;
			}
		}
		
		//初始化状态
		if(ts.getIsValid()==1){      //打开状态
			tv_time.setTextColor(resources.getColor(R.color.sanxing_tv_color));
			tv_switch_tip.setTextColor(resources.getColor(R.color.sanxing_tv_color));
			tv_repeat_day.setTextColor(resources.getColor(R.color.sanxing_tv_color));
			tv_mode.setTextColor(resources.getColor(R.color.sanxing_tv_color));
			tv_temperature.setTextColor(resources.getColor(R.color.sanxing_tv_color));
		}else{
			tv_time.setTextColor(resources.getColor(R.color.white));     
			tv_switch_tip.setTextColor(resources.getColor(R.color.white));
			tv_repeat_day.setTextColor(resources.getColor(R.color.white));
			tv_mode.setTextColor(resources.getColor(R.color.white));
			tv_temperature.setTextColor(resources.getColor(R.color.white));
		}
		return view;
	}

}
