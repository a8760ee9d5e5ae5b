/*
 * Fetches one device's monthly energy data from the device/energy/month endpoint and posts the
 * JSON to the given Handler. The request carries the access key, the stored username and password,
 * and the MAC address, but no time zone. A request that throws posts the empty message 0. A
 * non-empty response is posted as message 4369 with the JSON as its obj.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.storage.PreferenceStorage;

/**
 * 查询一年日期时间方法
 * */
public class QueryYearPowerTask extends AbstractHttpTask {
    
    private static final String TAG = "QueryTwentyFourPowerTask";
    private Handler handler;
    private String macAddress;
    private PreferenceStorage ps;
    
    public QueryYearPowerTask(Context ctx, String macAddress, Handler handler){
        this.handler = handler;
        this.macAddress = macAddress;
        this.ps = new PreferenceStorage(ctx);
    }
    
    @Override
    public void run() {
        queryOneYear();
    }
    
    private void queryOneYear(){

    	Uri uri = Uri.parse("https://api.backend.example/api/device/energy/month");
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
        builder.appendQueryParameter("username", ps.getUsername());
        builder.appendQueryParameter("password", ps.getPassword());
        builder.appendQueryParameter("macAddress", macAddress);
        String urlString = builder.build().toString();
        String json = null;
        try {
            json = doGet(urlString);
        } catch (Exception ex) {
            // Failure is signalled with what = 0; like the 24-hour task it does not return, so the
            // isEmptyJson check still runs with json null.
            handler.sendEmptyMessage(0);
            Log.e(TAG, ex.getMessage(), ex);
        }
        if (!StringUtil.isEmptyJson(json)) {
            handler.sendMessage(handler.obtainMessage(4369, json));
        }    	
    }
}
