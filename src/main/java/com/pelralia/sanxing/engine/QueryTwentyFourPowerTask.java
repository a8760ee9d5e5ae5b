/*
 * Fetches one device's power readings from the device/watt endpoint and hands the JSON response to
 * the UI through the given Handler. The request is a GET whose query string carries the access
 * key, the stored username and password, the device's MAC address and the phone's current GMT
 * offset. A request that throws posts EnergyTodayFragment.NET_ERROR. A non-empty response is
 * posted as SHOW_ENERGY with the JSON as the message object.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.fragment.EnergyTodayFragment;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class QueryTwentyFourPowerTask extends AbstractHttpTask {
    
    private static final String TAG = "QueryTwentyFourPowerTask";
    
    private Handler handler;
    
    private String macAddress;
    
    private PreferenceStorage ps;
    
    public QueryTwentyFourPowerTask(Context ctx, String macAddress, Handler handler){
        this.handler = handler;
        this.macAddress = macAddress;
        this.ps = new PreferenceStorage(ctx);
    }
    
    @Override
    public void run() {
        queryTwentyFourHour();
    }
    
    private void queryTwentyFourHour(){
        TimeZone tz = Calendar.getInstance().getTimeZone(); 
        // Whole hours from the raw offset in milliseconds, including daylight saving for the
        // current instant; integer division truncates, e.g. 28,800,000 ms gives 8, and a +5:30
        // zone (19,800,000 ms) gives 5.
        int t = tz.getOffset(new Date().getTime())/(1000*60*60);
        // A plus sign is added only for zero or positive hours; a negative int already prints its
        // minus, so 8 becomes "GMT+8", 0 becomes "GMT+0" and -5 becomes "GMT-5".
        String timeZone = "GMT" + (t >= 0 ? new StringBuilder("+").append(t).toString() : t);  
    	Uri uri = Uri.parse("https://api.backend.example/api/device/watt");
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
        builder.appendQueryParameter("username", ps.getUsername());
        builder.appendQueryParameter("password", ps.getPassword());
        builder.appendQueryParameter("macAddress", macAddress);
        builder.appendQueryParameter("timeZone", timeZone);
        String urlString = builder.build().toString();
        String json = null;
        try {
            json = doGet(urlString);
        } catch (Exception ex) {
            // No return here, so after a failure control still reaches the isEmptyJson check with
            // json left null.
            handler.sendEmptyMessage(EnergyTodayFragment.NET_ERROR);
            Log.e(TAG, ex.getMessage(), ex);
        }
        if (!StringUtil.isEmptyJson(json)) {
            // The raw JSON string travels as the message's obj; the Handler is expected to parse
            // it.
            handler.sendMessage(handler.obtainMessage(EnergyTodayFragment.SHOW_ENERGY, json));
        }    	
    }
}
