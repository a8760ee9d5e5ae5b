/*
 * Sends the user's sex, nickname and image name to the account-settings endpoint, authenticated
 * with the stored username and password. The result reaches the Handler as a bare integer: 0 when
 * doPost throws, 0x1111 when it returns true, and 0x2222 otherwise. The receiving handler must
 * compare against these same literals, since no named constants are used.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.os.Handler;

import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ChangeUserInfoTask extends AbstractHttpTask {
	
	private Handler handler;
	private int sex;
	private String nickname;
	private String imageName;
	
	private PreferenceStorage ps;
	
	public ChangeUserInfoTask(Context ctx, Handler handler, int sex, String nickname, String imageName){
		this.handler = handler;
		this.sex = sex;
		this.nickname = nickname;
		this.imageName = imageName;
		ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
		// sex goes out as its decimal text, so 1 becomes "1".
		parameters.add(new BasicNameValuePair("sex", String.valueOf(sex)));
		parameters.add(new BasicNameValuePair("nickname", nickname));
		// imageName is sent only as a string field; this request uploads no file.
		parameters.add(new BasicNameValuePair("imageName", imageName));
		UrlEncodedFormEntity entity = null;
		boolean result;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		}catch(UnsupportedEncodingException e) {}
		try {
			result = doPost("https://service.example/api/account/set", entity);
		}catch(Exception ex){
			// Sent for any exception from doPost, and the early return stops either result code
			// from being sent as well.
			handler.sendEmptyMessage(0);
			return;
		}
		if(result){
			handler.sendEmptyMessage(0x1111);
		}else{
			handler.sendEmptyMessage(0x2222);
		}
	}

}
