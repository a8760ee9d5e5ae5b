/*
 * Changes the account password on the server and reports NET_ERROR, CHANGE_SUCCESS or CHANGE_FAIL
 * from ModiftUserPassword to the Handler. The username and current password are read from
 * PreferenceStorage when run() executes. Nothing in run() writes the new password back to
 * PreferenceStorage, so the stored value is still the old one after a success.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.os.Handler;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.ModiftUserPassword;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordTask extends AbstractHttpTask {
	
	private Handler handler;
	private String newPassword;
	
	private PreferenceStorage ps;
	
	public ChangePasswordTask(Context ctx, Handler handler, String newPassword){
		this.handler = handler;
		this.newPassword = newPassword;
		ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		parameters.add(new BasicNameValuePair("old_password", ps.getPassword()));
		// Only the new password goes through StringUtil.encodeMD5 here; old_password is sent
		// exactly as PreferenceStorage returns it.
		parameters.add(new BasicNameValuePair("new_password", StringUtil.encodeMD5(newPassword)));
		UrlEncodedFormEntity entity = null;
		boolean result;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		}catch(UnsupportedEncodingException e) {}
		try {
			result = doPost("https://service.example/api/account/password/change", entity);
		}catch(Exception ex){
			// Reached for any exception from doPost, such as a failure to connect within 3000 ms.
			// A non-200 status does not land here; it falls through to CHANGE_FAIL instead.
			handler.sendEmptyMessage(ModiftUserPassword.NET_ERROR);
			return;
		}
		if(result){
			handler.sendEmptyMessage(ModiftUserPassword.CHANGE_SUCCESS);
		}else{
			handler.sendEmptyMessage(ModiftUserPassword.CHANGE_FAIL);
		}
	}

}
