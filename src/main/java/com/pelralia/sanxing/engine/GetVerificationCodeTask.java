/*
 * Asks the server to send an SMS verification code for a password reset to the given username, and
 * reports the outcome to the Handler with ForgetPasswordMainActivity's codes. run posts the
 * username, then tries to parse the reply as JSON. The outcome depends on whether that parse
 * succeeds, not on any field inside the reply.
 */
package com.pelralia.sanxing.engine;

import android.os.Handler;

import com.pelralia.sanxing.activity.ForgetPasswordMainActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetVerificationCodeTask extends AbstractHttpTask {
	
	
	private Handler handler;
	
	private String username;

	public GetVerificationCodeTask(Handler handler,String username) {
		this.handler = handler;
		this.username = username;
		
	}

	@Override
	public void run() {
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", username));

		UrlEncodedFormEntity entity = null;
		try{
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		}catch(UnsupportedEncodingException ex){
			
		}
		
		String result = null;
		try {
			result = doPost3("http://appserver.example/api/account/password/get/smscode", entity);
			
			// A null result makes this constructor throw, which is how the catch below tells a
			// network failure apart from a text refusal.
			JSONObject jo = new JSONObject(result);
			boolean isSuccess = jo.optBoolean("success");
			boolean isFalse = jo.optBoolean("false");
			
			if (!isSuccess && isFalse) {
				String msg = jo.optString("msg");
			}
		} catch(Exception ex) {
			// doPost3 gives a refusal's "msg" text, which is no JSON; null when the server was not reached
			handler.sendEmptyMessage(result == null ? ForgetPasswordMainActivity.NET_ERROR
					: "用户名不存在".equals(result) ? ForgetPasswordMainActivity.USER_INEXISTENCE : ForgetPasswordMainActivity.SIGNUP_FAIL);
			return;
		}
		
		// The flag is fixed at true, so every reply that parsed as a JSON object sends
		// SIGNUP_SUCCESS, whatever its "success" field says.
		boolean isSuccess = true;	
		
		if (isSuccess) {
			handler.sendEmptyMessage(ForgetPasswordMainActivity.SIGNUP_SUCCESS);
		} else {
			handler.sendEmptyMessage(ForgetPasswordMainActivity.SIGNUP_FAIL);
		}
	}
}
