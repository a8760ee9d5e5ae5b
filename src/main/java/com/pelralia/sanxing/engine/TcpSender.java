/*
 * Keeps one TLS connection to a relay (work) server and turns app requests into frames built by
 * CommandBuilder, writing each frame to that socket. joinWorkServer drops any earlier connection,
 * opens a new SSL socket, sends a join frame with mMobile.mobileMac, then has ReceviedDataParser
 * read the reply. Only if mMobile.connected is true afterwards does it post handler messages, send
 * a heartbeat and subscribe every known device. Most public senders need a device and
 * mMobile.connected before building a frame. Every write goes through send(), which drops the
 * frame when the socket is absent, closed or unconnected.
 */
package com.pelralia.sanxing.engine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.ByteUtil;
import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.domain.AntiThief;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.Mobile;
import com.pelralia.sanxing.domain.TimeSwitcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

@SuppressLint("NewApi")
public class TcpSender {
	private final static String TAG = "TcpSender";
	private MyApplication ctx = MyApplication.getInstance();
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static TcpSender instance;
	private Mobile mMobile;
	/**
	 * Static, so one context and one socket are shared by everything that uses this class; both
	 * are replaced on each join.
	 */
	private static SSLContext sslcntContext;
	private static SSLSocket mClient;
	private InputStream mInputStream;
	private OutputStream mOutputStream;

	public static TcpSender getInstance() {
		if (instance == null) {
			instance = new TcpSender();
		}
		return instance;
	}

	/**
	 * Sets mobileMac on the shared Mobile object; the join and heartbeat frames carry this value.
	 */
	private TcpSender() {
		mMobile = Mobile.getInstance();
		mMobile.mobileMac = "FFFFFFFFFFFF";
	}
	
	/**
	 * Makes no network call; it only posts message 4098 to the handler.
	 */
	public void getWorkServer(Handler serverHandler) {
		serverHandler.sendEmptyMessage(4098);
	}

	public void joinWorkServer(Handler serverHandler) {
		// Releases the previous socket before mClient is reassigned, so an old connection is not
		// left open.
		closeConnectionToWorkServer();
		try {
			sslcntContext = new SslContextFactory().getSslContext();// 重新在建立连接的时候换证书
			SSLSocketFactory sslSocketFactory = sslcntContext.getSocketFactory();// 创建工厂
			// Created unconnected so TCP_NODELAY can be set and connect() can be given a timeout.
			mClient = (SSLSocket) sslSocketFactory.createSocket();//创建套接字
			
			mClient.setTcpNoDelay(true);
			// Host comes from the relay.host system property, with a default, on port 35593;
			// connect gives up after 4000 ms and throws, which the catch below handles.
			mClient.connect(new InetSocketAddress(System.getProperty("relay.host", "203.0.113.10"), 35593), 4000);//连接的地址和端口号
			mInputStream = mClient.getInputStream();
			mOutputStream = mClient.getOutputStream();
			
			byte[] sendData = CommandBuilder.joinWorkServer(mMobile.mobileMac);
			mOutputStream.write(sendData);
			mOutputStream.flush();

			Log.e(TAG, "tcp connected: " + mClient.isConnected());
			Log.e(TAG, "tcp connected: " + mClient.isClosed());
			// Reads the server's reply from the new stream before anything else is sent; the
			// outcome is judged only through mMobile.connected.
			ReceviedDataParser.parseServerData(mInputStream);
			if(mMobile.connected){
				// Clears any pending 8193, posts 8194 and 8198 now and 8196 one second later; the
				// heartbeat goes out before the per-device subscriptions.
				serverHandler.removeMessages(8193);
				serverHandler.sendEmptyMessage(8194);
				serverHandler.sendEmptyMessage(8198);
				serverHandler.sendEmptyMessageDelayed(8196, 1000);
				sendHeartbeatToServer();
				subscribeDeviceOnline();
				subscribeInfraredDeviceStatusEvent();
			}
		} catch (Exception e) {
			Log.e("test","连接工作服务器：newException1"+e.getMessage());
			e.printStackTrace();
		}
		Log.e("test","连接工作服务器");
	}

