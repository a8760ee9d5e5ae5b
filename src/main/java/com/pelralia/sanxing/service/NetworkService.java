/*
 * Routes device-control requests from bound clients to two background worker threads and relays
 * their notifications back to the clients. The local thread drives UDP traffic to devices on the
 * LAN, and the server thread drives TCP traffic to a remote server. Clients send to mMainHandler
 * through the Messenger from onBind. Most requests carry a mac string or a Bundle. The device is
 * looked up in the shared DeviceHolder and the request is forwarded to the local handler when the
 * device is locally connected, otherwise to the server handler when it is online. Receiver threads
 * get mMainHandler plus one worker handler, and notification codes reaching mMainHandler are sent
 * on to every registered client Messenger. mLocalHandler and mServerHandler stay null until
 * onCreate has run initHandler.
 */
package com.pelralia.sanxing.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.pelralia.sanxing.domain.AntiThief;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.Mobile;
import com.pelralia.sanxing.domain.TimeSwitcher;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.LocalReceiverThread;
import com.pelralia.sanxing.engine.NetworkManager;
import com.pelralia.sanxing.engine.ServerReceiverThread;
import com.pelralia.sanxing.engine.TcpSender;
import com.pelralia.sanxing.engine.UdpSender;

import java.util.ArrayList;
import java.util.List;

/**
 * Both worker threads are started once in initHandler and quit in onDestroy, so they live exactly
 * as long as the service instance.
 */
@SuppressLint("NewApi")
public class NetworkService extends Service {
	
	private static final String TAG = "NetworkService";
	
	/**
	 * Singleton device registry; every mac lookup goes through it, and a mac it does not know
	 * makes the request drop silently with no reply to the client.
	 */
	private DeviceHolder mHolder;
	private UdpSender mUdpSender;
	private TcpSender mTcpSender;
	/**
	 * Created lazily by the 8193 message on the local thread and stopped in onDestroy; kept in a
	 * field so a second 8193 does not start a duplicate receiver.
	 */
	private LocalReceiverThread mLocalReceiver;
	/**
	 * Created by startServerReceiver on the server thread; replaced, not reused, each time 8194
	 * arrives.
	 */
	private ServerReceiverThread mServerReceiver;
	/**
	 * Final and started in initHandler; a Java thread can be started only once, so initHandler
	 * must not run twice on one instance.
	 */
	private final HandlerThread mLocalHandlerThread = new HandlerThread("sanxing_local");
	private final HandlerThread mServerHandlerThread = new HandlerThread("sanxing_server");
	private Handler mLocalHandler;
	private Handler mServerHandler;
	
