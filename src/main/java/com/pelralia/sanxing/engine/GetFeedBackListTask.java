/*
 * Fetches the feedback list with a GET that carries the access key and stored login as query
 * parameters, then hands the JSON to the Handler. It sends what-code 0 if the request throws, 3
 * with the JSON as obj unless StringUtil.isEmptyJson reports it empty, and 4 otherwise.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.storage.PreferenceStorage;

/**
 * 获取用户反馈列表
 */
public class GetFeedBackListTask extends AbstractHttpTask {

	private static final String TAG = "GetFeedBackListTask";
	private Handler handler;
	private PreferenceStorage ps;

	public GetFeedBackListTask(Context ctx, Handler handler) {
		this.handler = handler;
		ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		Uri.Builder builder = Uri.parse("https://service.example/api/feedback/list").buildUpon();
		// appendQueryParameter percent-encodes each value, so credentials with reserved characters
		// still form a valid URL.
		builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
		builder.appendQueryParameter("username", ps.getUsername());
		builder.appendQueryParameter("password", ps.getPassword());
		String json = null;
		try {
			json = doGet(builder.build().toString());
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
			handler.sendEmptyMessage(0);
			return;
		}
		if (!StringUtil.isEmptyJson(json)) {
			handler.sendMessage(handler.obtainMessage(3, json));  //获取反馈列表成功
		} else {
			handler.sendEmptyMessage(4);
		}
	}
}