	/**
	 * Drops the frame without notice if there is no socket, no stream or no data; a write
	 * IOException is logged and not rethrown, so callers cannot tell that a send failed.
	 */
	private void send(byte[] data) {
		if (mClient == null || mClient.isClosed() || !mClient.isConnected()) {
			return;
		}
		if (mOutputStream == null) {
			return;
		}
		if (ByteUtil.isEmpty(data)) {
			return;
		}
		try {
			mOutputStream.write(data);
			mOutputStream.flush();
		} catch (IOException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
	
	public void queryDeviceOnline(Device device) {
		if (device!=null && mMobile.connected) {
			byte[] data = CommandBuilder.queryDeviceOnline(device);
			send(data);
		}
	}

	public void controlGpioStatus(Device device) {
		if (device!=null && mMobile.connected) {
			// Unlike the other senders, this one also needs a non-empty mMobile.key.
			if(!StringUtil.isEmpty(mMobile.key)){
				byte[] data = CommandBuilder.controlGpioStatus(device);
				send(data);
			}
		}
	}
	
	public void queryTimer(Device device,String addresscode){
		if (device!=null && mMobile.connected) {
			byte[] data = CommandBuilder.queryTimer(device, addresscode);
			Log.e(TAG, "查询红外定时发送的数据TCP" + ByteUtil.toHexString(data));
			send(data);
		}
	}
	
	public void queryNewVersion(Device device){
		if (device!=null && mMobile.connected) {
			byte[] data = CommandBuilder.queryNewVersion(device);
			Log.e(TAG, "0X86查询新的固件版本号发送过的命令"+ ByteUtil.toHexString(data));
			send(data);
		}
	}
	
	public void updateFirmware(Device device){
		if(device!=null && mMobile.connected){
			byte[] data=CommandBuilder.updateFirmware(device);
			Log.e("TcpSender","更新固件发送的命令TCP"+ByteUtil.toHexString(data));
			send(data);
		}
	}
	
	public void queryDeviceInfo(Device device) {
		if (device!=null && mMobile.connected) {
			byte[] data = CommandBuilder.queryDeviceInfo(device);
			send(data);
		}
	}

	//发送订阅红外设备
	public void  subscribeDeviceGpio(final Device device){
		if (device!=null && mMobile.connected) {
			byte[] data = CommandBuilder.subscribeInfraredDeviceStatusEvent(device, true);
			send(data);
		}
	}
	
	//发送订阅全部红外设备命令
    public void  subscribeInfraredDeviceStatusEvent(){
        if (mMobile.connected) {
		  List<Device> list = DeviceHolder.getInstance().getDeviceList();
		  for (Device device : list) {
			  byte[] data = CommandBuilder.subscribeInfraredDeviceStatusEvent(device, true);
			  send(data);
		  }
        }
	}
	
	public void subscribeDeviceOnline(Device device) {
		// Checks only the device, not mMobile.connected; send() still drops the frame when the
		// socket is down.
		if (device!=null) {
			byte[] data = CommandBuilder.subscribeDeviceOnline(device, true);
			send(data);
		}
	}

	
	public void subscribeDeviceOnline() {
		if (mMobile.connected) {
			List<Device> list = DeviceHolder.getInstance().getDeviceList();
			for (Device device : list) {
				byte[] data = CommandBuilder.subscribeDeviceOnline(device, true);
				Log.e(TAG, ByteUtil.toHexString(data));
				send(data);
			}
		}
	}

	public void doRFControl(Device device, Bundle b) {
		if (device!=null && mMobile.connected) {
			// Rebuilds and sends the frame six times in a row.
			for (int i = 0; i < 6; i++) {
				byte[] data = CommandBuilder.rfControl_tcp(device, b);
				send(data);
			}
		}
	}
	public void setTimer(Device device,Bundle b){
		if (device!=null && mMobile.connected) {
			byte[] data = CommandBuilder.setTimer(device,b);
			Log.e(TAG, "设置红外定时发送的数据" + ByteUtil.toHexString(data));
			send(data);
		}
	}
	public void startOrStopTimer(Device device,Bundle b){
		// Checks only the device, not mMobile.connected.
		if (device!=null) {
			byte[] data = CommandBuilder.startOrStopTimer(device,b);
			Log.e(TAG, "启动停止红外定时发送的数据" + ByteUtil.toHexString(data));
			send(data);
		}
	}
	
	// 删除红外定时
	public void removeTimer(Device device,ArrayList<TimeSwitcher> tsList) {
		if(device != null && mMobile.connected){
			// A list of exactly 10 entries becomes a single remove-all frame with the first
			// entry's addresscode; any other size sends one remove frame per entry. For example, 3
			// entries give 3 frames, 10 give 1, and an empty list gives none.
			if (tsList.size() == 10) {//删除全部的红外定时
				byte [] data = CommandBuilder.removeAllTimer(device, tsList.get(0).getAddresscode());
				send(data);
			} else {
				for (TimeSwitcher ts : tsList) {
					byte[] data = CommandBuilder.removeTimer(device,
							ts.getNum(),ts.getAddresscode());
					send(data);
					Log.e(TAG, "删除红外定时TCP发送的数据" + ByteUtil.toHexString(data));
				}
			}
		}
	}
	//设置防盗
	public void setAntiThief(Device device,AntiThief at){
		if (device!=null && mMobile.connected) {
			byte[] data = CommandBuilder.setAntiThief(device,at);
			send(data);
		}
	} 
	
	// 查询防盗
	public void queryAntiThief(Device device){
		if (device != null && mMobile.connected) {
			byte[] data = CommandBuilder.queryAntiThief(device);
			send(data);
		}
	}
	
	/**
	 * Carries mobileMac; in this class it is called once, right after a successful join.
	 */
	public void sendHeartbeatToServer() {
		if (mMobile.connected) {
			byte[] data = CommandBuilder.sendHeartbeatToServer(mMobile.mobileMac);
			send(data);
		}
	}
	
	/*
	 * 查询电能参数
	 */
	public void queryElectricParameters(Device device){
		if(device!=null && mMobile.connected){
			byte[] data=CommandBuilder.queryElectricParameters(device);
			send(data);
		}
	}
	
	//红外开关控制
	public void controlInfraredStatus(Device device,Bundle b){
		if(device!=null && mMobile.connected){
			byte[] data = CommandBuilder.controlInfraredStatus(device,b);
			Log.d("TcpSender", "----------------------sendtcp"+ ByteUtil.toHexString(data));
			send(data);
		}
	}
	//红外开关状态改变
	public void InfraredStatusChange(Device device,Bundle b){
		if(device!=null && mMobile.connected){
			byte[] data = CommandBuilder.InfraredStatusChange(device,b);
			Log.d("TcpSender","红外开关状态改变"+ ByteUtil.toHexString(data));
			send(data);
		}
	}
	
	//查询空调状态
	public void queryAirAirconditionStatus(Device device,String addresscode){
		// Checks only the device, not mMobile.connected.
		if(device!=null){
			byte[] data = CommandBuilder.queryAirAirconditionStatus(device,addresscode);
			Log.i("TcpSender", "查询空调状态发送的命令"+ByteUtil.toHexString(data));
			send(data);
		}
	}
	public void intelligentMatching(Device device,Bundle b){
		if (device!=null && mMobile.connected) {
			byte[] data = CommandBuilder.intelligentMatching(device, b);
			Log.e(TAG, "智能匹配TCP3");
			Log.d(TAG, "智能匹配发送的 数据" + ByteUtil.toHexString(data));
			send(data);
		}
	}
	
	public void closeConnectionToWorkServer() {
		if(mClient != null) {
			try {
				// A close failure is ignored and mClient is cleared anyway; the old streams stay
				// set, but send() checks mClient first, so they are not written again.
				mClient.close();
			} catch (IOException ex) {}
			mClient = null;
		}
	}
	
	/**
	 * Null before the first join and after closeConnectionToWorkServer.
	 */
	public SSLSocket getSocket() {
		return mClient;
	}
}
