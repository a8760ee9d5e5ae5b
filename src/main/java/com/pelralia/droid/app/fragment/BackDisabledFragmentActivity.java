/*
 * Activity base whose onKeyDown consumes the back key by returning true for it, so back never
 * closes the activity; every other key returns false without reaching the superclass handler.
 */
package com.pelralia.droid.app.fragment;

import android.view.KeyEvent;

/**
 * Android的Activity基类 <br>
 * 不可通过返回键来退出Activity
 */
public abstract class BackDisabledFragmentActivity extends BuguFragmentActivity {

	public BackDisabledFragmentActivity() {
		super();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isHandled = true;
		}
		return isHandled;
	}

}
