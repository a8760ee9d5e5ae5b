/*
 * Lazily creates one shared holder of the system WifiManager and uses it to take and drop a Wi-Fi
 * multicast lock, which Android needs held for the device to receive multicast packets over Wi-Fi.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.pelralia.sanxing.MyApplication;

/**
 * 网络连接管理
 * 
 */
public class NetworkManager {
	
	private static NetworkManager sInstance;
	
	private WifiManager mWifiManager;
	private WifiManager.MulticastLock mWifiLock;

	private static final String TAG = "NetworkManager";
	
	public static NetworkManager getInstance(){
		if(sInstance == null){
			sInstance = new NetworkManager();
		}
		return sInstance;
	}
	
	private NetworkManager(){
		mWifiManager = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
	}
	
	public void acquireWifiMulticastLock(){
		if(mWifiLock == null){
            mWifiLock = mWifiManager.createMulticastLock("wifi multicast");
        }
        // The isHeld check keeps the lock at a single hold. MulticastLock is reference-counted by
        // default, so repeated acquires would otherwise need as many releases.
        if(mWifiLock != null && !mWifiLock.isHeld()){
            mWifiLock.acquire();
            Log.d(TAG, "acquire wifi multicast lock.");
        }
	}
	
	public void releaseWifiMulticastLock(){
		// Does nothing if the lock was never created or is not currently held.
		if(mWifiLock != null && mWifiLock.isHeld()){
            mWifiLock.release();
            Log.d(TAG, "release wifi multicast lock.");
        }
	}
	
}
