/*
 * Static device helpers built on system services and the runtime. They give an ID from the Wi-Fi
 * MAC, the Wi-Fi IPv4 address as dotted text, the OS release, a model-name check, power-off
 * through a su shell and reboot through PowerManager. getEnvParam supplies the current environment
 * as NAME=value strings so the su process inherits it.
 */
package com.pelralia.droid.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.pelralia.droid.exception.WifiException;
import com.pelralia.droid.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 与设备操作相关的工具类
 */
public class Device {

	/**
	 * 获取用于唯一识别此设备的ID
	 * 
	 * @return 设备ID
	 * @throws WifiException
	 *             当WIFI模块未激活时抛出
	 */
	public static String getDeviceID(Context ctx) throws WifiException {
		String deviceID = "";
		WifiManager wifi = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		if (!StringUtil.isEmpty(mac)) {
			// Colons are removed and letters uppercased, so 00:1a:2b:3c:4d:5e becomes
			// 001A2B3C4D5E.
			deviceID = mac.replaceAll(":", "").toUpperCase();
		} else {
			// A MAC that StringUtil reports as empty is treated as an inactive Wi-Fi module and
			// surfaces as a checked exception.
			throw new WifiException("Wifi模块尚未激活！");
		}
		return deviceID;
	}

	/**
	 * 获取设备连接的IP地址，判断是否联网也可通过此方法来进行
	 * 
	 * @return IP地址
	 */
	public static String getIpAddress(Context ctx) {
		WifiManager wifi = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on as a side effect before reading; without a connection the address
		// reads as 0 and the result is 0.0.0.0.
		if (wifi.isWifiEnabled() == false) {
			wifi.setWifiEnabled(true);
		}
		WifiInfo info = wifi.getConnectionInfo();
		// 得到IPV4地址
		int ipAddress = info.getIpAddress();
		// 把整型地址转换成“*.*.*.*”地址
		StringBuilder sb = new StringBuilder();
		// The int holds the address lowest byte first, so each octet is masked from the low end.
		// For example, 0x0100A8C0 gives 192.168.0.1.
		sb.append(ipAddress & 0x000000FF).append(".");
		sb.append((ipAddress >> 8) & 0x000000FF).append(".");
		sb.append((ipAddress >> 16) & 0x000000FF).append(".");
		// The mask after >> 24 drops the sign bits that the arithmetic shift copies in when the
		// last octet is 128 or more.
		sb.append((ipAddress >> 24) & 0x000000FF);
		return sb.toString();
	}

	/**
	 * 获取Android版本，例如"3.2"
	 * 
	 * @return Android OS的版本String
	 */
	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 判断当前设备是否是欧派平板<br>
	 * 目前的判断条件是：名称以“OHPAD”开头
	 * 
	 * @return 是则true，否则false
	 */
	public static boolean isOhpadTablet() {
		boolean isOhpad = false;
		// The model name is uppercased before the prefix test, so the check ignores case.
		if (Build.MODEL.toUpperCase().startsWith("OHPAD")) {
			isOhpad = true;
		}
		return isOhpad;
	}

	/**
	 * 关机
	 */
	public static void shutdown() {
		try {
			// Runs reboot -p through su, so it needs a working su binary. An IOException when the
			// process cannot start is logged, not thrown.
			Runtime.getRuntime().exec(new String[] { "su", "-c", "reboot -p" },
					getEnvParam());
		} catch (IOException ex) {
			Log.e("Device", "Can't execute the command", ex);
		}
	}
	
	/**
	 * 重启
	 * @param context 上下文
	 */
	public static void reboot(Context context) {
		PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A null reason requests an ordinary reboot; PowerManager enforces the REBOOT permission
		// for this call.
		pManager.reboot(null);
	}
	
	/**
	 * 获取系统环境变量参数
	 * @return 环境变量数组
	 */
	public static String[] getEnvParam() {
        List<String> list = new ArrayList<String>();
        Map<String, String> map = System.getenv();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            list.add(key + "=" + map.get(key));
        }
        return list.toArray(new String[0]);
    }

}
