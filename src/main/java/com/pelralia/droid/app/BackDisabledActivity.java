/*
 * Base activity whose back key press is swallowed and does nothing.
 */
package com.pelralia.droid.app;

import android.view.KeyEvent;

/**
 * 某一页面的返回按钮不允许用户进行任何操作
 */

public abstract class BackDisabledActivity extends BuguActivity {
	
	/* 禁用返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			// Other keys return false without calling super.onKeyDown.
			return false;
		}
	}
	
}
