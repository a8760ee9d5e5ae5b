/*
 * Shows one row per month of a yearly energy chart. Each row has a month label, a CustomRect bar
 * given the year's maximum and the month's value, and the month's energy in 度 with its cost in 元.
 * The cost uses the unit price read from PreferenceStorage. Months and values are parallel lists
 * indexed by row position.
 */
package com.pelralia.sanxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.pelralia.sanxing.view.CustomRect;

import java.util.ArrayList;
import java.util.List;

public class EnergyYearAdapter extends BaseAdapter {

	private List<Integer> monthList = new ArrayList<Integer>();
	private List<Float> valueList = new ArrayList<Float>();
	private float maxValue;
	private float minValue;
	private float price;

	private PreferenceStorage ps;
	private Context mContext;

	/**
	 * getCount follows the month list, so the value list must have at least as many entries as the
	 * month list, or getView throws on the shorter one.
	 */
	public EnergyYearAdapter(Context context, List<Integer> month,
			List<Float> value, float maxEnergyPerMonth, float minEnergyPerMonth) {
		mContext = context;
		this.monthList = month;
		this.valueList = value;
		this.maxValue = maxEnergyPerMonth;
		this.minValue = minEnergyPerMonth;
		ps = new PreferenceStorage(mContext);
	}

	@Override
	public int getCount() {
		return monthList.size();
	}

	@Override
	public Object getItem(int position) {
		return monthList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.energy_month_item, null);
			viewHolder = new ViewHolder();
			// The unit price is re-read from preferences only when a new row view is inflated, and
			// every row shares that one field.
			price = ps.getPrice();
			viewHolder.month_tv = (TextView) convertView.findViewById(R.id.month_tv);
			viewHolder.custom_rect = (CustomRect) convertView.findViewById(R.id.custom_rect);
			viewHolder.energy_value = (TextView) convertView.findViewById(R.id.energy_value);
			viewHolder.energy_price = (TextView) convertView.findViewById(R.id.energy_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Months are zero-based: 0 shows "1月", 11 shows "12月".
		viewHolder.month_tv.setText((monthList.get(position) + 1) + "月");
		viewHolder.custom_rect.setMaxValue(maxValue);
		viewHolder.custom_rect.setValue(valueList.get(position));
		viewHolder.energy_value.setText(String.format("%.1f",valueList.get(position))+"度");
		// Cost is energy times unit price rounded to one decimal in the default locale; for
		// example, 12.34 × 0.6 = 7.404 shows "7.4元".
		viewHolder.energy_price.setText(String.format("%.1f",valueList.get(position) * price)+"元");
		return convertView;
	}

	private class ViewHolder {
		TextView month_tv;
		CustomRect custom_rect;
		TextView energy_value;
		TextView energy_price;
	}

}
