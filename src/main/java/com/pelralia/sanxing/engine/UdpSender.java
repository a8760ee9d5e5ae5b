/*
 * Sends device commands over UDP on the local network, either to one device's IP or as a broadcast
 * for discovery. One static DatagramSocket, bound to local port 35530, serves every call;
 * getInstance rebinds it when it is missing or closed, and every packet is also addressed to port
 * 35530. send() and broadcast() set or clear the broadcast flag on that shared socket before each
 * packet. Most device methods only check for a non-null device and have no connection state of
 * their own.
 */
package com.pelralia.sanxing.engine;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.ByteUtil;
import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.domain.AntiThief;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.TimeSwitcher;
import com.pelralia.sanxing.utils.NetUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class UdpSender {

	private final static String TAG = "UdpSender";
	
	private static UdpSender instance = null;
	
	/**
	 * Static and shared with broadcast(), so the broadcast flag is set again before each packet.
	 */
	private static DatagramSocket ds = null;
	private InetAddress inetAddress = null;
	
	/**
	 * The socket is bound again when it is missing or was closed (LocalReceiverThread.tryStop
	 * closes it when NetworkService ends).
	 */
	public static UdpSender getInstance() {
		if (instance == null) {
			instance = new UdpSender();
		}
		if (ds == null || ds.isClosed())
			initSocket();
		return instance;
	}
	
	/**
	 * If binding fails, for example because the port is taken, ds keeps its old value (null or
	 * closed) and the next getInstance call tries again.
	 */
	private static void initSocket() {
		try {
			ds = new DatagramSocket(35530);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	public void controlGpioStatus(Device device){
		// Unlike the TCP version, this has no key check.
		if (device != null) {
			byte[] data = CommandBuilder.controlGpioStatus(device);
			send(data,device.getIp());
		}
	}
	
	//查询空调状态
	public void  queryAirAirconditionStatus(Device device,String addresscode){
		if(device!=null){
			byte[] data =CommandBuilder.queryAirAirconditionStatus(device,addresscode);
			Log.i("UdpSender", "查询空调状态发送的命令"+ByteUtil.toHexString(data));
			send(data, device.getIp());
		}
	}
	
	public void queryTimer(Device device,String addresscode){
		if (device != null) {
			byte[] data = CommandBuilder.queryTimer(device, addresscode);
			Log.e(TAG, "查询红外定时发送的命令" + ByteUtil.toHexString(data));
			send(data, device.getIp());
		}
	}
	
	public void setTimer(Device device,Bundle b){
		if (device != null) {
			byte[] data = CommandBuilder.setTimer(device, b);
			Log.e(TAG, "红外定时发送的数据" + ByteUtil.toHexString(data));
			send(data, device.getIp());
		}
	}
	
	public void startOrStopTimer(Device device,Bundle b){
		if(device!=null){
			byte[] data=CommandBuilder.startOrStopTimer(device,b);
			Log.e(TAG, "启动停止红外定时发送的数据"+ByteUtil.toHexString(data));
			send(data,device.getIp());
		}
	}
	
	public void queryElectricParameters(Device device) {
		if (device != null) {
			byte[] data = CommandBuilder.queryElectricParameters(device);
			send(data, device.getIp());
		}
	}
	
	public void queryDeviceInfo(Device device) {
		if (device != null) {
			byte[] data = CommandBuilder.queryDeviceInfo(device);
			send(data, device.getIp());
		}
	}
	public void updateFirmware(Device device){
		Log.e("UdpSender", "333");
		if(device!=null){
			byte[] data=CommandBuilder.updateFirmware(device);
			Log.e(TAG, "更新固件发送的命令UDP"+ByteUtil.toHexString(data));
			send(data,device.getIp());
		}
	}
	
	public void doRFControl(Device device, Bundle b) {
		if (device != null) {
			// Builds and sends the same frame to the device six times.
			for (int i = 0; i < 6; i++) {
				byte[] data = CommandBuilder.rfControl(device, b);
				send(data, device.getIp());
			}
		}
	}
	
	public void sendHeartbeatToDevice(Device  device){
		if(device !=null){
			byte[] data=CommandBuilder.sendHeartbeatToDevice(device);
			send(data,device.getIp());
		}
	}
	
	
	
	public void controlInfraredStatus(Device device,Bundle b){
		if(device!=null){
			byte[] data=CommandBuilder.controlInfraredStatus(device,b);
		    Log.d(TAG, "红外开关控制发送的数据"+ByteUtil.toHexString(data));
			send(data,device.getIp());
		}
	}
	
	public void intelligentMatching(Device device,Bundle b){
		if(device!=null){
			byte[] data = CommandBuilder.intelligentMatching(device, b);
			Log.d(TAG, "智能匹配数据："+ByteUtil.toHexString(data));
			send(data,device.getIp());
		}
	}
	
	public void removeTimer(Device device, ArrayList<TimeSwitcher> tsList) {
		if (device != null) {
			// Exactly 10 entries send one remove-all frame with the first entry's addresscode;
			// otherwise one frame per entry, and an empty list sends nothing.
			if (tsList.size() == 10) {//删除全部的红外定时
				byte[] data = CommandBuilder.removeAllTimer(device, tsList.get(0).getAddresscode());
				send(data, device.getIp());
			} else {
				for (TimeSwitcher ts : tsList) {
					byte[] data = CommandBuilder.removeTimer(device, ts.getNum(),ts.getAddresscode());
					send(data, device.getIp());
					Log.e(TAG, "删除红外定时UDP发送的数据" + ByteUtil.toHexString(data));
				}
			}
		}
	}
	//设置防盗
	public void setAntiThief(Device device,AntiThief at){
		if(device!=null){
			byte[] data=CommandBuilder.setAntiThief(device, at);
			send(data, device.getIp());
		}
	}
	//红外开关状态改变
	public void InfraredStatusChange(Device device,Bundle b){
		if(device!=null){
			byte[] data=CommandBuilder.InfraredStatusChange(device,b);
			Log.d(TAG,"红外开关状态改变"+ByteUtil.toHexString(data));
			send(data,device.getIp());
		}
	}

	//查询防盗
	public void queryAntiThief(Device device){
		if(device!=null){
			byte[] data=CommandBuilder.queryAntiThief(device);
			send(data, device.getIp());
		}
	}
	
	public void controlLockStatus(Device device, boolean turnOn) {
		// Also needs the device's IP to be non-null.
		if (device != null&&device.getIp()!=null) {
			byte[] data = CommandBuilder.lockControl(turnOn, device);
			Log.e(TAG, "锁定解锁设备发送的数据"+ByteUtil.toHexString(data));
			send(data, device.getIp());
		}
	}
	
	public void searchNewDevice(Bundle b) {
		byte[] data = CommandBuilder.searchNewDevice();
		// The target address is read from the Bundle key cIpAddress instead of from a device.
		String ip=b.getString("cIpAddress");
		send(data,ip);//指定IP
		Log.d("0x23搜索新设备发送的数据55", ByteUtil.toHexString(data));
	}
	
	public void searchExistDevice(Device device) {
		// Two broadcasts, each followed by a 200 ms sleep, so this blocks the caller for about 400
		// ms; an interrupt is swallowed.
		for (int i=0; i<2; i++) {
			byte[] data = CommandBuilder.searchExistDevice(device);
			broadcast(data);
			try {
				Thread.sleep(200);
			} catch (InterruptedException ex) {
			}
		}
	}
	
	public void searchAllExistDevice(Handler serverHandler, boolean isFirstSearch) {
		List<Device> list = DeviceHolder.getInstance().getDeviceList();
		// Clears the local, online and responded flags first, so only replies to this search mark
		// devices again.
		for (Device device : list) {
			device.setLocalConnect(false);
			device.setOnline(false);
			device.setResponsed(false);
		}
		// Two rounds, each broadcasting one frame per device and then sleeping 200 ms; 5 devices
		// give 10 packets and about 400 ms of blocking.
		for (int i=0; i<2; i++) {//发2轮
			for (Device device : list) {//每轮发n个设备
				byte[] data = CommandBuilder.searchExistDevice(device);
				Log.e("UdpSender", "0x23搜索本地存在的设备发送的数据"+ByteUtil.toHexString(data));
				broadcast(data);
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException ex) {
			}
		}
		//间隔1秒后再次查询设备是否在线
		if(!isFirstSearch){//!isFirstSearch---若不是第一次查，1秒后再查询一次
			// Posts 8196 after one second, but only when this is not the first search.
			serverHandler.sendEmptyMessageDelayed(8196, 1000);
			Log.e(TAG, "进入到设备主界面搜索本地存在的设备----查询设备在线或者离线");
		}
	}
	
	private UdpSender() {
		
	}
	
	/**
	 * Empty data or an empty or unresolvable address is dropped. Broadcast is switched off each time
	 * because the socket is shared with broadcast().
	 */
	private void send(byte[] data, String cIpAddress) {
		if (ByteUtil.isEmpty(data) || StringUtil.isEmpty(cIpAddress)) {
			return;
		}
		if (ds != null) {
			try {
				// A failure here is ignored and sending goes on.
				ds.setBroadcast(false);
			} catch (SocketException ex) {
			}
			DatagramPacket dp = new DatagramPacket(data, data.length);
			try {
				// A literal IP is parsed directly; a host name may trigger a DNS lookup on the
				// calling thread.
				dp.setAddress(InetAddress.getByName(cIpAddress));
			} catch (UnknownHostException ex) {
				Log.e(TAG, ex.getMessage(), ex);
				return;
			}
			dp.setPort(35530);
			try {
				ds.send(dp);
			} catch (IOException ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Drops empty data; the target address is worked out afresh on each call.
	 */
	private void broadcast(byte[] data) {
		if (ByteUtil.isEmpty(data)) {
			return;
		}
		if (ds != null) {
			try {
				ds.setBroadcast(true);
			} catch (SocketException ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			DatagramPacket dp = new DatagramPacket(data, data.length);
			try {
				// Overwrites the shared inetAddress field; an exception while getting it drops the
				// packet.
				inetAddress = NetUtil.getBroadcastAddress();
				dp.setAddress(inetAddress);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
				return;
			}
			if (inetAddress == null) {// no DHCP info (no Wi-Fi): no broadcast address to send to
				return;
			}
			dp.setPort(35530);
			try {
				ds.send(dp);
			} catch (IOException ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * May return null or a closed socket; getInstance rebinds it.
	 */
	public DatagramSocket getDatagramSocket() {
		return ds;
	}
	
}
