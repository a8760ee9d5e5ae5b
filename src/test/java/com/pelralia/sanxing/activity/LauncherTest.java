package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.pelralia.sanxing.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppStart.Runner.class)
public class LauncherTest {

	@Test
	public void launcherShowsLoginAndRegister() throws Exception {
		Activity activity = AppStart.launch();
		assertTrue(activity instanceof LoginMainActivity);
		assertTrue(activity.getApplication() instanceof MyApplication);
		assertEquals("登录", ((Button) activity.findViewById(R.id.login_mian_btn)).getText().toString());
		assertEquals("注册", ((Button) activity.findViewById(R.id.login_main_reg_btn1)).getText().toString());
		AccountTest.sms(activity, "Hello"); // an SMS before any screen waits for a code: the app goes on
	}
}
