/*
 * Posts the user's feedback text to the feedback endpoint on whatever thread runs this task, then
 * reports the outcome to the given Handler as one of three FeedbackActivity codes. The username
 * and password are read from PreferenceStorage inside run(), not in the constructor, so the
 * request uses whatever is stored when the task runs. NET_ERROR covers any exception from doPost.
 * ADD_FEEDBACK_FAIL covers both a non-200 status and a reply whose "success" flag is not true.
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

public class AddFeedBackTask extends AbstractHttpTask {
	
	private Handler handler;
	private String content;
	
	private PreferenceStorage ps;
	
	public AddFeedBackTask(Context ctx, Handler handler, String content){
		this.handler = handler;
		this.content = content;
		ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		String user = ps.getUsername();
		String pass = ps.getPassword();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", user));
		parameters.add(new BasicNameValuePair("password", pass));
		parameters.add(new BasicNameValuePair("content", content));
		UrlEncodedFormEntity entity = null;
		boolean success;
		try {
			// Encodes the four fields as a form body in UTF-8, so non-ASCII feedback text is
			// percent-encoded byte by byte.
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {}
		try {
			success = doPost("https://service.example/api/feedback/add", entity);
		}catch(Exception ex) {
			// Returns straight after sending, so each run sends exactly one message.
			handler.sendEmptyMessage(FeedbackActivity.NET_ERROR);
			return;
		}
		if(success){
			handler.sendEmptyMessage(FeedbackActivity.ADD_FEEDBACK_SUCCESS);  //表示用户反馈意见提交成功
		}
		else{
			handler.sendEmptyMessage(FeedbackActivity.ADD_FEEDBACK_FAIL);  //表示用户反馈意见提交失败
		}
	}

}
