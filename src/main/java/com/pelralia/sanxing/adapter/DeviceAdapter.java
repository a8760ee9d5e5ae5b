/*
 * Binds a list of Device objects to list rows. Each row shows the device name, an icon grayed when
 * the device is neither locally connected nor online, and an optional location. When
 * infraredDevice records exist for the device's MAC, the row also shows mode, temperature and
 * on/off status from the last of them. Row actions are forwarded by the row's current position:
 * delete, modify, info and share go to OnClickDeviceIconListener, and icon clicks go to
 * MainActivity. A confirmed delete is finished on mHandlers, which marks the device deleted in
 * DeviceDao, removes it from DeviceHolder and drops it from the list. The edit button expands one
 * row's edit panel and collapses the others attached to the parent.
 */
package com.pelralia.sanxing.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.MainActivity;
import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.db.DeviceDao;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.listener.OnClickDeviceIconListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表适配器
 */
public class DeviceAdapter extends BaseAdapter {
	private static final String TAG = DeviceAdapter.class.getSimpleName();

	/**
	 * The list given to the constructor or setDeviceList is held by reference, so removeDevice and
	 * moveItem change the caller's list as well.
	 */
	private List<Device> deviceList = new ArrayList<Device>();
	/**
	 * infraredDevice and infraredDeviceListBefore are reloaded on every getView call and are read
	 * only within that call.
	 */
	private InfraredDevice infraredDevice;
	private List<InfraredDevice> infraredDeviceListBefore;
	private Handler mHandler;
	private Context mContext;
	private OnClickDeviceIconListener mOnClickDeviceIconListener = null;

	/**
	 * mContext must be a MainActivity, because a click on the device icon casts it to one.
	 */
	public DeviceAdapter(Context context, List<Device> deviceList,
			OnClickDeviceIconListener onClickDeviceIconListener, Handler handler) {
		mContext = context;
		this.deviceList = deviceList;
		mOnClickDeviceIconListener = onClickDeviceIconListener;
	}

	public void setDeviceList(List<Device> deviceList) {
		this.deviceList = deviceList;
		this.notifyDataSetChanged();
	}

	public List<Device> getDeviceList() {
		return deviceList;
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}

