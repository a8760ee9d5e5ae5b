/*
 * Posts a username and SMS code as a UTF-8 form to the password-reset validation endpoint through
 * AbstractHttpTask.doPost. It reports the result to the handler as one of three
 * ForgetPasswordMainActivity codes: network error, success or failure.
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

public class ValidationSecurityCodeTask extends AbstractHttpTask {
	
	private Handler handler;
	private String username;
	private String smsCode;
	
	/**
	 * The code is passed before the username, the reverse of the field order.
	 */
	public ValidationSecurityCodeTask(Handler handler, String smsCode, String username) {
		this.handler = handler;
		this.username = username;
		this.smsCode = smsCode;
	}
	
	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", username));
		parameters.add(new BasicNameValuePair("smsCode", smsCode));
		UrlEncodedFormEntity entity = null;
		try {
			// UTF-8 is a required charset in Java, so this catch is not reached in practice.
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
		}
		boolean valid = false;
		String url = "https://sanxing.example/api/account/password/validate/smscode";
		try {
			// Any exception from doPost sends NET_ERROR1 and ends the run; otherwise the returned
			// boolean picks SIGNUP_SUCCESS1 or SIGNUP_FAIL1.
			valid = doPost(url, entity);
		} catch (Exception ex) {
			handler.sendEmptyMessage(ForgetPasswordMainActivity.NET_ERROR1);
			return;
		}
		if (valid)
			handler.sendEmptyMessage(ForgetPasswordMainActivity.SIGNUP_SUCCESS1);
		else
			handler.sendEmptyMessage(ForgetPasswordMainActivity.SIGNUP_FAIL1);
	}

}
