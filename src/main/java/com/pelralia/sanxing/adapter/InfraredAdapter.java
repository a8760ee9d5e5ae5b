/*
 * Lists infrared devices, each row showing an icon and a name, and in edit mode a delete checkbox
 * and a drag handle. A row's icon is in color when the Device found in DeviceHolder under the
 * item's MAC is reachable, locally or online, and is open; otherwise the icon is gray. Check state
 * is stored on each InfraredDevice, so getRemoveList reads it from the items themselves, and
 * removeList or removeDevice then drops them. moveItem reorders the list for dragging.
 */
package com.pelralia.sanxing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class InfraredAdapter extends BaseAdapter {
	private List<InfraredDevice> infraredList;
	private Handler mHandler;
	private Context mContext;
	private boolean isHideDeleteArea = true;
	private static final int COLOR_CC = Color.parseColor("#cc0000");
	private static final int COLOR_B3 = Color.parseColor("#b30000");
	
	public InfraredAdapter(List<InfraredDevice> infraredList, Context ctx, Handler handler) {
		this.infraredList = infraredList;
		this.mContext = ctx;
		this.mHandler = handler;
	}
	
	public void setDeviceList(List<InfraredDevice> infraredList) {
		this.infraredList = infraredList;
		this.notifyDataSetChanged();
	}
	
	public List<InfraredDevice> getDeviceList() {
		return infraredList;
	}
	
	/**
	 * Returns null for a null or empty list; otherwise it returns the items marked checked, in
	 * list order.
	 */
	public List<InfraredDevice> getRemoveList() {
		List<InfraredDevice> removeList = new ArrayList<InfraredDevice>();
		List<InfraredDevice> list = getDeviceList();
		if ((list == null) || list.isEmpty()) {
			removeList = null;
		} else {
			for (InfraredDevice infraredDevice : list) {
				if (infraredDevice.getIsCheckBoxChecked()) {
					removeList.add(infraredDevice);
				}
			}
		}

		return removeList;
	}
	
	/**
	 * toPosition counts in the list after the removal. From [A, B, C], moving A to 2 first gives
	 * [B, C] and then inserts at index 2, giving [B, C, A]. Valid targets therefore run from 0 to
	 * the original size minus one.
	 */
	public void moveItem(InfraredDevice infraredDevice, int toPosition) {
		if ((infraredList == null) || !infraredList.contains(infraredDevice)) {
			return ;
		}
		infraredList.remove(infraredDevice);
		infraredList.add(toPosition,infraredDevice);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Items are matched by equals, and each entry in removeList takes out at most one match.
	 */
	public void removeList(List<InfraredDevice> removeList) {
		if ((removeList == null) || removeList.isEmpty()) {
			return;
		}
		for (InfraredDevice device : removeList) {
			if (infraredList.contains(device)) {
				infraredList.remove(device);
			}
		}

		this.notifyDataSetChanged();
	}
	
	/**
	 * Redraws the list even when the item was not in it.
	 */
	public void removeDevice(InfraredDevice infraredDevice) {
		if (infraredList.contains(infraredDevice)) {
			infraredList.remove(infraredDevice);
		}
		this.notifyDataSetChanged();
	}

	public InfraredDevice getItemByIndex(int pos) {
		if ((pos >= 0) && (pos < infraredList.size())) {
			return infraredList.get(pos);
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
		return infraredList.size();
	}

	@Override
	public Object getItem(int position) {
		return infraredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfraredDevice infraredDevice = infraredList.get(position);
		// DeviceHolder must hold a Device for this MAC, because its state is read below with no
		// null check.
		Device device = DeviceHolder.getInstance().getDevice(infraredDevice.getMac());	
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.infrared_item, null);
			holder = new ViewHolder();
			holder.iv_device = (ImageView) convertView.findViewById(R.id.iv_device);
			holder.tv_electric_name = (TextView) convertView.findViewById(R.id.tv_electric_name);
			holder.cb_delete = (CheckBox) convertView.findViewById(R.id.cb_delete);
			holder.drag_handle = (ImageView) convertView.findViewById(R.id.drag_handle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// update UI
		holder.cb_delete.setVisibility(isHideDeleteArea ? View.GONE : View.VISIBLE);
		holder.drag_handle.setVisibility(isHideDeleteArea ? View.GONE : View.VISIBLE);
		Bitmap tempBitmap = BitmapUtil.getBitmapIcon(mContext, infraredDevice.getImageName());
		Bitmap bitmap = null;
		// Only a device that is reachable, locally or online, and also open gets the color icon;
		// every other case falls through to gray.
		if ((device.isLocalConnect() || device.isOnline()) && device.getIsOpen()) {
			bitmap = BitmapUtil.getRoundedCornerBitmap(tempBitmap, tempBitmap.getWidth() / 2);
		} else {
			// The icon is converted to gray before rounding, and the corner radius is again half
			// the width.
			Bitmap grayBitmap = BitmapUtil.convertGrayImage(tempBitmap);
			bitmap = BitmapUtil.getRoundedCornerBitmap(grayBitmap, grayBitmap.getWidth() / 2);
		}
		holder.iv_device.setImageBitmap(bitmap);
		// The previous item's listener goes first, so setting this item's state writes to no item.
		holder.cb_delete.setOnCheckedChangeListener(null);
		holder.cb_delete.setChecked(infraredDevice.getIsCheckBoxChecked());
		holder.cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Writes the state onto the item itself, where getRemoveList later reads it.
				infraredDevice.setIsCheckBoxChecked(isChecked);
			}
		});
		holder.tv_electric_name.setText(infraredDevice.getName());
		return convertView;
	}
	
	private class ViewHolder {
		public ImageView iv_device, drag_handle;
		public TextView tv_electric_name;
		public CheckBox cb_delete;
	}
}
