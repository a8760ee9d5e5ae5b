/*
 * Renames an infrared device passed in as a parcel. It rereads the stored record by address code,
 * shows its name with the caret at the end, and on confirm saves the trimmed name through
 * InfraredDeviceDao.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.InfraredDevice;

/**
 * Renames an infrared device. It returns RESULT_OK to the caller only after a successful
 * save.
 */
public class ModifyInfrareDeviceName extends Activity implements OnClickListener {

	private Button confirm_btn;
	private EditText modify_infrare_name_et;
	private InfraredDevice infraredDevice;
	private String infraredString;
	private Intent intent;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_infrare_name);
		intent = getIntent();
		if (intent != null) {
			// The caller must supply a bundle "infraredData" holding a parcel "infraredDevice".
			// Nothing here checks for their absence.
			Bundle bundle = intent.getBundleExtra("infraredData");
			infraredDevice = (InfraredDevice) bundle.getParcelable("infraredDevice");
			InfraredDeviceDao dao = new InfraredDeviceDao();
			// The parcel only supplies the address code; the record from the database replaces it,
			// so the stored name is the one shown and then updated.
			infraredDevice = dao.getByAddressCode(infraredDevice.getAddressCode());
			infraredString = infraredDevice.getName();
		}
		initView();
		
	}

	private void initView() {
		modify_infrare_name_et = (EditText) findViewById(R.id.modify_infrare_name_et);
		modify_infrare_name_et.setCursorVisible(false);
		modify_infrare_name_et.setOnClickListener(this);
		modify_infrare_name_et.setText(infraredString);
		// Moves the caret to the end of the prefilled name, e.g. after the 4th character of a
		// 4-character name.
		Editable editable = modify_infrare_name_et.getText();
		int length = editable.length();
		Selection.setSelection(editable, length);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				infraredString = modify_infrare_name_et.getText().toString().trim();
				// An empty or spaces-only name shows a prompt and keeps the screen open without
				// saving.
				if (StringUtil.isEmpty(infraredString)) {
					Toast.makeText(ModifyInfrareDeviceName.this, "请输入红外设备名称", Toast.LENGTH_SHORT).show();
					return;
				} else {
					infraredDevice.setName(infraredString);
					InfraredDeviceDao dao = new InfraredDeviceDao();
					dao.updateInfraredDevice(infraredDevice, false);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
	
	/**
	 * Finishing without setResult leaves the caller with RESULT_CANCELED.
	 */
	public void goBack(View view) {
        finish();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.modify_infrare_name_et:
				// The cursor, hidden in initView, appears once the field is tapped.
				this.modify_infrare_name_et.setCursorVisible(true);
				break;
		}
	}
}
