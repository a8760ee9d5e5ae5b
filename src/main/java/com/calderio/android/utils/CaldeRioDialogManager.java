/*
 * Shows the configuration result as an alert with the calderio title and one OK button.
 */
package com.calderio.android.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelralia.sanxing.activity.R;

/**
 * 配网结果提示框：6 成功，7 失败，8 超时
 */
public class CaldeRioDialogManager {

	private Activity activity;

	public CaldeRioDialogManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only 6 and 7 pick success and failure; every other value, 8 or not, shows the timeout
	 * message.
	 */
	public void showCustomAlertDialog(int dialogType) {
		int msg;
		switch (dialogType) {
		case 6:
			msg = R.string.alert_successfully_connected;
			break;
		case 7:
			msg = R.string.alert_connection_failed;
			break;
		default:
			msg = R.string.alert_connection_timeout;
			break;
		}
		// OK has a null listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle(R.string.alert_calderio_title)
				.setMessage(msg).setPositiveButton(R.string.calderio_string_ok, null).show();
	}
}
