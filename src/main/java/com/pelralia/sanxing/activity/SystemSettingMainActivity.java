/*
 * Shows voice and vibration switches whose states are read from PreferenceStorage when the screen
 * opens and written back on every toggle. Each setting is stored as one of two fixed escaped
 * string literals rather than a boolean. The switch image is swapped by hand to match the checked
 * state.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.pelralia.sanxing.R;
import com.pelralia.sanxing.storage.PreferenceStorage;

/**
 * 系统设置界面
 */
public class SystemSettingMainActivity extends Activity implements View.OnClickListener {
	// 设备信息
	private RelativeLayout device_info_rl;
	/**
	 * This holds the raw stored value. Only the escaped "on" literal shows the switch as on; any
	 * other value shows it off.
	 */
	private String voice;
	private String status;
	private PreferenceStorage ps;
	private ToggleButton voice_switch;
	private ToggleButton vibration_switch;
	private LinearLayout theme_blue_left;
	private ImageButton theme_blue;
	private ImageButton theme_green;
	private LinearLayout theme_blue_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_setting);
		initView();
	}

	private void initView() {
		ps = new PreferenceStorage(this);
		voice = ps.getVoice();
		voice_switch = (ToggleButton) findViewById(R.id.voice_switch);
		// The image and checked state are set before the listener is attached, so this initial
		// setChecked writes nothing back to storage.
		if (voice.equals("\u662f")) {
			voice_switch.setButtonDrawable(R.drawable.sys_set_on);
		} else {
			voice_switch.setButtonDrawable(R.drawable.sys_set_off);
		}
		voice_switch.setChecked(voice.equals("\u662f"));
		// Each change stores the matching literal and swaps the image. The next time the screen
		// opens, it reads back the state saved here.
		voice_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ps.setIsVoice("\u662f");
					voice_switch.setButtonDrawable(R.drawable.sys_set_on);
				} else {
					ps.setIsVoice("\u5426");
					voice_switch.setButtonDrawable(R.drawable.sys_set_off);
				}
			}
		});
		// The vibration switch follows the same pattern and literals as the voice switch, using
		// its own preference.
		status = ps.getIsVibration();
		vibration_switch = (ToggleButton) findViewById(R.id.vibration_switch);
		if (status.equals("\u662f")) {
			vibration_switch.setButtonDrawable(R.drawable.sys_set_on);
		} else {
			vibration_switch.setButtonDrawable(R.drawable.sys_set_off);
		}
		vibration_switch.setChecked(status.equals("\u662f"));
		vibration_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ps.setIsVibration("\u662f");
					vibration_switch.setButtonDrawable(R.drawable.sys_set_on);
				} else {
					ps.setIsVibration("\u5426");
					vibration_switch.setButtonDrawable(R.drawable.sys_set_off);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	public void goBack(View v) {
		finish();
	}
}
