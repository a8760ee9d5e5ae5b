/*
 * Reads messages from an open SSL socket until stopped and turns each one into Handler messages.
 * Each pass asks ReceviedDataParser.parseServerData for one parsed message as a map with keys
 * device, cmdType, mark and infraredDevice, then switches on cmdType. Screen-side events go to
 * mainHandler. Device forwarding and the delayed 4099/8199 timers go to serverHandler. tryStop,
 * called from another thread, sets the stop flag and closes the socket to end the loop.
 */
package com.pelralia.sanxing.engine;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.domain.Mobile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.net.ssl.SSLSocket;

public class ServerReceiverThread extends Thread {
    
    private static final String TAG = "ServerReceiverThread";
    
    private SSLSocket socket;
    
    private Handler mainHandler;
    private Handler serverHandler;
    
    /**
     * Checked only between messages; a read already in progress is ended by tryStop closing the
     * socket.
     */
    private boolean shouldStop;
    
    public ServerReceiverThread(SSLSocket socket, Handler mainHandler, Handler serverHandler){
        this.socket = socket;
        this.mainHandler = mainHandler;
        this.serverHandler = serverHandler;
    }
    
    @Override
    public void run() {
        // With a null socket the thread ends at once without sending anything.
        if(socket != null){
        	 InputStream is = null;
             try {
                 is = socket.getInputStream();
             } catch (IOException ex) {
                 Log.e(TAG, ex.getMessage(), ex);
             }
             // If getInputStream threw, the error is logged and the thread ends without reading.
             if (is != null) {
                 while (!shouldStop) {
                	 // Fetched on every pass, so the 0x61 case always reads the interval value
                	 // current at that moment.
                	 Mobile mobile = Mobile.getInstance();
                     // A null map means nothing usable was parsed; the loop simply tries again.
                     Map<String, Object> infoMap = ReceviedDataParser.parseServerData(is);
                     if (infoMap != null) {
                         Device device = (Device) infoMap.get("device");
                         // Unboxed from Byte, so any non-null map must contain a cmdType entry.
                         byte cmdType = (Byte) infoMap.get("cmdType");
                         String mark = (String)infoMap.get("mark");
                         InfraredDevice infraredDevice = (InfraredDevice)infoMap.get("infraredDevice");
                         switch (cmdType) {
                             case 0x01:
                                 // The wait-for-switch flag on the device is cleared before the
                                 // 12290 refresh is posted, so the receiver sees the updated
                                 // state.
                                 if (device != null) {
                                     device.setIsWaitForSwitch(false);
                                 }
                                 mainHandler.sendEmptyMessage(12290);
                                 break;
                             // 0x02 and 0x06 share the same handling as 0x01 but have no device
                             // flag to clear.
                             case 0x02:
                             case 0x06:
                                 mainHandler.sendEmptyMessage(12290);
                                 break;
                                 
                             //软件升级
                             case (byte) 0x86:
                                 // byte is signed, so case labels above 0x7F need the (byte) cast.
                                 // Message 12289 is posted only when both versions are present and
                                 // compareVersion(new, current) is positive.
                                 if (device != null && device.getCurrentVersion() != null && device.getNewVersion() != null) {
                                	 if (StringUtil.compareVersion(device.getNewVersion(), device.getCurrentVersion()) > 0) {
                                		 mainHandler.sendEmptyMessage(12289);
                                	 } 
                                 }
                                 break;
                                 
                             // The online device is forwarded to serverHandler as 4101; 12290 is
                             // posted whether or not it was forwarded.
                             case (byte) 0x85:
                            	 if(device != null && device.isOnline()){
                            		 serverHandler.sendMessage(serverHandler.obtainMessage(4101, device));
                            	 }
                                 mainHandler.sendEmptyMessage(12290);
                            	 break;
                             case (byte) 0x84:
                            	 // Same as 0x85, but a device connected locally is not forwarded.
                            	 if(device != null && device.isOnline() && (!device.isLocalConnect())){
                            	 	serverHandler.sendMessage(serverHandler.obtainMessage(4101, device));
                            	 }
                                 mainHandler.sendEmptyMessage(12290);
                                 break;    
                             case 0x0A:
                                 mainHandler.sendEmptyMessage(12292);
                                 break;
                             case 0x0B:
                                 mainHandler.sendEmptyMessage(12295);
                                 break;
                             case 0x10:
                                 mainHandler.sendEmptyMessage(12291);
                                 break;
                             case 0x61:
                            	 // The interval is in seconds, e.g. 30 gives 30,000 ms until 4099
                            	 // and 45,000 ms until 8199; zero or a negative value leaves both
                            	 // pending messages untouched.
                            	 int heartInterval = mobile.interval;
                            	 if(heartInterval > 0){
	                            	 int interval = 1000*heartInterval;
		                             // Removing before re-sending keeps at most one pending 4099
		                             // and one pending 8199, so each 0x61 restarts both
		                             // countdowns.
		                             serverHandler.removeMessages(4099);
		                             serverHandler.sendEmptyMessageDelayed(4099, interval);
	                            	 // The float product is truncated to int: 1.5 × 30,000 =
	                            	 // 45,000.
	                            	 int guardDuration = (int)(1.5f*interval);
		                             serverHandler.removeMessages(8199);
		                             serverHandler.sendEmptyMessageDelayed(8199, guardDuration);
                            	 }
                                 break;
                            case 0x0E:
                            	// The null check comes first because mark is optional in the map;
                            	// any other mark is ignored.
                            	if(mark != null && mark.equals("intelligentMatchingSuccess")){
                            		mainHandler.sendMessage(mainHandler.obtainMessage(12296, mark));
                            	}
                            	break;
                            case 0x13:
                            	// Forwarded even when infraredDevice is null; the receiver must
                            	// handle that.
                            	mainHandler.sendMessage(mainHandler.obtainMessage(12304, infraredDevice));
                            	break;
                            case 0x14:
                            	if(infraredDevice != null){
	                            	// Only the MAC and address code go to serverHandler as 4117,
	                            	// under the keys "mac" and "addresscode".
	                            	Bundle bundle = new Bundle();
		    						bundle.putString("mac", infraredDevice.getMac());
		    						bundle.putString("addresscode", infraredDevice.getAddressCode());
		    						serverHandler.sendMessage(serverHandler.obtainMessage(4117, bundle));
                            	}
	    						break;
                             default:
                                 break;
                         }
                     }
                 }
             }
        }
    }
    
    public void tryStop(){
        // Set before closing so that, when the blocked read fails, the loop sees the flag and
        // exits instead of reading again.
        this.shouldStop = true;
        if(socket != null){
            try {
                socket.close();
            } catch (IOException ex) {
                //ignore
            }
            // Cleared after closing so a second tryStop skips the close; run keeps the stream it
            // already obtained.
            socket = null;
        }
    }
}