	/**
	 * Client reply Messengers; read and changed only inside mMainHandler's handleMessage and
	 * sendNotifyToActivity, both on the main looper, so no locking is used.
	 */
	private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the service; every binder message from clients lands here first.
	 */
	private final Handler mMainHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = null;
			Device device;
			switch(msg.what){
				// Registering the same replyTo twice adds it twice, so that client gets each
				// notification twice; case 2 then removes only the first occurrence, per
				// ArrayList.remove(Object).
				case 1:
					mClients.add(msg.replyTo);
					break;
				case 2:
					mClients.remove(msg.replyTo);
					break;
				// Device search is always local-only, whatever the devices' state; the bundle is
				// handed on unchanged.
				case 4097:
					bundle = (Bundle)msg.obj;
					mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4097, bundle));
					break;
				case 4101:
					// msg.obj is a mac string; a local connection is preferred over the server,
					// and a device that is neither local nor online gets nothing sent.
					device = mHolder.getDevice((String)msg.obj);
					if(device != null){
						if(device.isLocalConnect()){
							mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4101, device));
						}else if(device.isOnline()){
							mServerHandler.sendMessage(mServerHandler.obtainMessage(4101, device));
						}
					}
					break;
				case 4102:
					bundle = (Bundle)msg.obj;
					// The device comes from the bundle's "item" parcel, not from the holder, and
					// is not null-checked, so the bundle must carry it; only the local path can
					// change the lock.
					device = bundle.getParcelable("item");
					if(device.isLocalConnect()){
						mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4102, msg.obj));
					}
					break;
				case 4103:
					// Firmware version queries always go to the server, whatever the device's
					// local state.
					device = mHolder.getDevice((String)msg.obj);
					if(device != null){
						Log.e(TAG, "获取固件最新版本号"+device.getMac());
						mServerHandler.sendMessage(mServerHandler.obtainMessage(4103, device));
					}
					break;
				case 4104:
					device = mHolder.getDevice((String)msg.obj);
					// A device without a firmware URL is skipped on both paths.
					if(device != null && device.getUrl() != null){
						if(device.isLocalConnect()){
							mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4104, device));
							Log.e(TAG, "111111");
						}else if(device.isOnline() && device.getUrl() != null){
							mServerHandler.sendMessage(mServerHandler.obtainMessage(4104, device));
						}
					}
					break;
				case 4113:
					 device = mHolder.getDevice((String)msg.obj);
					 if(device != null){
						 if(device.isLocalConnect()){
							 // Here the mac string itself is forwarded, not the Device, so the
							 // worker repeats the holder lookup.
							 mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4113, msg.obj));
						 }else if(device.isOnline()){
							 mServerHandler.sendMessage(mServerHandler.obtainMessage(4113, msg.obj));
						 }
					 }
					 break;
				case 4114:
					bundle = (Bundle)msg.obj;
					// From here on most cases send a Bundle whose "mac" key selects the device;
					// the whole bundle is forwarded so the worker can read its other keys.
					String mac = bundle.getString("mac");
					device = mHolder.getDevice(mac);
					if(device != null){
						 if(device.isLocalConnect()){
							 mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4114, msg.obj));
						 }else if(device.isOnline()){
							 mServerHandler.sendMessage(mServerHandler.obtainMessage(4114, msg.obj));
						 }
					}
					break;
				case 4115:
					bundle = (Bundle)msg.obj;
					device = mHolder.getDevice(bundle.getString("mac"));
					if(device != null){
						 if(device.isLocalConnect()){
							 mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4115, msg.obj));
						 }else if(device.isOnline()){
							 mServerHandler.sendMessage(mServerHandler.obtainMessage(4115, msg.obj));
						 }
					}
					break;
				case 4116:
					bundle = (Bundle)msg.obj;
					device = mHolder.getDevice(bundle.getString("mac"));
					if(device != null){
						 if(device.isLocalConnect()){
							 mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4116, msg.obj));
						 }else if(device.isOnline()){
							 mServerHandler.sendMessage(mServerHandler.obtainMessage(4116, msg.obj));
						 }
					}
					break;
				case 4117:
					bundle = (Bundle)msg.obj;
					device = mHolder.getDevice(bundle.getString("mac"));
					if(device != null){
						 if(device.isLocalConnect()){
							 mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4117, msg.obj));
						 }else if(device.isOnline()){
							 mServerHandler.sendMessage(mServerHandler.obtainMessage(4117, msg.obj));
						 }
					}
					break;
				case 4119:
				case 4120:
				case 4121:
				case 4128:
					// RF commands travel as 4129, keeping their own type in the bundle
					bundle = (Bundle)msg.obj;
					// The original code is written into the same bundle before it is forwarded, so
					// the 4129 handlers on both threads can tell which of the four commands it
					// was.
					bundle.putInt("msgType", msg.what);
					// As in 4102, "item" must be present in the bundle, because the device it
					// yields is dereferenced without a check.
					device = bundle.getParcelable("item");
					if(device.isLocalConnect()){
						mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4129, bundle));
					}else if(device.isOnline()){
						mServerHandler.sendMessage(mServerHandler.obtainMessage(4129, bundle));
					}
					break;
				case 4132:
					bundle = (Bundle)msg.obj;
					device = mHolder.getDevice(bundle.getString("mac"));
					if(device != null){
						 if(device.isLocalConnect()){
							 mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4132, msg.obj));
						 }else if(device.isOnline()){
							 mServerHandler.sendMessage(mServerHandler.obtainMessage(4132, msg.obj));
						 }
					}
					break;
				case 4133:
					device = mHolder.getDevice((String)msg.obj);
					if(device != null){
						if(device.isLocalConnect()){
							 mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4133, device));
						}else if(device.isOnline()){
							 mServerHandler.sendMessage(mServerHandler.obtainMessage(4133, device));
						}
					}
					break;
				case 4134:
					bundle = (Bundle)msg.obj;
					device = mHolder.getDevice(bundle.getString("mac"));
					List<Integer> dataList = bundle.getIntegerArrayList("tcpUdpSentDataList");
					if(device != null){
						 // Before forwarding, the bundle's mac is replaced with the one stored on
						 // the matched Device, and the data list is put back under the same key.
						 bundle.putString("mac", device.getMac());//修改mac值为device中的
						 bundle.putIntegerArrayList("tcpUdpSentDataList", (ArrayList<Integer>)dataList);
						 if(device.isLocalConnect()){
							 mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4134, msg.obj));
						 }else if(device.isOnline()){
							 mServerHandler.sendMessage(mServerHandler.obtainMessage(4134, msg.obj));
						 }
					}
					break;
				case 4135:
					bundle = (Bundle)msg.obj;
					device = mHolder.getDevice(bundle.getString("mac"));
					if(device != null){
						 if(device.isLocalConnect()){
							 mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4135, msg.obj));
						 }else if(device.isOnline()){
							 mServerHandler.sendMessage(mServerHandler.obtainMessage(4135, msg.obj));
						 }
					}
					break;
				case 4136:
					bundle = (Bundle)msg.obj;
					device = mHolder.getDevice(bundle.getString("mac"));
					// Sent only to the local thread, even for devices that are only online.
					if(device != null){
						 bundle.putString("mac", device.getMac());
						 mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4136, msg.obj));
					}
					break;
				case 4137:
					device = mHolder.getDevice((String)msg.obj);
					if(device != null){
						if(device.isLocalConnect()){
							 mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4137, device));
						}else if(device.isOnline()){
							 mServerHandler.sendMessage(mServerHandler.obtainMessage(4137, device));
						}
					}
					break;
				case 4152:
					bundle = (Bundle)msg.obj;
					device = mHolder.getDevice(bundle.getString("mac"));
					if(device != null){
						 if(device.isLocalConnect()){
							 mLocalHandler.sendMessage(mLocalHandler.obtainMessage(4152, msg.obj));
						 }else if(device.isOnline()){
							 Log.e(TAG, "智能匹配TCP1");
							 mServerHandler.sendMessage(mServerHandler.obtainMessage(4152, msg.obj));
						 }
					}
					break;
				// Starts network work on both threads: the local thread starts the UDP receiver,
				// and the server thread starts the repeating work-server request.
				case 8193:
					mLocalHandler.sendEmptyMessage(8193);
					mServerHandler.sendEmptyMessage(8193);
					break;
				case 8195:
					// msg.obj must be a Boolean; unboxing a null here would throw on the main
					// thread.
					boolean first = (Boolean)msg.obj;
					mLocalHandler.sendMessage(mLocalHandler.obtainMessage(8195, Boolean.valueOf(first)));
					break;
				case 8200:
					// Stops the periodic search by removing the pending 4097 that the local
					// handler keeps rescheduling.
					mLocalHandler.removeMessages(4097);
					break;
				case 8209:
					// The server reset (8199) runs after 1500 ms, and the local full search runs
					// after 2000 ms with first set to false, so the reset comes before the search.
					mServerHandler.sendEmptyMessageDelayed(8199, 1500);
					mLocalHandler.sendMessageDelayed(mLocalHandler.obtainMessage(8195, Boolean.valueOf(false)), 2000);
					break;
				case 12289:
				case 12290:
				case 12291:
				case 12293:
				case 12294:
				case 12295:
				case 12296:
				case 12297:
				case 12304:
					// Notification codes are passed to clients unchanged with the same obj; any
					// other code is ignored by the default branch.
					sendNotifyToActivity(msg.what, msg.obj);
					break;
				default:
					break;
			}
		}
	
	};
	private final Messenger mMessenger = new Messenger(mMainHandler);
	
	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the binder of the same Messenger, so all requests share mMainHandler's
		// queue.
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHolder = DeviceHolder.getInstance();
		// The Wi-Fi multicast lock lets the device receive multicast packets for UDP discovery; it
		// is held for the service's whole lifetime and released in onDestroy.
		NetworkManager.getInstance().acquireWifiMulticastLock();
		mTcpSender = TcpSender.getInstance();
		mUdpSender = UdpSender.getInstance();
		// Must come last, after the senders are set, because the handler callbacks use mUdpSender
		// and mTcpSender.
		initHandler();
	}

	@Override
	public void onDestroy() {
		// Receivers are stopped and the TCP connection closed before the looper threads quit;
		// quit() discards any pending messages, including the delayed 4097 and 8193 loops.
		NetworkManager.getInstance().releaseWifiMulticastLock();
		if(mServerReceiver != null){
			mServerReceiver.tryStop();
			mServerReceiver = null;
		}
		if(mLocalReceiver != null){
			mLocalReceiver.tryStop();
			mLocalReceiver = null;
		}
		if(mTcpSender != null){
			mTcpSender.closeConnectionToWorkServer();
		}
		mLocalHandlerThread.quit();
		mServerHandlerThread.quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not read.
		return START_STICKY;
	}
	
	private void sendNotifyToActivity(int what, Object obj){
		// Iterates from the end so that removing a dead client does not shift the ones still to
		// visit; with three clients and index 1 dead, index 1 is removed and index 0 is still
		// sent.
		for(int i=mClients.size()-1; i>=0; i--){
			try{
				mClients.get(i).send(Message.obtain(null, what, obj));
			}catch(RemoteException e){
				mClients.remove(i);
			}
		}
	}
	
	private void startServerReceiver(){
		// A live old receiver is stopped first, and the new one reads from whatever socket
		// TcpSender holds now, so this must run after a connection is made.
		if(mServerReceiver != null && mServerReceiver.isAlive()){
			mServerReceiver.tryStop();
			mServerReceiver = null;
		}
		mServerReceiver = new ServerReceiverThread(mTcpSender.getSocket(), mMainHandler, mServerHandler);
		mServerReceiver.start();
	}
	
	private void initHandler(){
		// The thread must be started before getLooper, which blocks until the looper is ready.
		mLocalHandlerThread.start();
		mLocalHandler = new Handler(mLocalHandlerThread.getLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				Bundle bundle;
				Device device;
				switch(msg.what){
					case 4097:
						// search again every 3 seconds until the message is removed
						bundle = (Bundle)msg.obj;
						// Removing pending copies first keeps a single loop: if 4097 arrives from
						// the main handler while one is queued, the queued one is dropped and only
						// one 3-second repeat is rescheduled.
						mLocalHandler.removeMessages(4097);
						mUdpSender.searchNewDevice(bundle);
						// The same bundle is reused every round, so later changes to it by the
						// caller would show in the next search.
						mLocalHandler.sendMessageDelayed(mLocalHandler.obtainMessage(4097, bundle), 3000);
						break;
					case 4100:
						device = mHolder.getDevice((String)msg.obj);
						if(device != null){
							// Heartbeats are sent only over UDP; the mac must still be in the
							// holder.
							mUdpSender.sendHeartbeatToDevice(device);
						}
						break;
					case 4101:
						device = (Device)msg.obj;
						mUdpSender.queryDeviceInfo(device);
						break;
					case 4102:
						bundle = (Bundle)msg.obj;
						device = bundle.getParcelable("item");
						boolean toLock = bundle.getBoolean("toLock");
						mUdpSender.controlLockStatus(device, toLock);
						break;
					case 4104:
						Log.e(TAG, "2222");
						device = (Device)msg.obj;
						if(device != null)
							mUdpSender.updateFirmware(device);
						break;
					case 4113:
						device = mHolder.getDevice((String)msg.obj);
						if(device != null){
							mUdpSender.controlGpioStatus(device);
						}
						break;
					case 4114:
						bundle = (Bundle)msg.obj;
						String mac = bundle.getString("mac");
						device = mHolder.getDevice(mac);
						if(device != null){
							TimeSwitcher timeSwitcher = bundle.getParcelable("time_switcher");
							// The whole bundle goes to the sender, which reads the timer settings
							// itself.
							mUdpSender.setTimer(device, bundle);
						}
						break;
					case 4132:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						if(device != null){
							TimeSwitcher timeSwitcher = bundle.getParcelable("time_switcher");
							mUdpSender.startOrStopTimer(device, bundle);
						}
						break;
					case 4115:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						String addresscode = bundle.getString("addresscode");
						if(device != null){
							mUdpSender.queryTimer(device, addresscode);
						}
						break;
					case 4116:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						ArrayList<TimeSwitcher> array = bundle.getParcelableArrayList("time_switcher_list");
						// A null list is skipped here, but an empty list is still sent; the server
						// path below also skips empty lists.
						if(device != null && array != null){
							mUdpSender.removeTimer(device, array);
						}
						break;
					case 4117:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						String address = bundle.getString("addresscode");
						if(device != null){
							mUdpSender.queryAirAirconditionStatus(device, address);
						}
						break;
					case 4129:
						bundle = (Bundle)msg.obj;
						device = bundle.getParcelable("item");
						// The bundle holds "msgType", set by mMainHandler, which names the actual
						// command.
						mUdpSender.doRFControl(device, bundle);
						break;
					case 4133:
						device = (Device)msg.obj;
						if(device != null){
							mUdpSender.queryElectricParameters(device);
						}
						break;
					case 4134:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						if(device != null){
							mUdpSender.controlInfraredStatus(device, bundle);
						}
						break;
					case 4135:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						if(device != null){
							mUdpSender.InfraredStatusChange(device, bundle);
						}
						break;
					case 4137:
						device = (Device)msg.obj;
						if(device != null){
							mUdpSender.queryElectricParameters(device);
						}
						break;
					//智能匹配
					case 4152:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						if(device != null){
							mUdpSender.intelligentMatching(device, bundle);
						}
						break;
					case 8193:
						// Starts a receiver only when none is running, reading from UdpSender's
						// datagram socket and replying through both handlers.
						if(mLocalReceiver == null || !mLocalReceiver.isAlive()){
							mLocalReceiver = new LocalReceiverThread(mUdpSender.getDatagramSocket(), mMainHandler, mLocalHandler);
							mLocalReceiver.start();
						}
						break;
					case 8195:
						boolean first = (Boolean)msg.obj;
						// The server handler is passed so that results of the search can trigger
						// TCP work.
						mUdpSender.searchAllExistDevice(mServerHandler, first);
						break;
					case 8197:
						device = (Device)msg.obj;
						if(device != null){
							// A locally connected device is locked first if its lock status is 0,
							// then its info is queried.
							if(device.isLocalConnect()){
								if(device.getLockStatus() == 0){
									mUdpSender.controlLockStatus(device, true);
								}
								mUdpSender.queryDeviceInfo(device);
								
							}	
							if(device.getIsNewDevice() == 1 ){
								Mobile mobile = Mobile.getInstance();
								// Subscriptions are sent only while Mobile.connected is true; 8199
								// clears it when the server link drops.
								if(mobile.connected){//判断是否连接上服务器，否则不能发命令
									mTcpSender.subscribeDeviceOnline(device);
									mTcpSender.subscribeInfraredDeviceStatusEvent();//订阅红外状态
								}
							}
						}
						break;
					case 8214:
						device = mHolder.getDevice((String)msg.obj);
						 if(device != null){
							 // The local link is treated as lost: the flags are cleared, clients
							 // are told through 12290, and a search for that one device is
							 // started.
							 device.setLocalConnect(false);
							 device.setResponsed(false);
							 mMainHandler.sendEmptyMessage(12290);
							 mUdpSender.searchExistDevice(device);
						 }
						break;
					default:
						break;
				}
				return true;
			}
		});
		
		// Same start-before-getLooper order as the local thread.
		mServerHandlerThread.start();
		mServerHandler = new Handler(mServerHandlerThread.getLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				Bundle bundle;
				Device device = null;
				switch(msg.what){
					case 4098:
						// The handler is passed so that TcpSender can post follow-up messages,
						// such as 8194, back to this thread.
						mTcpSender.joinWorkServer(mServerHandler);
						break;
					case 4099:
						mTcpSender.sendHeartbeatToServer();
						break;
					case 4101:
						device = (Device)msg.obj;
						mTcpSender.queryDeviceInfo(device);
						break;
					case 4103:
						Log.e(TAG, "获取固件最新版本号");
						device = (Device)msg.obj;
						mTcpSender.queryNewVersion(device);
						break;
					case 4104:
						device = (Device)msg.obj;
						if(device != null && device.getUrl() != null)
							mTcpSender.updateFirmware(device);
						break;
					case 4113:
						device = mHolder.getDevice((String)msg.obj);
						if(device != null)
							mTcpSender.controlGpioStatus(device);
						break;
					case 4114:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						if(device != null){
							TimeSwitcher timeSwitcher = bundle.getParcelable("time_switcher");
							Log.e(TAG, "设置红外定时mTcpSender+"+(int)timeSwitcher.getHour());
							mTcpSender.setTimer(device, bundle);
						}
						break;
					case 4115:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						String addresscode = bundle.getString("addresscode");
						if(device != null){
							mTcpSender.queryTimer(device, addresscode);
						}
						break;
					case 4116:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						ArrayList<TimeSwitcher> array = bundle.getParcelableArrayList("time_switcher_list");
						if(device != null){
							// An empty or missing list means nothing is sent to the server.
							if(array != null && !array.isEmpty()){
								mTcpSender.removeTimer(device, array);
							}
						}
						break;
					case 4117:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						String address = bundle.getString("addresscode");
						if(device != null){
							mTcpSender.queryAirAirconditionStatus(device, address);
						}
						break;
					case 4129:
						bundle = (Bundle)msg.obj;
						device = bundle.getParcelable("item");
						mTcpSender.doRFControl(device, bundle);
						break;
					// mMainHandler never forwards 4130 or 4131, so these arrive only from code
					// that holds mServerHandler directly.
					case 4130:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						if(device != null){
							AntiThief at = bundle.getParcelable("anti_thief");
							mTcpSender.setAntiThief(device, at);
						}
						break;
					case 4131:
						device = (Device)msg.obj;
						if(device != null){
							mTcpSender.queryAntiThief(device);
						}
						break;
					case 4132:
						bundle = (Bundle)msg.obj;
						String mac = bundle.getString("mac");
						device = mHolder.getDevice(mac);
						if(device != null){
							TimeSwitcher timeSwitcher = bundle.getParcelable("time_switcher");
							mTcpSender.startOrStopTimer(device, bundle);
						}
						break;
					case 4133:
						device = (Device)msg.obj;
						if(device != null){
							mTcpSender.queryElectricParameters(device);
						}
						break;
					case 4134:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						if(device != null){
							mTcpSender.controlInfraredStatus(device, bundle);
						}
						break;
					case 4135:
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						if(device != null){
							mTcpSender.InfraredStatusChange(device, bundle);
						}
						break;
					case 4137:
						device = (Device)msg.obj;
						if(device != null){
							mTcpSender.queryElectricParameters(device);
						}
						break;
					case 4152://智能匹配TCP封包
						bundle = (Bundle)msg.obj;
						device = mHolder.getDevice(bundle.getString("mac"));
						if(device != null){
							Log.e(TAG, "智能匹配TCP2");
							mTcpSender.intelligentMatching(device,bundle);
						}
						break;
					case 8193:
						// ask for the work server again every 8 seconds until the message is removed
						Log.e("test", "MSG_ACT_START_NETWORK_TASK 已经开启");
						// Removing pending copies first means an 8193 from 8199 or from the main
						// handler does not start a second 8-second loop.
						mServerHandler.removeMessages(8193);
						mTcpSender.getWorkServer(mServerHandler);
						mServerHandler.sendEmptyMessageDelayed(8193, 8000);
						break;
					case 8194:
						// Each 8194 builds a fresh receiver over the current TCP socket.
						startServerReceiver();
						break;
					case 8196:
						// Only devices without a local connection are asked about over the server;
						// with three devices, one local, two queries are sent.
						List<Device> list = mHolder.getDeviceList();
						if(list != null){
							for(Device d: list){
								if(!d.isLocalConnect()){
									mTcpSender.queryDeviceOnline(d);
								}
							}
						}
						break;
					case 8198:
						// Turned into client notification 12293 through mMainHandler.
						mMainHandler.sendEmptyMessage(12293);
						break;
					case 8199:
						// server connection lost: mark everything offline and reconnect
						mServerHandler.removeMessages(8199);
						// Clearing the flag stops the 8197 subscriptions until it is set again,
						// and marking all devices offline makes mMainHandler skip the server path.
						Mobile.getInstance().connected = false;
						DeviceHolder.getInstance().markAllOffline();
						// Restarts the work-server loop, then tells clients about the reset
						// (12294) and the device list change (12290).
						mServerHandler.sendEmptyMessage(8193);
						mMainHandler.sendEmptyMessage(12294);
						mMainHandler.sendEmptyMessage(12290);
						break;
					default:
						break;
				}
				return true;
			}
		});
	}
}
