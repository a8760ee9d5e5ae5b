/*
 * Posts a delete request for one feedback id using the saved login and reports the outcome to the
 * caller's Handler. run calls doPost synchronously on the calling thread and always sends exactly
 * one message. That message is NET_ERROR if the post throws, and otherwise the success or fail
 * code, chosen by doPost's boolean result.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.os.Handler;

import com.pelralia.sanxing.activity.FeedbackActivity;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 删除一条用户反馈
 */
public class DeleteFeedBackTask extends AbstractHttpTask {

	private Handler handler;
	private String id;

	private PreferenceStorage ps;

	public DeleteFeedBackTask(Context ctx, Handler handler, String id) {
		this.handler = handler;
		this.id = id;
		// Preferences are opened once here, but username and password are read only in run, so the
		// request carries the values stored at send time.
		ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
		parameters.add(new BasicNameValuePair("id", id));
		UrlEncodedFormEntity entity = null;
		boolean success;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		try {
			success = doPost("https://service.example/api/feedback/delete", entity);
		} catch (Exception ex) {
			handler.sendEmptyMessage(FeedbackActivity.NET_ERROR);
			return;
		}
		if (success) {
			handler.sendEmptyMessage(FeedbackActivity.DELETE_FEEDBACK_SUCCESS);  //删除反馈成功
		} else {
			handler.sendEmptyMessage(FeedbackActivity.DELETE_FEEDBACK_FAIL);  //删除反馈失败
		}
	}
}
