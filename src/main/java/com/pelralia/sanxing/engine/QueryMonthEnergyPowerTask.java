/*
 * Requests one device's daily energy figures for a given year and month and forwards the raw JSON
 * to the handler. The GET carries the stored credentials, the MAC, the device's current GMT offset
 * and the month. index chooses whose message codes are used: 1 for EnergyMenuActivity, 2 for
 * EnergyMonthFragment; other values send nothing.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.EnergyMenuActivity;
import com.pelralia.sanxing.fragment.EnergyMonthFragment;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 一个月的电量数据(每天的数据)
 * 
 * 
 */
public class QueryMonthEnergyPowerTask extends AbstractHttpTask {

    private static final String TAG = "QueryMonthEnergyPowerTask";
    private PreferenceStorage ps;
    private Handler handler;
    private String macAddress;
    private int year;
    private int month;
    private int index;

    public QueryMonthEnergyPowerTask(Context ctx, String macAddress,
            Handler handler, int year, int month, int index) {
        this.handler = handler;
        this.macAddress = macAddress;
        this.year = year;
        this.month = month;
        this.index = index;
        ps = new PreferenceStorage(ctx);
    }

    @Override
    public void run() {
        queryOneMonth();
    }

    private void queryOneMonth() {
        // 设备时区相对GMT的小时偏移
        TimeZone zone = Calendar.getInstance().getTimeZone();
        // getOffset at the current instant includes daylight saving, and integer division
        // truncates toward zero. UTC+8 gives 28800000 / 3600000 = 8, UTC-5 gives -5, and UTC+5:30
        // gives 19800000 / 3600000 = 5, dropping the half hour.
        int hour = zone.getOffset(new Date().getTime()) / (60 * 60 * 1000);
        // Negative hours already carry their minus sign, so only non-negative ones get an explicit
        // plus: 8 becomes "GMT+8", -5 becomes "GMT-5" and 0 becomes "GMT+0".
        String timezone = hour >= 0 ? "GMT" + "+" + hour : "GMT" + hour;
        Uri uri = Uri.parse("https://api.example/api/device/energy/theMonth");
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
        builder.appendQueryParameter("username", ps.getUsername());
        builder.appendQueryParameter("password", ps.getPassword());
        builder.appendQueryParameter("macAddress", macAddress);
        builder.appendQueryParameter("timeZone", timezone);// 设备时区
        // The month is not zero-padded, so month 3 is sent as "-3" after the year; the values are
        // used as given, with no range check.
        builder.appendQueryParameter("ym", year + "-" + month);// 查询年月
        String url = builder.build().toString();

        String json = null;
        try {
            json = doGet(url);
        } catch (Exception e) {
            // After a network error json stays null and is still checked below; only a non-empty
            // reply sends a second message.
            if (index == 1) {
                handler.sendEmptyMessage(EnergyMenuActivity.NET_ERROR);
            } else if (index == 2) {
                handler.sendEmptyMessage(EnergyMonthFragment.NET_ERROR);
            }
            Log.e(TAG, e.getMessage(), e);
        }
        if (!StringUtil.isEmptyJson(json)) {
            if (index == 1) {
                handler.sendMessage(handler.obtainMessage(
                        EnergyMenuActivity.SHOW_ENERGY, json));
            } else if (index == 2) {
                handler.sendMessage(handler.obtainMessage(
                        EnergyMonthFragment.SHOW_ENERGY, json));
            }

        }
    }

}
