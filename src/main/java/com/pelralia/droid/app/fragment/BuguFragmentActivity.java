/*
 * FragmentActivity base shared by the back-key variants. showToast picks PadToast when the
 * application reports a pad and the platform Toast otherwise, both with short duration.
 */
package com.pelralia.droid.app.fragment;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.pelralia.droid.app.BuguApplication;
import com.pelralia.droid.ui.PadToast;

/**
 * 自定义FragmentActivity基类
 */
public abstract class BuguFragmentActivity extends FragmentActivity {

	/**
	 * 显示短时间的Toast信息
	 * 
	 * @param msg
	 *            信息内容
	 */
	protected void showToast(String msg) {
		// The application context must be a BuguApplication, or this cast throws
		// ClassCastException.
		BuguApplication app = (BuguApplication) getApplicationContext();
		if (app.isPad()) {
			PadToast.makeText(BuguFragmentActivity.this, msg, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(BuguFragmentActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}

}