	/**
	 * Membership and removal go through Device.equals; the list is redrawn even when the device
	 * was not present.
	 */
	public void removeDevice(Device device) {
		if (this.deviceList.contains(device)) {
			this.deviceList.remove(device);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * toPosition indexes the list after the removal. For example, moving A in [A,B,C] to 2 removes
	 * it to get [B,C], then inserts it at 2, giving [B,C,A].
	 */
	public void moveItem(Device item, int toPosition){
		if (deviceList != null && deviceList.contains(item)) {
			deviceList.remove(item);
			deviceList.add(toPosition, item);	
			notifyDataSetChanged();
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever items move or are removed.
		return position;
	}

	/**
	 * Unlike getItem, an out-of-range position returns null instead of throwing; the delete
	 * handler looks up positions through this method.
	 */
	public Device getItemByIndex(int position) {
		if (position >= 0 && position < deviceList.size()) {
			return deviceList.get(position);
		} else {
			return null;
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewGroup currentParent = parent;
		ViewHolder viewHolder;
		final Device device = deviceList.get(position);
		infraredDeviceListBefore = new ArrayList<InfraredDevice>();
		// A database query runs on every bind; the last record in the returned list is taken as
		// the row's current infrared state.
		infraredDeviceListBefore = new InfraredDeviceDao()
				.getAllInfraredValidListByMac(device.getMac());
		if (infraredDeviceListBefore.size() != 0) {
			infraredDevice = infraredDeviceListBefore
					.get(infraredDeviceListBefore.size() - 1);
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.device_mian_activity_listview, null);
			viewHolder = new ViewHolder();
			viewHolder.device_icon = (Button) convertView
					.findViewById(R.id.device_icon);
			viewHolder.device_name = (TextView) convertView
					.findViewById(R.id.device_name);
			viewHolder.device_mode = (TextView) convertView
					.findViewById(R.id.device_mode);
			viewHolder.modify_device = (Button) convertView
					.findViewById(R.id.modify_device);
			viewHolder.device_location = (TextView) convertView
					.findViewById(R.id.device_location1);
			viewHolder.device_temperature = (TextView) convertView
					.findViewById(R.id.device_temperature);
			viewHolder.device_status = (TextView) convertView
					.findViewById(R.id.device_status);
			viewHolder.seach_device = (Button) convertView
					.findViewById(R.id.seach_device);
			viewHolder.add_device_rl = (RelativeLayout) convertView
					.findViewById(R.id.add_device_rl);
			viewHolder.device_edit = (LinearLayout) convertView.findViewById(R.id.device_edit);
			viewHolder.line2 = convertView.findViewById(R.id.line2);
			viewHolder.delete_device_tv = (TextView) convertView
					.findViewById(R.id.delete_device_tv);
			viewHolder.modify_device_tv = (TextView) convertView
					.findViewById(R.id.modify_device_tv);
			viewHolder.device_info_tv = (TextView) convertView
					.findViewById(R.id.device_info_tv);
			viewHolder.device_share_tv = (TextView) convertView
					.findViewById(R.id.device_share_tv);
			//默认：隐藏编辑组件，让设备图标可操作
			viewHolder.line2.setVisibility(View.GONE);
			viewHolder.device_edit.setVisibility(View.GONE);
			viewHolder.add_device_rl.setClickable(false);
			// The tag lets recycled views reuse the holder, and lets the collapse loop below find
			// other rows' edit panels.
			convertView.setTag(viewHolder);
			Log.i(TAG, "holder " + viewHolder);
			final ViewHolder viewHolder2 = viewHolder;

			// These listeners are attached only when a row view is first inflated. They read the
			// position of the row's current bind from its holder, as a recycled row shows another device.
			viewHolder.delete_device_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strConfirm = "删除";
					String strCancel = "取消";
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("你确定要删除吗？");
					builder.setPositiveButton(strConfirm,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									 if(mOnClickDeviceIconListener != null){
										   // The listener is told first; the actual removal from
										   // database, DeviceHolder and list runs 100 ms later on
										   // mHandlers through message 1, whose obj carries the
										   // position.
										   mOnClickDeviceIconListener.onclickDeleteDeviceItem(viewHolder2.position);
									 }	
									mHandlers.sendMessageDelayed(mHandlers.obtainMessage(1, Integer.valueOf(viewHolder2.position)), 100);
									dialog.dismiss();
								}
							});

					builder.setNegativeButton(strCancel, null);
					Dialog dialog = builder.create();
					dialog.show();
				}
			});

