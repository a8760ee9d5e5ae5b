/*
 * Splash screen that waits SPLASH_TIME ms, then opens MainActivity or LoginMainActivity depending
 * on the application's logged-in flag, and finishes itself.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.pelralia.sanxing.MyApplication;

/**
 * 启动页。Opened by a push notification tap: after a short splash it brings back the device
 * list when the user is logged in, otherwise the entry screen.
 */
public class LoginStartActivity extends Activity {

	private static final int SPLASH_TIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_start_activity);
		// The Handler is created on the main thread, so run executes there; finishing this
		// activity early does not cancel the posted Runnable.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent;
				if (MyApplication.getInstance().isAlreadyLogin()) {
					// An open device list is brought to the front instead of a second one.
					intent = new Intent(LoginStartActivity.this, MainActivity.class);
					// With these flags an existing MainActivity gets the intent in onNewIntent
					// instead of being recreated, and any screens above it are closed.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else {
					intent = new Intent(LoginStartActivity.this, LoginMainActivity.class);
				}
				startActivity(intent);
				// Finishing right after starting keeps the splash out of the back stack.
				finish();
			}
		}, SPLASH_TIME);
	}
}
