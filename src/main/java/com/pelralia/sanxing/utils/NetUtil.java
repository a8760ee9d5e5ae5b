/*
 * Reads the device's network identity and connectivity from Android system services. The Wi-Fi
 * hardware address is resolved once and kept in a static cache. The IP and broadcast addresses are
 * built from integers the Wi-Fi service reports for the application instance. setCurrentNet
 * records the active connection type and SSID in a shared static map, which getCurrentNet hands
 * out directly.
 */
package com.pelralia.sanxing.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.pelralia.droid.utils.ByteUtil;
import com.pelralia.sanxing.MyApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Map;

public final class NetUtil {
	
    private static final String TAG = "NetUtil";
    
    public static final String MOBILE = "MOBILE";
    public static final String WIFI = "WIFI";
    /**
     * Key 0 holds WIFI or MOBILE, and key 1 holds the SSID or an empty string; the same map object
     * is returned by getCurrentNet.
     */
    public static Map<Integer, String> currentNet = new HashMap<Integer, String>();
    
    /**
     * Set on the first getMacAddress call and reused afterwards, including when it holds the fixed
     * fallback.
     */
    private static String mMacAddress;
    
    @SuppressLint("NewApi")
    public static String getMacAddress(Context ctx) {
        if (mMacAddress == null) {
            WifiManager mWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String mac = wifiInfo.getMacAddress();
                if (mac != null) {
                    // Colons are removed so the address becomes one run of hex characters.
                    mMacAddress = mac.replaceAll(":", "");
                }
            }
            // Second source: look up the network interface that holds the Wi-Fi IP and hex-encode
            // its hardware address; any exception in that lookup is swallowed.
            if (mMacAddress == null) {
                try {
                	String ad = getLocalIpAddress();
                    NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(ad));
                    byte[] macData = ni.getHardwareAddress();
                    mMacAddress = ByteUtil.toHexString(macData);
                } catch (Exception ignore) {
                }
                
            }
            // Final fallback, used when neither source produced a value.
            if (mMacAddress == null) {
                mMacAddress = "FFFFFFFFFFFF";
            }
        }
        return mMacAddress;
    }
    
    public static String getLocalIpAddress() {
    	WifiManager wifiMan = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		int ipAddress = wifiInf.getIpAddress();
		// The Wi-Fi service stores the first dotted field in the lowest byte, so the bytes are
		// printed from low to high.
		String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
		return ip;
    }
    
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);   
        NetworkInfo info = cm.getActiveNetworkInfo();   
            // Returns false when there is no active network.
            return info != null ? info.isAvailable() : false;
    }
    
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }
    
    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = "";
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            // Only a matching pair of double quotes at both ends is stripped; an unquoted SSID is
            // returned as reported.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }
    
    public static InetAddress getBroadcastAddress() throws IOException {
    	WifiManager wifi= (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
    	DhcpInfo dhcp = wifi.getDhcpInfo();
    	if (dhcp == null) {
		    Log.d(TAG, "Could not get dhcp info");
		    return null;
    	}
    	int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
    	byte[] quads = new byte[4];
    	for (int k = 0; k < 4; k++)
    		quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
    	return InetAddress.getByAddress(quads);
    }
    
    /**
     * Synchronized on the class, so two calls cannot interleave their writes to the shared map.
     */
    public static synchronized void setCurrentNet(Context context) {
		// 获得系统服务， 管理网络连接
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获得手机网络连接类接口
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 获得WIFI网络连接类接口
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 是否有WIFI网络连接
		if (wifiNetInfo.isConnected()) {
			currentNet.put(0, WIFI);
			currentNet.put(1, getSSID(context));
		} else if (mobNetInfo != null && mobNetInfo.isConnected()) {
			currentNet.put(0, MOBILE);
			currentNet.put(1, "");
		}
    }
    
    public static Map<Integer, String> getCurrentNet() {
    	return currentNet;
    }
    
    
}
