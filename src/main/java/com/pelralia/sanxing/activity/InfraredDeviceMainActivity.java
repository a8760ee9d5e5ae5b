/*
 * Shows the control page for one infrared device attached to the host device named by the "mac"
 * extra. On creation it loads the valid infrared devices for that mac and picks the last one. If
 * that device's id is 1, it places an air-conditioning fragment, given the address code and mac,
 * in the pager. The title shows the host's location, and the edit field holds the infrared
 * device's name. That name is written to the database on Back and on every touch that no view
 * handles. `mac` and `addresscode` are static, so every instance shares them and the getters
 * expose them.
 */
package com.pelralia.sanxing.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.R;
import com.pelralia.sanxing.adapter.EnergyMenuAdapter;
import com.pelralia.sanxing.db.DeviceDao;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.fragment.AirConditioningControlFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfraredDeviceMainActivity extends FragmentActivity implements
		View.OnClickListener {
	private ImageView popwindow_ib;
	private ListView lvPopupList;
	private ViewPager vp_display2;
	private Dialog dialog;
	/**
	 *ListView每一行显示的控件
	 */
	private List<Map<String, String>> moreList;
	private static final String TAG = "InfraredDeviceMainActivity";
	private int NUM_OF_VISIBLE_LIST_ROWS = 2; // ListView一次显示的航数
	private Context mContext;
	private ArrayList<Fragment> fragmentList;

	/**
	 * 红外设备列表
	 */
	private List<InfraredDevice> infraredDeviceList;
	/**
	 * Receives the query result, which is then copied entry by entry into `infraredDeviceList`.
	 */
	private List<InfraredDevice> infraredDeviceListBefore;
	/**
	 * DeviceHolder
	 */
	private DeviceHolder mHolder;
	/**
	 * 本机设备
	 */
	public Device item;
	/**
	 * 本机设备的mac
	 */
	private static String mac;
	/**
	 * 红外设备的标题
	 */
	private TextView top_title;

	private EditText infrared_name;
	/**
	 * 设备的名称
	 */
	private String deviceName;
	/**
	 * 设备的位置
	 */
	private String deviceLocation;
	private InfraredDevice mInfraredDevice;
	private boolean isAddInfraredDevice = false;

	/**
	 * Nothing here changes it, so `onActivityResult` always reads entry 0.
	 */
	private int fragmentIndex = 0;
	public static String addresscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infrared_device_main);
		findView();
	}

	/**
	 * findview
	 */
	private void findView() {
		mHolder =  DeviceHolder.getInstance();
		Intent intent = getIntent();
		if (intent != null) {
			mac = intent.getStringExtra("mac");
			item = mHolder.getDevice(mac);
		}

		mContext = this;
		infraredDeviceListBefore = new ArrayList<InfraredDevice>();
		infraredDeviceList = new ArrayList<InfraredDevice>();
		popwindow_ib = (ImageView) findViewById(R.id.popwindow_ib);

		popwindow_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AddInfraredActivity.class);
				// Opened with `startActivity`, not for a result, so adding a device does not reach
				// `onActivityResult`.
				intent.putExtra("mac", item.getMac());
				startActivity(intent);

			}
		});

		vp_display2 = (ViewPager) findViewById(R.id.vp_display2);
		top_title = (TextView) findViewById(R.id.top_title);
		infrared_name = (EditText) findViewById(R.id.infrared_name);
		// The list must contain at least one entry: with none, the lookup of the last entry below
		// uses index -1 and throws IndexOutOfBoundsException.
		infraredDeviceListBefore = new InfraredDeviceDao()
				.getAllInfraredValidListByMac(mac);
		for (int i = 0; i < infraredDeviceListBefore.size(); i++) {
			infraredDeviceList.add(infraredDeviceListBefore.get(i));
		}
		fragmentList = new ArrayList<Fragment>();
		// The last entry decides the page and is the one whose name is shown and saved.
		mInfraredDevice = infraredDeviceList.get(infraredDeviceList.size() - 1);
		// Only device id 1 gets a page; any other id leaves the pager with no fragments.
		if (mInfraredDevice.getDeviceId() == 1) {
			AirConditioningControlFragment fragment = new AirConditioningControlFragment();
			Bundle bundle = new Bundle();
			addresscode = mInfraredDevice.getAddressCode();
			bundle.putString("addresscode",
					addresscode);
			// The mac is read back from the stored host record, so a host row must exist for this
			// mac, because the lookup result is dereferenced.
			bundle.putString("mac", new DeviceDao()
					.getByMac(mac).getMac());
			fragment.setArguments(bundle);
			fragmentList.add(fragment);
		}

		vp_display2.setAdapter(new EnergyMenuAdapter(
				getSupportFragmentManager(), fragmentList));
		vp_display2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		deviceLocation = item.getDeviceLocation();
		deviceName = mInfraredDevice.getName();
		// The name goes in the edit field and the title ends in a dash, so together they read as
		// location-name. For example, location "Bedroom" and name "AC" give the title "Bedroom-"
		// and the field "AC". With only a location, no dash is added.
		if (!StringUtil.isEmpty(deviceLocation) && !StringUtil.isEmpty(deviceName)) {
			top_title.setText(item.getDeviceLocation() + "-");
			infrared_name.setText(deviceName);
		} else if (!StringUtil.isEmpty(deviceLocation)
				&& StringUtil.isEmpty(deviceName)) {
			top_title.setText(item.getDeviceLocation());
		} else if (StringUtil.isEmpty(deviceLocation)
				&& !StringUtil.isEmpty(deviceName)) {
			infrared_name.setText(deviceName);
		} else {
			top_title.setText("");
		}
		vp_display2.setCurrentItem(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				finish();
			} else if (requestCode == 3) {
				infraredDeviceList = new InfraredDeviceDao()
						.getAllInfraredValidListByMac(mac);
				mInfraredDevice = infraredDeviceList.get(fragmentIndex);
				deviceLocation = item.getDeviceLocation();
				deviceName = mInfraredDevice.getName();
				if (!StringUtil.isEmpty(deviceLocation)
						&& !StringUtil.isEmpty(deviceName)) {
					// Unlike `onCreate`, this puts the name into the title itself. For example,
					// "Bedroom" and "AC" give "Bedroom-AC".
					top_title.setText(item.getDeviceLocation() + "-"
							+ infraredDeviceList.get(0).getName());
				} else if (!StringUtil.isEmpty(deviceLocation)
						&& StringUtil.isEmpty(deviceName)) {
					top_title.setText(item.getDeviceLocation());
				} else if (StringUtil.isEmpty(deviceLocation)
						&& !StringUtil.isEmpty(deviceName)) {
					top_title.setText(infraredDeviceList.get(0).getName());
				} else {
					top_title.setText("");
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onResume();
	}

	public void goBack(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// An empty name is replaced by the default "我的空调" in both the object and the field before
		// it is saved.
		if (StringUtil.isEmpty(infrared_name.getText().toString().trim())) {
			mInfraredDevice.setName("我的空调");
			infrared_name.setText("我的空调");
		} else {
			mInfraredDevice.setName(infrared_name.getText().toString().trim());
		}

		new InfraredDeviceDao().updateInfraredDevice(mInfraredDevice, false);
		finish();
		super.onBackPressed();
	}

	public String getAddresscode() {
		return addresscode;
	}

	public String getMac() {
		return mac;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (StringUtil.isEmpty(infrared_name.getText().toString().trim())) {
			mInfraredDevice.setName("我的空调");
			infrared_name.setText("我的空调");
		} else {
			mInfraredDevice.setName(infrared_name.getText().toString().trim());
		}

		new InfraredDeviceDao().updateInfraredDevice(mInfraredDevice, false);
		// 没有获得焦点的控件时无需隐藏软键盘
		View focusView = getCurrentFocus();
		return focusView != null && imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		
	}

}
