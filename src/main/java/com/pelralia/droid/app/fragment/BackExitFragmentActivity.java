/*
 * Activity base that answers the back key with a confirmation dialog instead of finishing. The
 * positive button calls the subclass's onExit and the negative button only dismisses. onKeyDown
 * returns true for back so the default finish never runs, and false for other keys.
 */
package com.pelralia.droid.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Android的Activity基类 <br>
 * 可通过弹出窗口来确认退出程序
 */
public abstract class BackExitFragmentActivity extends BuguFragmentActivity {

	public BackExitFragmentActivity() {
		super();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isHandled = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("确定要退出吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int which) {
					onExit();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int which) {
					// do nothing
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
		}
		return isHandled;
	}

	/**
	 * Called on the main thread only after the user confirms; the subclass decides how to close
	 * the app.
	 */
	protected abstract void onExit();

}
