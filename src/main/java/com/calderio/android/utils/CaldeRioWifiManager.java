/*
 * Reads the phone's current Wi-Fi state through WifiManager and ConnectivityManager, both fetched
 * from the given context. It gives the IP as Android's packed int, the SSID without its quotes,
 * and whether the Wi-Fi network is connected.
 */
package com.calderio.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 当前Wi-Fi连接的信息
 */
public class CaldeRioWifiManager {

	private Context context;
	private WifiManager wifiManager;

	public CaldeRioWifiManager(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 手机的IP，Android的int形式(第一段在最低字节)
	 */
	public int getCurrentIpAddressConnectedInt() {
		WifiInfo info = wifiManager.getConnectionInfo();
		// 0 is returned when there is no connection info.
		return info == null ? 0 : info.getIpAddress();
	}

	/**
	 * 当前SSID，不带引号
	 */
	public String getCurrentSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		// Null when there is no connection info; Android wraps an SSID it can decode as UTF-8 in
		// double quotes, which are stripped here.
		return info == null ? null : removeSSIDQuotes(info.getSSID());
	}

	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * Strips one pair of quotes only when both ends have one: "\"Home\"" becomes "Home", while
	 * "Home" or a lone "\"" (length 1) is returned unchanged and null stays null.
	 */
	public static String removeSSIDQuotes(String ssid) {
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
