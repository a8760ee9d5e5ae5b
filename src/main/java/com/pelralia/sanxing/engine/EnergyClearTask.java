/*
 * Sends the device's current total energy reading for one MAC to the server so that it becomes the
 * new zero point, then passes the server's JSON reply to the Handler. Any exception is only logged
 * and leaves the reply null. As a result, network failures and server refusals both end as
 * ENERGYCLEAR_NET_ERROR.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.pelralia.sanxing.activity.EnergyMenuActivity;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 电量清空：把设备当前的累计电量记为新的起点
 */
public class EnergyClearTask extends AbstractHttpTask {

	private static final String TAG = "EnergyClearTask";
	private PreferenceStorage ps;
	private Handler handler;
	private String macAddress;
	private float totalEnergy;

	public EnergyClearTask(Context ctx, String macAddress, Handler handler, float totalEnergy) {
		this.handler = handler;
		this.macAddress = macAddress;
		this.totalEnergy = totalEnergy;
		ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
		parameters.add(new BasicNameValuePair("macAddress", macAddress));
		// Float concatenation uses Float.toString, so 12.5f is sent as "12.5", and values of 10^7
		// or more switch to exponent form such as "1.0E7".
		parameters.add(new BasicNameValuePair("totalEnergy", totalEnergy + ""));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String json = null;
		try {
			json = doPost3("https://api.example/api/device/energy/clear", entity);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// 成功时返回 {"setTime":ms,"totalEnergy":kWh}，失败时为 msg 文本或 null
		if (json != null && json.startsWith("{")) {
			// The raw JSON string travels as the message obj, and the receiving handler parses it.
			handler.sendMessage(handler.obtainMessage(EnergyMenuActivity.ENERGYCLEAR_SHOW_ENERGY, json));
		} else {
			handler.sendEmptyMessage(EnergyMenuActivity.ENERGYCLEAR_NET_ERROR);
		}
	}
}
