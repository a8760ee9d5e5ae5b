/*
 * Requests the share data for one macAddress with the saved credentials, and reports exactly one
 * outcome to the Handler. A network failure sends ShareManageActivity.NET_ERROR. A reply that
 * parses and has a true "success" field is passed on as message 3 with the raw JSON as its object.
 * Every other case sends GET_SHAREMANAGE_FAIL.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.ShareManageActivity;
import com.pelralia.sanxing.storage.FileStorage;
import com.pelralia.sanxing.storage.PreferenceStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShareManageTask extends AbstractHttpTask{

	private static final String TAG = "GetShareManageTask";
	private Handler handler;
	private PreferenceStorage ps;
	private FileStorage fs;
	
	private String macAddress;
	
	private boolean result = false;
	
	public GetShareManageTask(Context context, Handler handler, String macAddress){
		this.handler = handler;
		ps = new PreferenceStorage(context);
		fs = new FileStorage();
		this.macAddress = macAddress;
		
	}
	
	@Override
	public void run() {
		shareHistory();
	}
	
	private void shareHistory(){
		Uri uri = Uri.parse("https://appserver.example/api/shareHistory/get");
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
		builder.appendQueryParameter("username", ps.getUsername());
		builder.appendQueryParameter("password", ps.getPassword());
		builder.appendQueryParameter("macAddress", macAddress);
		String urlString = builder.build().toString();
		String json = null;
		JSONObject jo = null;
		try {
			json = doGet(urlString);
		} catch(Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
			handler.sendEmptyMessage(ShareManageActivity.NET_ERROR);
			return;
		}
		if(!StringUtil.isEmptyJson(json)){	
			// A parse error is only printed, so jo stays null and the code falls through to the
			// failure message.
			try {
				jo = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// optBoolean yields false when "success" is missing or not a boolean, so such replies
			// count as failures.
			if(jo != null && jo.optBoolean("success")){
				handler.sendMessage(handler.obtainMessage(3, json));
				return;
			}
		}
		handler.sendEmptyMessage(ShareManageActivity.GET_SHAREMANAGE_FAIL);
	}
}
