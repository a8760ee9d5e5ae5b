/*
 * Lets the user share the device named by the "item" intent extra with another account, entered as
 * a phone number, or open ShareManageActivity for that device. Tapping send runs checks on the
 * trimmed input in order; each failed check shows a toast and stops. When every check passes,
 * SharedTask runs on a new thread and reports through handler, which closes the progress dialog
 * and, on success, closes this screen.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelralia.sanxing.R;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.SharedTask;
import com.pelralia.sanxing.storage.PreferenceStorage;

public class SharedActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "SharedActivity";
	public static final int NET_ERROR = 0;// 服务器网络错误
	public static final int SHARED_SUCCESS = 1;
	public static final int SHARED_FAIL = 2;
	private Intent intent;
	private Device item;
	private EditText phone_et;
	private Button sent;
	private Button share_manage;

	private String phone;
	private String username;
	/**
	 * This value is passed to SharedTask as it is. A value of -1 would stop sending with a toast.
	 */
	private int shareType = 0;
	private boolean isShareDevice = false;

	private String macAddress;
	private PreferenceStorage ps;
	private boolean isShareNumber = false;
	private String userName;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shared);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		intent = getIntent();
		if (intent != null) {
			// The "item" extra holds the device mac. It is forwarded under the key "mac" when
			// opening ShareManageActivity.
			macAddress = intent.getStringExtra("item");
			item = DeviceHolder.getInstance().getDevice(macAddress);
		}
		ps = new PreferenceStorage(getApplicationContext());
		// The stored username is compared with the entered number to stop a user sharing with
		// their own account.
		userName = ps.getUsername();
		phone_et = (EditText) findViewById(R.id.phone_et);
		sent = (Button) findViewById(R.id.sent);
		sent.setOnClickListener(this);
		share_manage = (Button) findViewById(R.id.share_manage);
		share_manage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_manage:
			Intent intent = new Intent(getApplicationContext(), ShareManageActivity.class);
			intent.putExtra("mac", macAddress);
			startActivity(intent);
			break;
		case R.id.sent:
			// Trimming happens before every check, so input made only of spaces counts as empty.
			phone = phone_et.getText().toString().trim();
			if (phone.equals("") || phone.equals("")) {
				Toast.makeText(this, getResources().getString(R.string.put_numer), Toast.LENGTH_SHORT).show();
				break;
			}
			if (phone_et.getText().toString().trim() == null || "".equals(phone_et.getText().toString().trim())) {
				Toast.makeText(this, getResources().getString(R.string.please_putin_number), Toast.LENGTH_SHORT).show();
				break;
			}
			// Only lengths 11 to 13 inclusive pass. For example, 10 characters is rejected, 11 is
			// accepted and 14 is rejected.
			if (phone_et.getText().toString().trim().length() < 11 || phone_et.getText().toString().trim().length() > 13) {
				Toast.makeText(this, getResources().getString(R.string.number_wrong), Toast.LENGTH_SHORT).show();
				break;
			}
			if (shareType == -1) {
				Toast.makeText(this, getResources().getString(R.string.put_type), Toast.LENGTH_SHORT).show();
				break;
			}
			// This is an exact string match against the stored username, with a fixed escaped
			// toast text. A number that differs only by a leading code passes this check.
			if (userName.equals(phone)) {
				Toast.makeText(getApplicationContext(), "\u540c\u4e00\u4e2a\u8d26\u53f7\u4e0d\u80fd\u518d\u8fdb\u884c\u5206\u4eab", Toast.LENGTH_SHORT).show();
				break;
			}
			// The progress dialog opens after the thread starts. It is closed by whichever result
			// message arrives.
			SharedTask task = new SharedTask(this, handler, phone, shareType, macAddress);
			new Thread(task).start();
			showDialog();
			break;
		default:
			break;
		}
	}

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String tip;
			switch (msg.what) {
			case NET_ERROR:
				dismissDialog();
				tip = getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(SharedActivity.this, tip, Toast.LENGTH_SHORT).show();
				break;
			// Success closes the dialog, shows a toast and finishes, returning to the previous
			// screen. Failure keeps the screen open so the number can be edited.
			case SHARED_SUCCESS:
				dismissDialog();
				Toast.makeText(SharedActivity.this, getResources().getString(R.string.shared_success), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SHARED_FAIL:
				Toast.makeText(SharedActivity.this, getResources().getString(R.string.shared_fail), Toast.LENGTH_SHORT).show();
				dismissDialog();
				break;
			default:
				break;
			}
		}

	};
	
	private void showDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.tip_forget_password_wait));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
