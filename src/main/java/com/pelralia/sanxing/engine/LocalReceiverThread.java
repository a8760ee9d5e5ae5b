/*
 * Listens on a caller-supplied UDP socket on its own thread and hands each received datagram to a
 * single-thread executor. Parsing therefore never blocks the next receive, and packets are parsed
 * one at a time in arrival order. Parsed replies become Handler messages: some go to mainHandler,
 * others to localHandler, including delayed messages keyed by a device's MAC. The caller starts
 * the thread and later calls tryStop, which sets the stop flag and closes the socket to unblock a
 * pending receive.
 */
package com.pelralia.sanxing.engine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.droid.utils.ThreadUtil;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.utils.NetUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalReceiverThread extends Thread{
    
    private static final String TAG = "LocalReceiverThread";
	
	private DatagramSocket udpServer;
	
	private Handler mainHandler;
	private Handler localHandler;
	
	private boolean shouldStop;
	private ExecutorService executor;
	
	public LocalReceiverThread(DatagramSocket udpServer, Handler mainHandler, Handler localHandler){
		this.mainHandler = mainHandler;
		this.localHandler = localHandler;
		this.udpServer = udpServer;
		this.executor = Executors.newSingleThreadExecutor();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void run() {
		if(udpServer != null){
			// Queues one 8195 message carrying true to localHandler 300 ms after the listener
			// starts; it is sent once per run, not once per packet.
			localHandler.sendMessageDelayed(localHandler.obtainMessage(8195, true), 300);
			while (true) {
				if(shouldStop){
					break;
				}
				// A new buffer is allocated for every datagram because the queued task reads it
				// later on the executor thread; reusing one buffer would let the next receive
				// overwrite bytes a pending task has not parsed yet.
				byte[] receiveData = new byte[1024];
				DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
				try{
					// Blocks until a datagram arrives; closing the socket in tryStop makes this
					// throw, and the exception is logged before the stop check below ends the
					// loop.
					udpServer.receive(receivePacket);
				}
				catch(final Exception e){
					Log.e(TAG, e.getMessage(), e);
				}
				// This second check catches a stop requested while receive was blocked, so no task
				// is built from the interrupted receive.
				if(shouldStop){
					break;
				}
				ParseLocalDataTask task = new ParseLocalDataTask(receiveData, receivePacket);
				try {
					// If the executor no longer accepts tasks, submit throws; the exception is
					// dropped and the loop goes on to its next stop check.
					executor.submit(task);
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Sets the flag before closing the socket so that the receive woken by the close sees it and
	 * run exits. A second call skips the close because the field is already null.
	 */
	public void tryStop(){
		shouldStop = true;
		//shutdown the executor
		ThreadUtil.safeClose(executor);
		//close the datagram socket, avoid socket is still listening
		if(udpServer != null){
			udpServer.close();
			udpServer = null;
		}
	}

	/**
	 * Parses one datagram on the executor thread and routes the result by the command type the
	 * parser returns. Packets from this device's own IP, packets whose first byte is not 0xA1, and
	 * packets shorter than 16 bytes are dropped without any message.
	 */
	class ParseLocalDataTask implements Runnable{

		byte[] receiveData;
		DatagramPacket receivePacket;

		ParseLocalDataTask(byte[] receiveData, DatagramPacket receivePacket) {
			this.receiveData = receiveData;
			this.receivePacket = receivePacket;
		}
		
		@Override
		public void run() {
			String ip = NetUtil.getLocalIpAddress();
			//相同的ip地址屏蔽掉
			if (!ip.equals(receivePacket.getAddress().getHostAddress())) {
				if(receiveData[0] == (byte)0xA1){
					// The packet was built with offset 0, so this copies exactly the received
					// bytes. For example, a 40-byte datagram in the 1024-byte buffer yields a
					// 40-byte array, while one of 12 bytes is discarded by the length check.
					byte[] realData = Arrays.copyOfRange(receiveData, receivePacket.getOffset(), receivePacket.getLength());
					if(realData.length >= 16){
						Map<String, Object> infoMap = ReceviedDataParser.parseLocalData(realData);
						// A null map ends handling with no message; otherwise device, mark and
						// infraredDevice may each be null, as the checks below assume.
						if (infoMap != null) {
							byte cmdType = (Byte)infoMap.get("cmdType");
							String mark = (String)infoMap.get("mark");
							Device device = (Device)infoMap.get("device");
							InfraredDevice infraredDevice = (InfraredDevice)infoMap.get("infraredDevice");
							switch (cmdType) {
								case 1:
								case 2:
								case 6:
								case (byte)0x62:
									// Only command 1 clears the device's wait-for-switch flag; 2,
									// 6 and 0x62 share the same 12290 notification without
									// touching the device.
									if (cmdType == 1 && device != null) {
										device.setIsWaitForSwitch(false);
									}
									mainHandler.sendEmptyMessage(12290);
									break;
								case 10:
									mainHandler.sendEmptyMessage(12292);
									break;
								case 11:
									mainHandler.sendEmptyMessage(12295);
									break;
								case 16:
									mainHandler.sendEmptyMessage(12291);
									break;
								case 14:
									// Only the mark "intelligentMatchingSuccess" is forwarded,
									// with the mark string as the message object; other marks and
									// null are ignored.
									if (mark != null) {
										if (mark.equals("intelligentMatchingSuccess")) {
											mainHandler.sendMessage(mainHandler.obtainMessage(12296, mark));
										}
									}
									break;
								case 35:
									if (device != null) {
										// The responsed flag makes this a one-time reply per
										// Device object: the first 35 with a MAC sets it, and
										// later ones fall through silently. Pending 8214 and 4100
										// messages queued with device.getMac() as their object are
										// removed, then 4100 is sent at once and 8197 carries the
										// device.
										if (!StringUtil.isEmpty(device.getMac()) && !device.isResponsed()) {
											device.setResponsed(true);
											mainHandler.sendMessage(mainHandler.obtainMessage(12297, device));
											localHandler.removeMessages(8214, device.getMac());
											localHandler.removeMessages(4100, device.getMac());
											localHandler.sendMessage(localHandler.obtainMessage(4100, device.getMac()));
											localHandler.sendMessage(localHandler.obtainMessage(8197, device));
										}
									}
									break;
								case 97:
									// The interval is in seconds. With interval 5, delayTime is
									// 5000 ms, a fresh 4100 is due in 5000 ms and 8214 in 7500 ms.
									// Removing pending ones queued with the same MAC object first
									// keeps each report from stacking messages. An interval of 0
									// or less leaves them untouched.
									if (device != null && device.getInterval() > 0) {
										int delayTime = device.getInterval() * 1000;
										localHandler.removeMessages(4100, device.getMac());
										localHandler.sendMessageDelayed(localHandler.obtainMessage(4100, device.getMac()), delayTime);
										localHandler.removeMessages(8214, device.getMac());
										localHandler.sendMessageDelayed(localHandler.obtainMessage(8214, device.getMac()), (int)(delayTime * 1.5F));
									}
									break;
								case 20:
									// Forwards the infrared device's MAC and address code to
									// localHandler as a Bundle under the keys "mac" and
									// "addresscode".
									if(infraredDevice != null){
										Bundle bundle=new Bundle();
										bundle.putString("mac", infraredDevice.getMac());
										bundle.putString("addresscode", infraredDevice.getAddressCode());
										localHandler.sendMessage(localHandler.obtainMessage(4117,bundle));
									}
									break;
								case 19:
								    // Unlike case 20 there is no null check, so mainHandler may
								    // receive 12304 with a null object.
								    mainHandler.sendMessage(mainHandler.obtainMessage(12304, infraredDevice));
								    break;
								default:
									break;
							}
						}
					}
				}
			}
		}
	}
	
}
