/*
 * One-button hint dialog: hint shows msg under a fixed title, and the confirm button has a null
 * listener, so it only dismisses.
 */
package com.pelralia.droid.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 只有一个确定按钮的提示对话框
 */
public class BuguDialog {

	private Context context;

	public BuguDialog(Context context) {
		this.context = context;
	}

	/**
	 * 显示提示消息
	 */
	public void hint(String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

}
