/*
 * Fetches the cumulative energy of one device with a GET request carrying the stored username and
 * password and the device MAC, then hands the raw reply to the handler. A non-empty reply goes out
 * as CUMULATIVEENERGY_SHOW_ENERGY with the JSON string as the object, and an empty one as
 * CUMULATIVEENERGY_NULL_ENERGY.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.EnergyMenuActivity;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 *
 * 查询一段时间内累计的电量
 * 
 */
public class QueryCumulativeEnergyTask extends AbstractHttpTask{

	private static final String TAG = "QueryCumulativeEnergyTask";
    private PreferenceStorage ps;
    private Handler handler;
    private String macAddress;
    private int year;
    private int month;
    
    public QueryCumulativeEnergyTask(Context ctx, String macAddress, Handler handler){
		this.handler = handler;
		this.macAddress = macAddress;
        this.year = year;
        this.month = month;
		ps = new PreferenceStorage(ctx);
	}
	
	@Override
	public void run() {
	    queryOneMonth();
	}
	
	private void queryOneMonth() {
		//设备时区相对GMT的小时偏移
		TimeZone zone =Calendar.getInstance().getTimeZone();
		int hour=zone.getOffset(new Date().getTime())/(60*60*1000);
		
		Uri uri = Uri.parse("https://api.example/api/device/energy/aggregate");
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
		builder.appendQueryParameter("username", ps.getUsername());
		builder.appendQueryParameter("password", ps.getPassword());
		builder.appendQueryParameter("macAddress", macAddress);
		String url = builder.build().toString();
		String json = null;
		try{
			// On failure CUMULATIVEENERGY_NET_ERROR is sent, but the method does not return. json
			// stays null and still reaches the emptiness check below, whose result decides the
			// second message.
			json = doGet(url);
		}
		catch(Exception e){
			handler.sendEmptyMessage(EnergyMenuActivity.CUMULATIVEENERGY_NET_ERROR);
			Log.e(TAG, e.getMessage(), e);
		}
		if(!StringUtil.isEmptyJson(json)){
			// The JSON text is passed unparsed; the receiving handler does the parsing.
			handler.sendMessage(handler.obtainMessage(EnergyMenuActivity.CUMULATIVEENERGY_SHOW_ENERGY, json));
		} else {
			// The object here is whatever isEmptyJson judged empty, including null after a failed
			// request.
			handler.sendMessage(handler.obtainMessage(EnergyMenuActivity.CUMULATIVEENERGY_NULL_ENERGY, json));
		}
	}

}
