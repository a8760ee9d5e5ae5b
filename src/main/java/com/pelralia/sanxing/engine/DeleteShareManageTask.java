/*
 * Posts a request that cancels one share by shareId, authenticated with the stored username and
 * password hash, and reports back through a Handler. run calls doPost synchronously and sends one
 * message per call: NET_ERROR if the post throws, otherwise success or failure depending on
 * doPost's result.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.os.Handler;

import com.pelralia.sanxing.activity.ShareManageActivity;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 取消一条分享
 */
public class DeleteShareManageTask extends AbstractHttpTask {

	private Handler handler;
	private String shareId;

	private PreferenceStorage ps;

	public DeleteShareManageTask(Context ctx, Handler handler, String shareId) {
		this.handler = handler;
		this.shareId = shareId;
		ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		// getPassword returns the stored MD5 hash, not the plain text, so the server receives the
		// hash.
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
		parameters.add(new BasicNameValuePair("shareId", shareId));
		UrlEncodedFormEntity entity = null;
		boolean success;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		try {
			success = doPost("https://appserver.example/api/shareHistory/delete", entity);
		} catch (Exception ex) {
			handler.sendEmptyMessage(ShareManageActivity.NET_ERROR);
			return;
		}
		if (success) {
			handler.sendEmptyMessage(ShareManageActivity.DELETE_SHAREMANAGE_SUCCESS);  //删除分享成功
		} else {
			// The failure case uses the literal what-code 6, so the receiving handler must treat 6
			// as the delete-failed case.
			handler.sendEmptyMessage(6);
		}
	}
}
