/*
 * Lists devices that can take a firmware update; each row names the device, shows the version
 * string read from PreferenceStorage, and has a checkbox. A row's check state is kept on its
 * Device object. Each change of that state is reported to the OnFirmwareCheckedListener set
 * through setOnCheckedListener. getRemoveList instead picks rows by a separate Boolean list
 * indexed by position, which the caller supplies and keeps up to date.
 */
package com.pelralia.sanxing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.XGMessage;
import com.pelralia.sanxing.listener.OnClickCheckBoxListener;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpdateAdapter extends BaseAdapter {
	private Context mContext;
	private List<Device> updateFirmwareList;
	private boolean isHideDeleteArea = true;
	/**
	 * Indexed like updateFirmwareList; it must be at least as long as that list whenever
	 * getRemoveList runs.
	 */
	private List<Boolean> checkedBoxStateList = new ArrayList<Boolean>();
	private OnClickCheckBoxListener mOnClickCheckBoxListener = null;
	private OnFirmwareCheckedListener listener = null;
	private PreferenceStorage ps;
	private static final int COLOR_B3 = Color.parseColor("#b30000");
	private List<Device> updateDevice;
	
	public FirmwareUpdateAdapter(Context ctx, List<Boolean> checkedBoxStateList, List<Device> deviceList) {
		this.mContext = ctx;
		this.checkedBoxStateList = checkedBoxStateList;
		this.mOnClickCheckBoxListener = mOnClickCheckBoxListener;
		this.updateFirmwareList = deviceList;
		this.ps = new PreferenceStorage(mContext);
	}
	
	public void setDeviceList(List<Device> deviceList) {
		this.updateFirmwareList = deviceList;
		this.notifyDataSetChanged();
	}
	
	public List<Device> getDeviceList() {
		return updateFirmwareList;
	}
	
	/**
	 * Returns null for a null or empty list; otherwise it returns the devices whose entry in
	 * checkedBoxStateList is true, in list order.
	 */
	public List<Device> getRemoveList() {
		List<Device> removeList = new ArrayList<Device>();
		List<Device> list = getDeviceList();
		if ((list == null) || list.isEmpty()) {
			removeList = null;
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (checkedBoxStateList.get(i)) {
					removeList.add(list.get(i));
				}
			}
		}

		return removeList;
	}
	
	public void removeList(List<XGMessage> removeList) {
		if ((removeList == null) || removeList.isEmpty()) {
			return;
		}
		for (XGMessage xGMessage : removeList) {
			if (updateFirmwareList.contains(xGMessage)) {
				updateFirmwareList.remove(xGMessage);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * An index outside the list gives null instead of an exception.
	 */
	public Device getItemByIndex(int pos) {
		if ((pos >= 0) && (pos < updateFirmwareList.size())) {
			return updateFirmwareList.get(pos);
		} else {
			return null;
		}
	}

	public void setHideDeleteArea(boolean b) {
		isHideDeleteArea = b;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return updateFirmwareList.size();
	}

	@Override
	public Object getItem(int position) {
		return updateFirmwareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Device device = updateFirmwareList.get(position);
		updateDevice = new ArrayList<Device>();
		ViewHolder holder = null;
		// A new row finds its two views once and stores them in a ViewHolder on its tag for reuse
		// when the row is recycled.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.update_firmware_item, null);
			holder = new ViewHolder();
			holder.update_content = (TextView) convertView.findViewById(R.id.update_content);
			holder.cb_number = (CheckBox) convertView.findViewById(R.id.cb_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//update UI
		holder.update_content.setText("“"+device.getName()+"”可以升级到"+ps.getFirmwareVersion());
		
		// Re-attached on every bind so that position names the row now shown. The row shows the
		// check state kept on its device. Changes are passed on only when a listener has been set.
		holder.cb_number.setOnCheckedChangeListener(null);
		holder.cb_number.setChecked(device.getIsCheckBoxChecked());
		holder.cb_number.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				device.setIsCheckBoxChecked(isChecked);
				if (listener != null) {
					listener.onFirmwareChecked(buttonView, isChecked, position);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Only one listener is held: a later call replaces the earlier one, and passing null stops the
	 * reports.
	 */
	public void setOnCheckedListener(OnFirmwareCheckedListener l) {
		this.listener = l;
	}
	
	public interface OnFirmwareCheckedListener {
		void onFirmwareChecked(CompoundButton buttonView, boolean isChecked, int position);
	}
	
	private class ViewHolder {
		public TextView update_content;
		public CheckBox cb_number;
	}
}
