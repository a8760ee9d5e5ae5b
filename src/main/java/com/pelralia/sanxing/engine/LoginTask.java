/*
 * Logs in with the username, password and token held in PreferenceStorage, posting them with the
 * app version as a UTF-8 form. It reports the outcome to the caller's handler using
 * PhoneLoginMainActivity codes. On success it stores the returned sex, nickname and photo name
 * back into preferences before signaling. Each run sends exactly one message: NET_ERROR,
 * USERNAME_ERROR, PASSWORD_ERROR, LOGIN_FAIL or LOGIN_SUCCESS.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.PhoneLoginMainActivity;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录任务
 * 
 */
public class LoginTask extends AbstractHttpTask{
	
	private Handler handler;
	private PreferenceStorage ps;
	private String appVersion;
	private String country;
	
	public LoginTask(Context ctx, Handler handler){
		this.handler = handler;
		ps = new PreferenceStorage(ctx);
		// If the package lookup fails, appVersion stays null.
		PackageInfo pi = null;
		try {
			pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if(pi != null){
			appVersion = pi.versionName;
		}
		country = ctx.getResources().getConfiguration().locale.getCountry();
	}
	
	@Override
	public void run(){
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
        parameters.add(new BasicNameValuePair("appType", "1"));
        parameters.add(new BasicNameValuePair("appVersion", appVersion));
		parameters.add(new BasicNameValuePair("token", ps.getToken()));
		UrlEncodedFormEntity entity = null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String json;
		boolean result= false;
		try {
			// Any failure of the request ends the task here with NET_ERROR, and nothing else is
			// sent.
			json = doPost3("https://api.example/api/account/login", entity);
		} catch (Exception e) {
			handler.sendEmptyMessage(PhoneLoginMainActivity.NET_ERROR);
			return;
		} 
		if(!StringUtil.isEmptyJson(json)){
			// Two fixed plain-text replies are matched before any JSON parsing, since they are not
			// JSON and would otherwise end in LOGIN_FAIL.
			if(json.equals("用户名不存在")){
				handler.sendEmptyMessage(PhoneLoginMainActivity.USERNAME_ERROR);
			}else if(json.equals("密码输入错误")){
				handler.sendEmptyMessage(PhoneLoginMainActivity.PASSWORD_ERROR);
			}else{
				try {
					JSONObject root = new JSONObject(json);
					// optInt and optString fall back to 0 and an empty string for absent fields. A
					// JSON object missing them still counts as success and overwrites the stored
					// values; result is set only after all three writes.
					ps.setUserSex(root.optInt("sex"));
					ps.setUsernickname(root.optString("nickname"));
					ps.setUserPhoto(root.optString("imageName"));
				result=true;
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PhoneLoginMainActivity.LOGIN_FAIL);
				}
				
			}
			
			if (result) {
				handler.sendEmptyMessage(PhoneLoginMainActivity.LOGIN_SUCCESS);
			}
			
		}else{
			handler.sendEmptyMessage(PhoneLoginMainActivity.LOGIN_FAIL);
		}
		
	}

	
}
