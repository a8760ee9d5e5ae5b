/*
 * Base activity that answers each back key press with a confirm dialog; the positive button calls
 * the subclass's onExit and the negative button only closes the dialog.
 */
package com.pelralia.droid.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 每次按返回键都提示用户是否要退出应用 
 */

public abstract class BackExitActivity extends BuguActivity {
	
	/* 按返回键，提示用户是否要退出应用 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("确定要退出吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onExit();
				}
				
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()  {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
				
			});
			Dialog dialog = builder.create();
			dialog.show();
			// Returning true consumes the back key, so the activity is not finished while the
			// dialog waits.
			handled = true;
		}
		// Other keys return false and reach no super handler.
		return handled;
	}
	
	/**
	 * 一个不接受参数也没有返回值的方法
	 * 当返回键被按下且对话框中的确认按钮也被按下后调用
	 */
	protected abstract void onExit();
	
}
