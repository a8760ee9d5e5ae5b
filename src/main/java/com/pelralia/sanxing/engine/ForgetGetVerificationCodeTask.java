/*
 * Asks the server to send an SMS code to the given username during sign-up and maps the reply to
 * exactly one Handler message. A reply that begins with "{" counts as sent, one exact server text
 * means the name is taken, and anything else, including null, is a failure.
 */
package com.pelralia.sanxing.engine;

import android.os.Handler;

import com.pelralia.sanxing.activity.PhoneRegisterMainActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册时获取短信验证码
 */
public class ForgetGetVerificationCodeTask extends AbstractHttpTask {

	private Handler handler;

	private String username;

	public ForgetGetVerificationCodeTask(Handler handler, String username) {
		this.handler = handler;
		this.username = username;
	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		// Only the access key and username are sent. No stored login is read, unlike the other
		// tasks, so no Context is needed.
		parameters.add(new BasicNameValuePair("username", username));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
		}
		String result = null;
		try {
			result = doPost3("http://api.backend.example/api/account/signup/get/smscode", entity);
		} catch (Exception ex) {
			handler.sendEmptyMessage(PhoneRegisterMainActivity.NET_ERROR);
			return;
		}
		// doPost3 gives the whole JSON on success, otherwise the "msg" text or null
		if (result != null && result.startsWith("{")) {
			handler.sendEmptyMessage(PhoneRegisterMainActivity.REGISTER_SUCCESS);  //验证码已发送
		} else if ("用户名已存在".equals(result)) {
			handler.sendEmptyMessage(PhoneRegisterMainActivity.USER_EXISTENCE);
		} else {
			handler.sendEmptyMessage(PhoneRegisterMainActivity.REGISTER_FAIL);
		}
	}
}
