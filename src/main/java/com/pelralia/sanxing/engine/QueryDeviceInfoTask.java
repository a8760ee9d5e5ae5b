/*
 * Posts the stored username and password with a device MAC to the device-detail service and copies
 * six fields of the JSON reply into a String map for the handler. index picks the success code: 1
 * uses DeviceInformationActivity.HTTP_SUCCESS, 2 uses AboutMainActivity.HTTP_SUCCESS, 3 uses the
 * literal 65535, and any other value sends nothing on success. A failed request sends 0, and an
 * empty reply sends 8738.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.AboutMainActivity;
import com.pelralia.sanxing.activity.DeviceInformationActivity;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 查询设备详情
 * 
 */
public class QueryDeviceInfoTask extends AbstractHttpTask{

	private PreferenceStorage ps;
	private String mac;
	private Handler handler;
	private int index;

	public QueryDeviceInfoTask(Context ctx, Handler handler, String mac,int index) {
		this.handler = handler;
		this.mac = mac;
		ps = new PreferenceStorage(ctx);
		this.index=index;
		
	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
		parameters.add(new BasicNameValuePair("macAddress", mac));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String json;
		try {
			json = doPost3("https://api.example/api/deviceDetail/list", entity);
		} catch (Exception e) {
			// Any exception from the request ends the task after this single 0 message.
			handler.sendEmptyMessage(0);
			return;
		}
			if (StringUtil.isEmptyJson(json)) {
				handler.sendEmptyMessage(8738);
			} else {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				try {
					// Fields absent from the reply become empty strings through optString. If the
					// text is not a JSON object, the exception is only printed and the empty map
					// is still sent below.
					JSONObject root = new JSONObject(json);
					hashMap.put("totalOnlineTime", root.optString("totalOnlineTime"));
					hashMap.put("connectCount", root.optString("connectCount"));
					hashMap.put("version", root.optString("version"));
					hashMap.put("upgradeVersion", root.optString("upgradeVersion"));
					hashMap.put("upgradeUrl", root.optString("upgradeUrl"));
					hashMap.put("ipAddress", root.optString("ipAddress"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (index==1) {
					// Message.obtain makes the handler the target, so the map is delivered to the
					// same handler the task was built with.
					Message msg = Message.obtain(handler, DeviceInformationActivity.HTTP_SUCCESS, hashMap);
					handler.sendMessage(msg);
				} else if(index==2){
					Message msg = Message.obtain(handler, AboutMainActivity.HTTP_SUCCESS, hashMap);
					handler.sendMessage(msg);
				}else if(index==3){
					Message msg = Message.obtain(handler, 65535, hashMap);
					handler.sendMessage(msg);
				}
			}

	}	
}
