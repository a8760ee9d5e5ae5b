/*
 * Shared base for the activity classes here, giving them a short toast that picks PadToast or the
 * platform Toast.
 */
package com.pelralia.droid.app;

import android.app.Activity;
import android.widget.Toast;

import com.pelralia.droid.ui.PadToast;

/**
 * 程序所有Activity的基类
 */

public abstract class BuguActivity extends Activity {

	/**
     * 显示消息提示
     * @param msg 所要显示的消息字符串
     */
    protected void showToast(String msg) {
    	// The cast requires the app's Application class to be BuguApplication, or it throws
    	// ClassCastException.
    	BuguApplication app = (BuguApplication) getApplicationContext();
    	if (app.isPad()) {
    		PadToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    	} else {
    		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    	}
    }
	
}
