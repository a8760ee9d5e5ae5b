/*
 * Builds the byte frames for every command the app sends. Each public method writes a leading code
 * byte and its own payload into a ByteArrayOutputStream, then passes that data to buildCommand or
 * buildCommand_tcp. Most methods take the frame identity from a Device: its MAC, its hex-string
 * device type and company code, its auth code, and its lock status, which becomes the flag byte.
 * The only shared mutable state is packNum, a static counter stamped into each frame and advanced
 * after the frame is built. The user name and password come from a PreferenceStorage built over
 * the application instance held in context.
 */
package com.pelralia.sanxing.engine;

import android.os.Bundle;
import android.util.Log;

import com.pelralia.droid.utils.ByteUtil;
import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.domain.AntiThief;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.TimeSwitcher;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.pelralia.sanxing.utils.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public final class CommandBuilder {
	
	private static final String TAG = "CommandBuilder";
	
	/**
	 * Sequence number that is written as the first body field of every frame. buildCommand and
	 * buildCommand_tcp share it, so both kinds of frame draw from one sequence running from 0 to
	 * Short.MAX_VALUE.
	 */
	private static int packNum = 0;
	
	/**
	 * Monitor held while packNum is advanced.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Application instance captured once when the class loads; lockControl and joinWorkServer
	 * build a PreferenceStorage from it.
	 */
	private static MyApplication context = MyApplication.getInstance(); 
	
	/**
	 * Frame with the single data byte 35, addressed with the stored device's identity. A lock
	 * status of 1 sets the locked flag; any other value clears it.
	 */
	public static byte[] searchExistDevice(Device device){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(35);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		boolean isLocked = device.getLockStatus() == 1;
		return buildCommand(isLocked, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
		ByteUtil.parseHexString(device.getCompanyCode()), 
		ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	
	
	/**
	 * Sends the same data byte 35 as searchExistDevice but takes no Device. It uses a fixed all-F
	 * MAC string, device type -38, company code -6 and Constant.PRO_DEVICE_AUTH_CODE, and the flag
	 * is always unlocked.
	 */
	public static byte[] searchNewDevice(){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Log.d(TAG,"搜索设备4");
		try {
			baos.write(35);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildCommand(false, "FFFFFFFFFFFF", (byte) -38, 
				(byte) -6, Constant.PRO_DEVICE_AUTH_CODE, data);
	}
	
	/**
	 * Single data byte 11, framed with the device's identity as in searchExistDevice.
	 */
	public static byte[] queryElectricParameters(Device device){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(11);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		boolean isLocked = device.getLockStatus() == 1;
		return buildCommand(isLocked, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
			ByteUtil.parseHexString(device.getCompanyCode()), 
				ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	
	/**
	 * Unlike the other device commands, the flag comes from ctl rather than the device's lock
	 * status, so passing true puts flag 4 in the header. The data is 36, one length byte, then the
	 * saved user name in UTF-8; for example, "bob" gives 36, 3, then three bytes.
	 */
	public static byte[] lockControl(boolean ctl, Device device){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			
			PreferenceStorage pre = new PreferenceStorage(context);
			String username = pre.getUsername();
			byte[] username_buf = username.getBytes("UTF-8");
			baos.write(36);
			// The length fits in one byte because write(int) keeps only the low eight bits, so
			// only names of up to 255 UTF-8 bytes are recorded exactly.
			baos.write(username_buf.length);
			baos.write(username_buf);
		} catch (Exception e) {
		}
		// Any exception, such as a missing saved name, is swallowed, which leaves data holding
		// whatever was written before it, possibly nothing.
		byte[] data = baos.toByteArray();
		return buildCommand(ctl, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}

	/**
	 * Single data byte 98.
	 */
	public static byte[] queryDeviceInfo(Device device){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(98);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		boolean isLocked = device.getLockStatus() == 1;
		return buildCommand(isLocked, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	/**
	 * Single data byte -122, which write(int) stores as its low eight bits, 0x86.
	 */
	public static byte[] queryNewVersion(Device device) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(-122);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		boolean isLocked = device.getLockStatus() == 1;
		return buildCommand(isLocked, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	/**
	 * The data is 101, one length byte, then the device's URL in UTF-8. A null URL throws inside
	 * the try, so only the 101 byte goes out.
	 */
	public static byte[] updateFirmware(Device device) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Log.e(TAG, "24444");
		try {
			baos.write(101);
			byte[] urlBytes = device.getUrl().getBytes("UTF-8");
			baos.write(urlBytes.length);
			baos.write(urlBytes);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		boolean isLocked = device.getLockStatus()==1;
		return buildCommand(isLocked, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	/**
	 * The data is 99, one length byte, then aliasName in UTF-8. A four-letter ASCII alias gives
	 * 99, 4 and four bytes, while multibyte characters count by their encoded length rather than
	 * by characters.
	 */
	public static byte[] setAliasName(Device device, String aliasName) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(99);
			byte[] aliasNameByte = aliasName.getBytes("UTF-8");
			baos.write(aliasNameByte.length);
			baos.write(aliasNameByte);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		boolean isLocked = device.getLockStatus() == 1;
		return buildCommand(isLocked, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
		ByteUtil.parseHexString(device.getCompanyCode()), 
		ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	public static byte[] controlInfraredStatus(Device device, Bundle bundle){
		
		// The list is read and sized outside the try. A bundle without tcpUdpSentDataList
		// therefore yields null and throws to the caller instead of producing a partial frame.
		List<Integer> tcpUdpSentDataList = bundle.getIntegerArrayList("tcpUdpSentDataList");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		short dLength = (short) tcpUdpSentDataList.size();
		// The element count goes out as the ByteUtil.fromShort bytes in array order, and the short
		// cast limits exact counts to 32767.
		byte[] tdLength = ByteUtil.fromShort(dLength);
		try {
			baos.write(13);
			baos.write(tdLength[0]);
			baos.write(tdLength[1]);
			// Each Integer passes through write(int), which keeps only its low eight bits, so 300
			// would go out as 44.
			for (int i = 0; i < tcpUdpSentDataList.size(); i++) {
				baos.write(tcpUdpSentDataList.get(i));
			}
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		Log.d(TAG, "----------------------"+ByteUtil.toHexString(data));
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
			ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	/**
	 * The data is 20, the tag's hex bytes, then mode, temperature and speed, then the swing and
	 * switch bytes. Mode, temperature and speed are each the low byte of the bundle int, and a
	 * missing key gives 0.
	 */
	public static byte[] InfraredStatusChange(Device device, Bundle bundle){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String tag = bundle.getString("tag");
		byte mode = (byte) bundle.getInt("mode");
		byte temperature = (byte) bundle.getInt("temperature");
		byte speed = (byte) bundle.getInt("speed");
		boolean isSwing = bundle.getBoolean("swing");
		boolean isOpen = bundle.getBoolean("switch");
		try {
			baos.write(20);
			baos.write(ByteUtil.parseHexStringToArray(tag));
			baos.write(mode);
			baos.write(temperature);
			baos.write(speed);
			baos.write(isSwing?(byte)1:0);
			// The switch byte is inverted relative to swing: true sends 0 and false sends 1, while
			// a true swing sends 1.
			baos.write(isOpen?(byte)0:(byte)1);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
					ByteUtil.parseHexString(device.getCompanyCode()), 
						ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	/**
	 * The data is 14 followed by the low byte of the bundle's deviceType int; a missing key sends
	 * 0.
	 */
	public static byte[] intelligentMatching(Device device, Bundle bundle){
		int deviceType = bundle.getInt("deviceType");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte deviceTypes = (byte) deviceType;
		try {
			baos.write(14);
			baos.write(deviceTypes);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		Log.d(TAG, "----------------------"+ByteUtil.toHexString(data));
		Log.e(TAG, "智能匹配TCP4");
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
					ByteUtil.parseHexString(device.getCompanyCode()), 
						ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	/**
	 * The data is 17, then num, then the hex bytes of addresscode.
	 */
	public static byte[] removeTimer(Device device, byte num, String addresscode){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(17);
			baos.write(num);
			baos.write(ByteUtil.parseHexStringToArray(addresscode));
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	
	/**
	 * Same layout as removeTimer, with num fixed at 0.
	 */
	public static byte[] removeAllTimer(Device device, String addresscode) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(17);
			baos.write(0);
			baos.write(ByteUtil.parseHexStringToArray(addresscode));
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	/**
	 * The data is 18, the timer number, its address bytes, and then a state byte. That byte is 255
	 * when ByteUtil.getBit reports bit 7 of the timer flag and 0 otherwise. Without time_switcher
	 * the timer is null, and the try swallows the exception after the 18 byte.
	 */
	public static byte[] startOrStopTimer(Device device, Bundle bundle){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		TimeSwitcher timer = bundle.getParcelable("time_switcher");
		try {
			baos.write(18);
			baos.write(timer.getNum());
			baos.write(ByteUtil.parseHexStringToArray(timer.getAddresscode()));
			int flag;
			if(ByteUtil.getBit(timer.getFlag(), 7)){
				flag = 255;
			}else{
				flag = 0;
			}
			baos.write(flag);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	
	/**
	 * The data is 15, then number, flag, hour and minute, address bytes, the open byte, mode, the
	 * offset temperature, the fromShort list length, and one byte per list entry. As in
	 * controlInfraredStatus, the list is sized before the try, so a missing list throws to the
	 * caller.
	 */
	public static byte[] setTimer(Device device, Bundle bundle){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		TimeSwitcher timer = bundle.getParcelable("time_switcher");
		List<Integer> tcpUdpSentDataList = bundle.getIntegerArrayList("tcpUdpSentDataList");
		byte[] tdLength = ByteUtil.fromShort((short) tcpUdpSentDataList.size());
		try {
			baos.write(15);
			baos.write(timer.getNum());
			baos.write(timer.getFlag());
			baos.write(timer.getHour());
			baos.write(timer.getMinute());
			timer.getAddresscode();
			baos.write(ByteUtil.parseHexStringToArray(timer.getAddresscode()));
			// Only an open value of 0 sends 0; any other value sends 255.
			if (timer.getIsOpen() == 0) {
				baos.write(0);
			} else {
				baos.write(255);
			}
			baos.write(timer.getMode());
			// The temperature goes out in one byte as its offset from 16: 26 becomes 10, while 10
			// becomes -6, which & 0xff turns into 250.
			int temp = timer.getTemperature() - 16;
			int tmp = temp & 0xff;
			baos.write(tmp);
			baos.write(tdLength);
			for (int i = 0; i < tcpUdpSentDataList.size(); i++) {
				baos.write(tcpUdpSentDataList.get(i));
			}
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	
	/**
	 * The data is 16, a zero byte, then the hex bytes of index.
	 */
	public static byte[] queryTimer(Device device, String index){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(16);
			baos.write(0);
			baos.write(ByteUtil.parseHexStringToArray(index));
		} catch (Exception e) {			
		}
		byte[] data = baos.toByteArray();
		boolean isLocked = device.getLockStatus() == 1;
		return buildCommand(isLocked, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	
	/**
	 * The data is -126 followed by three fields: Constant.PRO_JoinCod, the saved user name and the
	 * saved password, each preceded by a one-byte length. The frame uses the supplied mac, device
	 * type -95, company code -86 and Constant.PRO_APP_AUTH_CODE, and it is always unlocked.
	 */
	public static byte[] joinWorkServer(String mac) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
		
			byte[] cod = Constant.PRO_JoinCod;
			
			PreferenceStorage pre = new PreferenceStorage(context);
			String userName = pre.getUsername();
			String userPass = pre.getPassword();
			byte[] nameByte = userName.getBytes("UTF-8");
			byte[] passByte = userPass.getBytes("UTF-8");
			
			baos.write(-126);
			baos.write(cod.length);
			baos.write(Constant.PRO_JoinCod);
			baos.write(nameByte.length);
			baos.write(nameByte);
			baos.write(passByte.length);
			baos.write(passByte);
		} catch (Exception e) {	
			// Unlike the other builders this one logs the failure, but data still holds only the
			// fields written before the exception.
			Log.e(TAG, e.getMessage());
		}
		byte[] data = baos.toByteArray();
		return buildCommand(false, mac, (byte) -95, (byte) -86, 
				Constant.PRO_APP_AUTH_CODE, data);
	}
	
	/**
	 * Single data byte 97, with the same fixed identity as joinWorkServer.
	 */
	public static byte[] sendHeartbeatToServer(String mac) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(97);
		} catch (Exception e) {

		}
		byte[] data = baos.toByteArray();
		return buildCommand(false, mac, (byte) -95, (byte) -86, 
				Constant.PRO_APP_AUTH_CODE, data);
	}

	/**
	 * The data is 97 plus the current Unix time in whole seconds, cast to int and encoded by
	 * ByteUtil.fromInt. Two heartbeats in the same second carry the same timestamp and differ only
	 * in packNum.
	 */
	public static byte[] sendHeartbeatToDevice(Device device) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(97);
			int timestamp = (int) (System.currentTimeMillis() / 1000);
			baos.write(ByteUtil.fromInt(timestamp));
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	
	/**
	 * The data is -125, then 1 to subscribe or 0 to unsubscribe, then the byte 20 (equal to
	 * InfraredStatusChange's leading byte), then a trailing 0.
	 */
	public static byte[] subscribeInfraredDeviceStatusEvent(Device device, boolean isSubscribe) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(-125);
			baos.write(isSubscribe ? 1 : 0);
			baos.write(20);
			baos.write(0);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	/**
	 * Single data byte -124.
	 */
	public static byte[] queryDeviceOnline(Device device) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(-124);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();

		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	
	/**
	 * Same shape as subscribeInfraredDeviceStatusEvent, except that the third byte is -123.
	 */
	public static byte[] subscribeDeviceOnline(Device device, boolean isSubscribe) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(-125);
			baos.write(isSubscribe ? 1 : 0);
			baos.write(-123);
			baos.write(0);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	
	/**
	 * The data is 19 followed by the hex bytes of index.
	 */
	public static byte[] queryAirAirconditionStatus(Device device, String index) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(19);
			baos.write(ByteUtil.parseHexStringToArray(index));
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
						ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	/**
	 * The data is 8, the address bytes from the bundle, then a type byte chosen by msgType. 4119
	 * and 4120 give 96, 4121 gives 112, and 4128 gives 0 followed by the low byte of dimmer. Any
	 * other msgType, including 0 for a missing key, adds no type byte.
	 */
	public static byte[] rfControl(Device device, Bundle bundle){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int infraRedDeviceType;		
		// write(int) on ByteArrayOutputStream declares no exception, so only the array write needs
		// the try.
		baos.write(8);
		byte[] indexBytes = ByteUtil.parseHexStringToArray(bundle.getString("addressCode"));
		try {
			baos.write(indexBytes);
		} catch (Exception e1) {
		}
		int msgType = bundle.getInt("msgType");
		switch (msgType) {
		case 4119:
			infraRedDeviceType = 96;
			baos.write(infraRedDeviceType);
			break;
		case 4120:
			infraRedDeviceType = 96;
			baos.write(infraRedDeviceType);
			break;
		case 4121:
			infraRedDeviceType = 112;
			baos.write(infraRedDeviceType);
			break;
		case 4128:
			infraRedDeviceType = 0;
			baos.write(infraRedDeviceType);
			baos.write(bundle.getInt("dimmer"));
		
			break;
		}
		byte[] data = baos.toByteArray();
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
						ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	//TCP
		public static byte[] rfControl_tcp(Device device, Bundle bundle){
			// Builds exactly the same data as rfControl; only the framing differs, because it goes
			// through buildCommand_tcp with its one-byte length.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int infraRedDeviceType;		
			baos.write(8);
			byte[] indexBytes = ByteUtil.parseHexStringToArray(bundle.getString("addressCode"));
			try {
				baos.write(indexBytes);
			} catch (Exception e1) {
			}
			int msgType = bundle.getInt("msgType");
			switch (msgType) {
			case 4119:
				infraRedDeviceType = 96;
				baos.write(infraRedDeviceType);
				break;
			case 4120:
				infraRedDeviceType = 96;
				baos.write(infraRedDeviceType);
				break;
			case 4121:
				infraRedDeviceType = 112;
				baos.write(infraRedDeviceType);
				break;
			case 4128:
				infraRedDeviceType = 0;
				baos.write(infraRedDeviceType);
			
				baos.write(bundle.getInt("dimmer"));
			
				break;
			}
			byte[] data = baos.toByteArray();
			return buildCommand_tcp(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
					ByteUtil.parseHexString(device.getCompanyCode()), 
			ByteUtil.parseHexStringToArray(device.getAuthCode()), 
					data);
		}
	/**
	 * After the leading byte 1, sends the opposite of the device's current state: an open device
	 * gets Constant.VAL_GPIO_CLOSE and a closed one gets Constant.VAL_GPIO_OPEN.
	 */
	public static byte[] controlGpioStatus(Device device) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(1);
			boolean isOpen = device.getIsOpen();
			int gpioStatus = Constant.VAL_GPIO_OPEN;
			if (isOpen) {
				gpioStatus = Constant.VAL_GPIO_CLOSE;
			}
			baos.write(gpioStatus);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	
	
	/**
	 * The data is 9, the flag's low byte, the start and stop times as ByteUtil.fromInt bytes, and
	 * the interval's low byte.
	 */
	public static byte[] setAntiThief(Device device, AntiThief at) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(9);
			baos.write(at.getFlag());
			baos.write(ByteUtil.fromInt(at.getStartTime()));
			baos.write(ByteUtil.fromInt(at.getStopTime()));
			baos.write(at.getInterval());
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}

	
	/**
	 * Single data byte 10.
	 */
	public static byte[] queryAntiThief(Device device) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(10);
		} catch (Exception e) {
		}
		byte[] data = baos.toByteArray();
		return buildCommand(device.getLockStatus() == 1, device.getMac(), ByteUtil.parseHexString(device.getDeviceType()), 
				ByteUtil.parseHexString(device.getCompanyCode()), 
					ByteUtil.parseHexStringToArray(device.getAuthCode()), data);
	}
	

	// Packet: 0xA1, flag, MAC, two-byte body length, body (packet number, device type, company code, auth code, data)
	private static byte[] buildCommand(boolean isLocked, String mac, byte deviceType, byte companyCode, byte[] authCode, byte[] data) {
		// getFlagByte gives 4 when locked and 0 otherwise. The MAC string is then parsed into the
		// address bytes that follow the flag.
		byte flag = getFlagByte(isLocked);
		byte[] rec = ByteUtil.parseHexStringToArray(mac);
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		try {
			// The current packNum is stamped first, and it is advanced below once the frame is
			// assembled.
			baos2.write(ByteUtil.fromShort((short)packNum));
			baos2.write(deviceType);
			baos2.write(companyCode);
			baos2.write(authCode);
			baos2.write(data);
		} catch (IOException e) {
		}
		byte[] shadow = baos2.toByteArray();
		ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
		try {
			baos3.write(-95);
			baos3.write(flag);
			baos3.write(rec);
			// The length counts the whole body, packet number included. With two packet-number
			// bytes, a four-byte auth code and one data byte, it is 2 + 1 + 1 + 4 + 1 = 9.
			short len = (short)shadow.length;
			baos3.write(ByteUtil.fromShort(len));
			baos3.write(shadow);
		} catch (IOException e) {
		}
		synchronized(lock){
			// Wraps from 32767 back to 0, so the value always fits the short cast used when
			// stamping it.
			packNum = packNum < Short.MAX_VALUE ? packNum + 1 : 0;
		}
		return baos3.toByteArray();
	}
	
	// Same layout as buildCommand, but with a one-byte body length
	private static byte[] buildCommand_tcp(boolean isLocked, String mac, byte deviceType, byte companyCode, byte[] authCode, byte[] data) {
		// The body is built exactly as in buildCommand; only the length field differs.
		byte flag = getFlagByte_tcp(isLocked);
		ByteUtil.getBit(flag, 6);
		
		byte[] rec = ByteUtil.parseHexStringToArray(mac);
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		try {
			baos2.write(ByteUtil.fromShort((short)packNum));
			baos2.write(deviceType);
			baos2.write(companyCode);
			baos2.write(authCode);
			baos2.write(data);
		} catch (IOException e) {
		}
		byte[] shadow = baos2.toByteArray();
		ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
		try {
			baos3.write(-95);
			baos3.write(flag);
			baos3.write(rec);
			// The length is written through write(int) as a single byte, so bodies must stay under
			// 256 bytes to be recorded exactly; a 300-byte body would be sent as 44.
			baos3.write(shadow.length);
			baos3.write(shadow);
		} catch (IOException e) {
		}
		synchronized(lock){
			// Advances the same counter as buildCommand, so both frame kinds number one shared
			// sequence.
			packNum = packNum < Short.MAX_VALUE ? packNum + 1 : 0;
		}
		return baos3.toByteArray();
	}
	
	/**
	 * Maps locked to 4 and unlocked to 0; the result becomes the second byte of every frame.
	 */
	private static byte getFlagByte(boolean isLocked) {
		byte flag;
		if(isLocked){
			flag = 4;
		}else{
			flag = 0;
		}
		return flag;
	}
	
	/**
	 * Same mapping as getFlagByte, used by buildCommand_tcp.
	 */
	private static byte getFlagByte_tcp(boolean isLocked) {
		byte flag;
		if(isLocked){
			flag = 4;
		}else{
			flag = 0;
		}
		return flag;
	}
	/**
	 * Puts the high byte and then the low byte of x's low 16 bits into b[0] and b[1]; for example,
	 * 0x1234 gives 0x12, 0x34. The other six entries of the eight-byte array stay 0.
	 */
	public static byte[] fromIntTwo(int x) {
	    byte[] b = new byte[8];
	    b[0] = (byte)(x >>> 8);
	    b[1] = (byte)(x >>> 0);
	    return b;
	  }
}
