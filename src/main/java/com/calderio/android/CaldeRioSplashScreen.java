/*
 * Shows a splash layout locked to portrait and registers itself with MyActivityManager. After 1.5
 * seconds it opens CaldeRioDeviceCenterActivity and finishes itself. Until then, key events are
 * reported as handled and the back button does nothing.
 */
package com.calderio.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.pelralia.sanxing.activity.R;
import com.calderio.android.utils.CaldeRioUtils;

public class CaldeRioSplashScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager.getInstance().addActivity(this);
		CaldeRioUtils.setPortraitOrientationEnabled(this);
		setContentView(R.layout.calderio_xsplash_screen);

		startTimer();
	}


	private void startTimer() {
		Handler splashTimer = new Handler();
		// The runnable runs on the main thread, where onCreate created the Handler. Finishing
		// afterwards drops the splash from the back stack, so going back never returns to it.
		splashTimer.postDelayed(new Runnable() {
			public void run() {
				Intent configIntent = new Intent(CaldeRioSplashScreen.this,
						CaldeRioDeviceCenterActivity.class);
				startActivity(configIntent);
				CaldeRioSplashScreen.this.finish();
			}
		}, 1500L);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!CaldeRioUtils.isScreenXLarge(getApplicationContext())) {
		}
	}

	/**
	 * Returning true marks every key event as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public void onBackPressed() {

	}
}
