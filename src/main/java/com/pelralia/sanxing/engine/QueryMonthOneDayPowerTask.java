/*
 * Requests one day of energy data for a device and sends the raw JSON to the handler under
 * EnergyTodayFragment.SHOW_ENERGY_ONEDAY. The GET carries the stored credentials, the MAC, the
 * current GMT offset and days set to 1. A failed request sends NET_ERROR_ONEDAY; an empty reply
 * sends nothing.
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

/**
 * 查询一天的电量
 * 
 * 
 */
public class QueryMonthOneDayPowerTask extends AbstractHttpTask {

    private static final String TAG = "QueryTwentyFourPowerTask";
    private PreferenceStorage ps;
    private Handler handler;
    private String macAddress;

    public QueryMonthOneDayPowerTask(Context ctx, String macAddress,
            Handler handler) {
        this.handler = handler;
        this.macAddress = macAddress;
        ps = new PreferenceStorage(ctx);
    }

    @Override
    public void run() {
        queryOneMonth();
    }

    private void queryOneMonth() {
        // 设备时区相对GMT的小时偏移
        TimeZone zone = Calendar.getInstance().getTimeZone();
        // Only whole hours are kept, truncated toward zero and including daylight saving at the
        // current instant. UTC+9:30 gives 34200000 / 3600000 = 9, so the zone is sent as "GMT+9".
        int hour = zone.getOffset(new Date().getTime()) / (60 * 60 * 1000);
        String timezone = hour >= 0 ? "GMT" + "+" + hour : "GMT" + hour;
        Uri uri = Uri
                .parse("https://api.example/api/device/energy/day");
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
        builder.appendQueryParameter("username", ps.getUsername());
        builder.appendQueryParameter("password", ps.getPassword());
        builder.appendQueryParameter("macAddress", macAddress);
        builder.appendQueryParameter("timeZone", timezone);// 设备时区
        builder.appendQueryParameter("days", "1");// 查询每天24小时
        String url = builder.build().toString();
        String json = null;
        try {
            // On failure the method keeps going with json still null, so the check below runs
            // after the error message.
            json = doGet(url);
        } catch (Exception e) {
            handler.sendEmptyMessage(EnergyTodayFragment.NET_ERROR_ONEDAY);
            Log.e(TAG, e.getMessage(), e);
        }
        if (!StringUtil.isEmptyJson(json)) {
            handler.sendMessage(handler.obtainMessage(
                    EnergyTodayFragment.SHOW_ENERGY_ONEDAY, json));

        }
    }

}