			viewHolder.modify_device_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickDeviceIconListener != null) {
						mOnClickDeviceIconListener.onClickDeviceIconListener(viewHolder2.position);
						Log.d("ss", "position"+viewHolder2.position);
						// Redraws every row after the listener handles the modify request.
						DeviceAdapter.this.notifyDataSetChanged();
					}
				}
			});

			viewHolder.device_info_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickDeviceIconListener != null) {
						mOnClickDeviceIconListener.onClickDeviceInfoListener(viewHolder2.position);
					}
				}
			});

			viewHolder.device_share_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickDeviceIconListener != null) {
						mOnClickDeviceIconListener.onClickDeviceShareListener(viewHolder2.position);
					}
				}
			});

			viewHolder.device_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity mainActivity = (MainActivity) mContext;
					mainActivity.clickListviewItem(viewHolder2.position);
				}
			});
			
			final View currentView = convertView;
			// Clearing any listener and the activated state starts a newly inflated row with its
			// edit toggle off.
			viewHolder.modify_device.setOnClickListener(null);
			viewHolder.modify_device.setActivated(false);
			viewHolder.modify_device.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The activated state acts as the expanded flag: the first click
							// expands the panel, the next collapses it.
							v.setActivated(!v.isActivated());
							if (v.isActivated()) {
									viewHolder2.line2.setVisibility(View.VISIBLE);
									viewHolder2.device_edit.setVisibility(View.VISIBLE);
									// 重置其他的为折叠状态
									for (int i = 0; i < currentParent.getChildCount(); i++) {
										View vg = currentParent.getChildAt(i);
										if (vg != currentView) {
											ViewHolder temp = (ViewHolder) vg.getTag();
											if (temp != null) {
												temp.line2.setVisibility(View.GONE);
												temp.device_edit.setVisibility(View.GONE);
											}
										}
									}
										
							} else {
									viewHolder2.line2.setVisibility(View.GONE);
									viewHolder2.device_edit.setVisibility(View.GONE);
							}
						}
					});

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Updated on every bind, so a listener attached when the view was inflated acts on
		// whichever device the row shows now.
		viewHolder.position = position;

		viewHolder.device_name.setText(device.getName());
		if (!device.isLocalConnect() && !device.isOnline()) {
			viewHolder.device_icon.setBackgroundResource(R.drawable.device_btn_gray);
		} else {
			viewHolder.device_icon.setBackgroundResource(R.drawable.add_device_btn_small);
		}
		
		//设备如果设有位置，则显示；如果未设置，则不显示
		String location = device.getDeviceLocation();
		if (!StringUtil.isEmpty(location)) {
			viewHolder.device_location.setText(location);
			viewHolder.device_location.setVisibility(TextView.VISIBLE);
		} else {
			viewHolder.device_location.setVisibility(TextView.GONE);
		}

		// 最后有 为添加新设备的item
		if (position == deviceList.size() - 1) {
			viewHolder.seach_device.setVisibility(View.VISIBLE);
			// Only the last row offers the search button; its listener is reattached on every bind
			// below.
			viewHolder.add_device_rl.setClickable(true);
		} else {
			viewHolder.seach_device.setVisibility(View.GONE);
		}
		// A device without an infrared record shows no mode, temperature or status, and fan mode no
		// temperature, whatever this row showed before.
		viewHolder.device_mode.setText("");
		viewHolder.device_temperature.setText("");
		viewHolder.device_status.setText("");
		if (infraredDeviceListBefore.size() != 0) {
			final int tempMode = infraredDevice.getMode();// 模式1制冷,2除湿,3送风,4制热
			final int tempTemper = infraredDevice.getTemperature();// 温度

			final int status = infraredDevice.getSwitchs();// 开关状态
			int mode = tempMode;
			int temperature = tempTemper;
			// Out-of-range values are clamped before display: a mode outside 1..4 is shown as
			// cooling, and a temperature offset outside 0..14 becomes 0.
			if (mode < 1 || mode > 4) {
				mode = 1;
			}
			if (temperature < 0 || temperature > 14) {
				temperature = 0;
			}
			// 模式
			if (mode == 1) {
				viewHolder.device_mode.setText("制冷");
				// 设置初始化温度
				viewHolder.device_temperature.setText((temperature + 16) + "度");
			} else if (mode == 2) {
				viewHolder.device_mode.setText("除湿");
				// 设置初始化温度
				viewHolder.device_temperature.setText((temperature + 16) + "度");
			} else if (mode == 3) {
				viewHolder.device_mode.setText("送风");
			} else if (mode == 4) {
				viewHolder.device_mode.setText("制热");
				// 设置初始化温度
				viewHolder.device_temperature.setText((temperature + 16) + "度");
			}
			// 开关状态
			if (status == 0) {
				viewHolder.device_status.setText("开启");
			} else {
				viewHolder.device_status.setText("关闭");
			}
		}

		viewHolder.seach_device.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickDeviceIconListener != null) {
					mOnClickDeviceIconListener.onclickSearchDevice();
				}
			}
		});
		viewHolder.modify_device.setBackgroundResource(R.drawable.device_main_edit_btn);
		return convertView;
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter; message 1 carries the row position of a confirmed delete.
	 */
	Handler mHandlers = new Handler(){
		public void handleMessage(Message msg) {
                if (msg.what == 1) {
                	int position= (Integer) msg.obj;
                	Device device = getItemByIndex(position);
        			List<Device> list = new ArrayList<Device>();
        			list.add(device);
					// markDeleted takes a list, so the single device is wrapped in one; the same
					// list drives removal from DeviceHolder before removeDevice updates this
					// adapter.
					new DeviceDao().markDeleted(list);
					for (int i = 0; i < list.size(); i++) {
						DeviceHolder.getInstance().removeDevice(list.get(i));
					}
					removeDevice(device);
                	notifyDataSetChanged();
                }
		}
	};	
	
		
	/**
	 * Caches one row's views. position is the index of the device the row was last bound to.
	 */
	private class ViewHolder {
		int position;
		Button device_icon;
		TextView device_location;
		TextView device_wendu;
		TextView device_mode;
		TextView device_temperature;
		TextView device_status;
		Button modify_device;
		Button seach_device;
		RelativeLayout add_device_rl;
		LinearLayout device_edit;
		View line2;
		TextView device_name;
		TextView delete_device_tv;
		TextView modify_device_tv;
		TextView device_info_tv;
		TextView device_share_tv;
	}

}
