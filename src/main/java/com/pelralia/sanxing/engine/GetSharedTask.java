/*
 * Sends the user's answer to a share, shareId with agree or decline, to the server with the saved
 * credentials as a form post. The result is reported to the Handler as one of
 * MessageListActivity's codes. run sends exactly one message: NET_ERROR if the post throws,
 * otherwise GET_SHARED_SUCCESS or GET_SHARED_FAIL according to doPost's boolean.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.os.Handler;

import com.pelralia.sanxing.activity.MessageListActivity;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GetSharedTask extends AbstractHttpTask {

	private Handler handler;
	private PreferenceStorage ps;

	private String shareId;
	private boolean isAgree;
	public GetSharedTask(Context context, Handler handler, String shareId,
			boolean isAgree) {
		this.handler = handler;
		this.shareId = shareId;
		this.isAgree = isAgree;
		ps = new PreferenceStorage(context);
	}

	@Override
	public void run() {
		String user = ps.getUsername();
		String pass = ps.getPassword();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", user));
		parameters.add(new BasicNameValuePair("password", pass));
		parameters.add(new BasicNameValuePair("shareId", shareId));
		// The flag goes out as the text "true" or "false" through string concatenation.
		parameters.add(new BasicNameValuePair("isAgree", isAgree + ""));
		

		UrlEncodedFormEntity entity = null;
		// UTF-8 is a required charset, so this catch is not expected to run.
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		boolean success = false;
		try {
			// Any exception, network or otherwise, becomes NET_ERROR; a false return is reported
			// separately as GET_SHARED_FAIL.
			success = doPost("https://appserver.example/api/shareHistory/response", entity);
		} catch (Exception e) {
			handler.sendEmptyMessage(MessageListActivity.NET_ERROR);
			return;
		}

		if (success) {
			handler.sendEmptyMessage(MessageListActivity.GET_SHARED_SUCCESS);
		} else {
			handler.sendEmptyMessage(MessageListActivity.GET_SHARED_FAIL);
		}
	}

}
