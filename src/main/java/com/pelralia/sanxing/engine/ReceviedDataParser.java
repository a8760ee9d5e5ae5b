/*
 * Turns raw protocol frames into updates on in-memory device objects and stored infrared records.
 * Frames come from local devices as a byte array or from the server as a stream. Both entry points
 * decode the frame, read the status byte and the 6-byte MAC from the 8-byte header, and take
 * payload byte 6 as the command. They then switch on that command to update a Device, the Mobile
 * singleton or an InfraredDevice saved through InfraredDeviceDao. Each returns a map describing
 * the result, or null when the frame cannot be used. Shared helpers parse timer lists, anti-theft
 * settings and electrical readings into the Device they are given.
 */
package com.pelralia.sanxing.engine;

import android.annotation.SuppressLint;
import android.util.Log;

import com.pelralia.droid.net.LengthFieldBasedFrameDecoder;
import com.pelralia.droid.utils.ByteUtil;
import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.AntiThief;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.EnergyParameter;
import com.pelralia.sanxing.domain.Formats;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.domain.Mobile;
import com.pelralia.sanxing.domain.Model;
import com.pelralia.sanxing.domain.TimeSwitcher;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.pelralia.sanxing.utils.DateTimeUtil;
import com.pelralia.sanxing.utils.FarmUtil;
import com.pelralia.sanxing.utils.IntelligenceStudyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressLint("NewApi")
public final class ReceviedDataParser {
	
	private static final String TAG = "ReceviedDataParser";
	
	public ReceviedDataParser() {}
	
	/**
	 * Returns a map with keys mark, cmdType, device, seachSuccess and infraredDevice. It returns
	 * null if decoding throws, if the payload is shorter than 7 bytes, or if bit 1 of the status
	 * byte is clear. mark stays empty unless intelligent matching succeeds.
	 */
	public static Map<String, Object> parseLocalData(byte[] receivedData){
		String mark = "";
		InfraredDevice infraredDevice = null;
		Map<String, Object> infoMap = new HashMap<String, Object>();
		// Both entry points build the decoder with identical arguments, so local and server frames
		// share one header and length layout.
		LengthFieldBasedFrameDecoder decoder = new LengthFieldBasedFrameDecoder(ByteOrder.BIG_ENDIAN, 1024, 8, 2, 0);
		try {
			decoder.decode(receivedData);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
			return null;
		}
		
		//设备状态字节，2号位为锁定标志，1为锁定，0为未锁定
		byte[] header = new byte[8];
		// The 8 bytes before the length field are the header. Byte 1 is the status byte and bytes
		// 2 to 7 are the device MAC.
		decoder.getHeadBytesBeforeLength(header, 0);
		byte flag = header[1];
		boolean isLock = ByteUtil.getBit(header[1], 2);
		
		String mac = ByteUtil.toHexString( Arrays.copyOfRange(header, 2, 8) );
		// An unknown MAC yields a fresh Device that is not yet registered. Changes made to it
		// below only persist if the 0x23 branch adds it to DeviceHolder.
		Device device = checkDevice(mac);
		// Lock status is set before the bit-1 check further down, so a frame that is later ignored
		// still updates the lock state of a registered device.
		device.setLockStatus(isLock ? 1 : 0);
		
		byte[] buf = new byte[1024];
		int length = decoder.getData(buf, 0);
		byte[] data = Arrays.copyOfRange(buf, 0, length);
		// The first 6 payload bytes are a prefix ahead of the command. The 0x23 branch reads
		// device type, company code and auth code from payload bytes 2 to 5 of that prefix.
		if(data!=null && data.length>=7){
			byte[] innerData = Arrays.copyOfRange(data, 6, length);//去掉前6个字节，剩下的是有效的数据
			byte cmdType = innerData[0];
			//状态字节的1号位未置位时不解析
			if(!ByteUtil.getBit(flag, 1)){
				return null;
			}
			boolean searchSuccess = false;
			switch(cmdType){
			case (byte)0x06://开关控制，回复
				// For switch replies, only pin 0 changes the device state. A duty byte of 0xff
				// means on and any other value means off.
				if (innerData.length >= 5) {
					byte[] staByte = Arrays.copyOfRange(innerData, 1, 5);
					byte pin = staByte[0];
					byte duty = staByte[2];
					if(pin==(byte)0x00){
						device.setIsOpen(duty==(byte)0xff);
					}
				}
				break;
			case (byte)0x01:
				if (innerData.length >= 5) {
					byte[] staByte = Arrays.copyOfRange(innerData, 1, 5);
					byte pin = staByte[0];
					byte duty = staByte[2];
					if(pin==(byte)0x00){
						device.setIsOpen(duty==(byte)0xff);
					}
				}
				break;
			case (byte)0x23://设备搜索，回复
				// Search replies are applied only once per device. A device already marked as
				// locally connected keeps its stored IP and identifiers.
				if(innerData.length > 10){
					Log.d(TAG, "0x23收到回复:");
					if(!device.isLocalConnect()){
						byte deviceType = data[2];//设备型号
						byte companyCode = data[3];//厂商编号
						byte[] codBytes = Arrays.copyOfRange(data, 4, 6);//授权码
						byte[] ipBytes = Arrays.copyOfRange(innerData, 1, 5);//获取IP地址
						String ip = FarmUtil.getIpAddress(ipBytes);
						
						device.setLocalConnect(true);
						device.setIp(ip);
						device.setDeviceType(ByteUtil.toHexString(deviceType));
						device.setCompanyCode(ByteUtil.toHexString(companyCode));
						Log.d(TAG, "ByteUtil.toHexString(deviceType)"+ByteUtil.toHexString(deviceType)+"ByteUtil.toHexString(companyCode)"+ByteUtil.toHexString(companyCode));
						device.setAuthCode(ByteUtil.toHexString(codBytes));
						//如果是新设备，加入设备管理器
						if(device.getIsNewDevice()==1){
							DeviceHolder.getInstance().addNewDevice(device);
							device.setType(0);
							searchSuccess = true;
						}
					}
				}
				break;
			//远程升级回复
			case (byte)0x65:
				Log.e("更新固件的返回", "result"+ByteUtil.toHexString(innerData[1]));
				break;
			case (byte)0x0f://设置红外发送时间，回复
				if (innerData.length > 1) {
					// copyOfRange pads with zero bytes, so a 2- or 3-byte reply still logs three
					// bytes.
					byte[] staByte = Arrays.copyOfRange(innerData, 1, 4);
					Log.e(TAG, "设置红外定时udp收到回复" + ByteUtil.toHexString(staByte));
				}
				break;
			case (byte)0x10://查询红外定时，回复  UDP返回
				Log.e(TAG, "收到UDP红外查询返回的数据");
				parseTimeSwitcher(innerData, device);
				break;
			case (byte)0x11://删除红外定时，回复
				Log.e("/删除红外查询UDP返回的数据2222222222222222222222222222", ByteUtil.toHexString(innerData[1])+"收到红外查询返回的数据");
				break;
			case (byte)0x12://启动停止红外定时，回复	
				Log.e("收到启动停止红外查询UDP返回的数据1111111111111111111111", ByteUtil.toHexString(innerData[1])+"收到红外查询返回的数据");
				break;
			case (byte)0x0d://红外开关控制，回复
				// Needs command, a 3-byte address code and mode, temperature and wind bytes at
				// indexes 4 to 6. Here the looked-up record is changed only in memory and
				// returned, not saved.
				if(innerData.length > 6){
					byte[] keyBytes = Arrays.copyOfRange( innerData, 1 , 4);
					infraredDevice = new InfraredDeviceDao().getByAddressCode(ByteUtil.toHexString(keyBytes));
					
					if (infraredDevice != null) {
					byte mode = innerData[4];
					// Going through a two-digit hex string with radix 16 gives the unsigned byte
					// value, so 0x1A becomes 26 and 0xC8 becomes 200.
					infraredDevice.setMode(Integer.parseInt(ByteUtil.toHexString(mode),16));
					
					byte temperature = innerData[5];
					infraredDevice.setTemperature(Integer.parseInt(ByteUtil.toHexString(temperature),16));
					
					byte windspeed = innerData[6];
					infraredDevice.setWindspeed(Integer.parseInt(ByteUtil.toHexString(windspeed),16));
					}
				}
				
				break;
			    //查询设备状态
			case (byte)0x13:
				// Same layout as 0x0d plus swing and switch bytes at indexes 7 and 8. The updated
				// record is written back through the DAO.
				if(innerData.length >= 9){
					Log.i(TAG, ByteUtil.toHexString(innerData) + "-------------");
					byte[] keyBytes = Arrays.copyOfRange( innerData, 1 , 4);
					infraredDevice = new InfraredDeviceDao().getByAddressCode(ByteUtil.toHexString(keyBytes));
					
					if (infraredDevice != null) {
					
					byte mode = innerData[4];
					infraredDevice.setMode(Integer.parseInt(ByteUtil.toHexString(mode),16));
		
					byte temperature = innerData[5];
					int integer = Integer.parseInt(ByteUtil.toHexString(temperature),16);
					infraredDevice.setTemperature(integer);
					Log.i(TAG, "------------------->" + integer);
					
					byte windspeed = innerData[6];
					infraredDevice.setWindspeed(Integer.parseInt(ByteUtil.toHexString(windspeed),16));
					
					byte swing = innerData[7];
					infraredDevice.setSwing(Integer.parseInt(ByteUtil.toHexString(swing),16));
					
					byte deviceswitch = innerData[8];
					infraredDevice.setSwitchs(Integer.parseInt(ByteUtil.toHexString(deviceswitch),16));
					
					new InfraredDeviceDao().updateInfraredDevice(infraredDevice, false);
					}
				}
				
				break;
				//红外查询返回的指令
			case (byte)0x14:
				if(innerData.length >= 9){
					Log.i(TAG, ByteUtil.toHexString(innerData) + "-------------");
					byte[] keyBytes = Arrays.copyOfRange( innerData, 1 , 4);
					infraredDevice = new InfraredDeviceDao().getByAddressCode(ByteUtil.toHexString(keyBytes));
					
					if (infraredDevice != null) {
					byte mode = innerData[4];
					infraredDevice.setMode(Integer.parseInt(ByteUtil.toHexString(mode),16));
		
					byte temperature = innerData[5];
					int integer = Integer.parseInt(ByteUtil.toHexString(temperature),16);
					infraredDevice.setTemperature(integer);
					
					byte windspeed = innerData[6];
					infraredDevice.setWindspeed(Integer.parseInt(ByteUtil.toHexString(windspeed),16));
					
					byte swing = innerData[7];
					infraredDevice.setSwing(Integer.parseInt(ByteUtil.toHexString(swing),16));
					
					byte deviceswitch = innerData[8];
					infraredDevice.setSwitchs(Integer.parseInt(ByteUtil.toHexString(deviceswitch),16));
					
					new InfraredDeviceDao().updateInfraredDevice(infraredDevice, false);
					}
				}
				
				break;
			case (byte)0x61://心跳包，回复
				// The interval comes from the two bytes after the command. Any heartbeat reply
				// also marks the device as locally connected.
				if (innerData.length >= 3) {
					Log.e(TAG, "发送到设备的心跳包");
					byte[] keyBytes = Arrays.copyOfRange(innerData, 1, 3);
					int interval = ByteUtil.toShort(keyBytes);
					device.setInterval(interval);
					device.setLocalConnect(true);
				}
				break;
			case (byte)0x0b:
				parseElectricParameters(innerData, device);
				break;
			case (byte)0x62://系统信息查询
				if(innerData.length >=7){
					// Layout: byte 2 is the hardware version length, then the hardware text, then
					// a software length byte and text, then a name length byte and text. For
					// example, with hardware length 2 and software length 3, the software length
					// sits at 5, the software text at 6 to 8 and the name length at 9.
					int hardwareVersionLength = Arrays.copyOfRange(innerData, 2, 3)[0] & 0xff;
					// Makes sure the software length byte is inside the array before it is read.
					// The check at the next bound does the same for the name length byte.
					if(4+hardwareVersionLength > innerData.length) break;
					String sH = new String(Arrays.copyOfRange(innerData, 3+hardwareVersionLength, 3+hardwareVersionLength));
					int softwareVersionLength = Arrays.copyOfRange(innerData, 3+hardwareVersionLength, 4+hardwareVersionLength)[0] & 0xff;
					if(5+hardwareVersionLength+softwareVersionLength > innerData.length) break;
					String sS = new String(Arrays.copyOfRange(innerData, 4+hardwareVersionLength, 4+hardwareVersionLength+softwareVersionLength));
					int nameLength = Arrays.copyOfRange(innerData, 4+hardwareVersionLength+softwareVersionLength, 5+hardwareVersionLength+softwareVersionLength)[0] & 0xff;
					// If the stated name length runs past the end of the array, copyOfRange pads
					// the name with zero bytes instead of failing.
					String sN = new String(Arrays.copyOfRange(innerData, 5+hardwareVersionLength+softwareVersionLength, 5+hardwareVersionLength+softwareVersionLength+nameLength));
					// Of the parsed strings, only the software version is kept on the device.
					device.setCurrentVersion(sS);
				}
				
				break;
			case (byte)0x0E://返回智能匹配的指定
				if(innerData.length < 4 || device == null) break;
				Log.d(TAG, "红外返回数据0x0E:" + ByteUtil.toHexString(innerData));
				byte infratype=innerData[1];// 判断红外类型
				byte[] fidByte = Arrays.copyOfRange(innerData, 2, 4);//判断 FID长度
				// Big-endian 16-bit length. For example, bytes 0x00 0x22 give 34, the minimum
				// accepted below.
				int fidLength =(fidByte[0]&0xff)*256+(fidByte[1]&0xff);//获得id的截取长度
				if(fidLength >= 34 && innerData.length >= 4 + 32){
					// The inner switch has only a default branch, so every infrared type takes the
					// same matching path.
					switch(infratype){
				       default:
					      		MyApplication myApplication=MyApplication.getInstance();
					      	    PreferenceStorage ps = new PreferenceStorage(myApplication);
								String addressCode = ps
										.getAddressCode("addressCode");//过去的名字
								 infraredDevice = new InfraredDeviceDao().getByAddressCode(addressCode);
								byte[] intelligentMatchingBeforeParse = Arrays.copyOfRange(innerData, 4, innerData.length);//截取红外数据
								// Payload bytes 32 and 33, which are innerData bytes 36 and 37,
								// hold a 16-bit id length. When innerData is exactly 36 bytes,
								// copyOfRange pads them with zeros, idLength becomes 0 and
								// matching is skipped.
								byte[] Id = Arrays.copyOfRange(intelligentMatchingBeforeParse, 32, 34);
								int idLength = (Id[0]&0xff)*256+(Id[1]&0xff);
								if (idLength>5) {
								String bu = ByteUtil.toHexString(intelligentMatchingBeforeParse);
								// Any exception in the lookup, thread start or update is caught
								// and dropped. mark then stays empty and the caller sees no match.
								try{
									String fidString=IntelligenceStudyUtil.getID(MyApplication.getInstance(), bu);
									Log.d(TAG, "fidString:" + fidString);
									Model model=new InfraredDeviceDao(myApplication).getModelByFormatId(fidString,1);
									Formats formats= new InfraredDeviceDao(myApplication).getFormatByFormatId(fidString,1);
								   if(model!=null && formats!=null) {
						        	    // When both model and format are found for the derived
						        	    // format id, infrared code fetching starts on a separate
						        	    // thread. Meanwhile the device's format id and key
						        	    // sequence are updated and saved at once.
						        	    GetInfraredCodeUrlBackstageTask get = new GetInfraredCodeUrlBackstageTask(myApplication, 1,String.valueOf(formats.getFid()), addressCode);
									    Thread getThread = new Thread(get);
									    getThread.start();
									
									infraredDevice.setInfraredFormatId(model.getM_format_id());
									infraredDevice.setInfraredKeySquency(model.getM_key_squency());
								
									new InfraredDeviceDao().updateInfraredDevice(infraredDevice, false);
									mark="intelligentMatchingSuccess";
								}
								}catch (Exception e) {
							
								}	
							}
							break;
					}
				}
				break;

			}
			infoMap.put("mark", mark);
			infoMap.put("cmdType", cmdType);
			infoMap.put("device", device);
			// The key is spelled seachSuccess, and callers must read it by that exact name.
			infoMap.put("seachSuccess", searchSuccess);
			infoMap.put("infraredDevice", infraredDevice);
		}else{
			return null;
		}
		return infoMap;
	}
	
	/**
	 * Looks the device up by MAC in DeviceHolder. A found device is marked with isNewDevice 0 on
	 * every call. A missing one is returned as a new unregistered Device flagged 1.
	 */
	private static Device checkDevice(String mac){
		Device d = DeviceHolder.getInstance().getDevice(mac);
		if(d == null){
			d = new Device();
			d.setMac(mac);
			d.setIsNewDevice(1);
		}else{
			d.setIsNewDevice(0);
		}
		return d;
	}
	
	/**
	 * 解析定时开关的时间参数
	 * 
	 * @param innerData
	 * @param device
	 */
	private static void parseTimeSwitcher(byte[] innerData, Device device) {
		// A new empty list replaces the device's timer list before parsing, so a malformed reply
		// clears any previous timers.
		if(device!=null) {
			List<TimeSwitcher> tsList = new ArrayList<TimeSwitcher>();
			device.setTimeSwitcherList(tsList);
			Log.d("TAG", "查询定时返回的数据："+ByteUtil.toHexString(innerData));
			// The reply must be the command byte plus whole 10-byte records, at least one. For
			// example, 21 bytes gives two records and 15 bytes gives none.
			if((innerData.length-1) % 10 == 0 && innerData.length > 10){
				byte[] tsBytes = Arrays.copyOfRange(innerData, 1, innerData.length);
				int n = tsBytes.length / 10;
				TimeSwitcher ts;
				for (int i = 0; i < n; i++) {
					byte[] childdata = Arrays.copyOfRange(tsBytes, i*10, (i+1)*10);
					// Each record holds num, flag, hour, minute, a 3-byte address code, state,
					// mode and temperature, in that order.
					byte num = childdata[0];
					byte flag = childdata[1];
					byte hour = childdata[2];
					byte min = childdata[3];
					byte[] addresscodeByte = Arrays.copyOfRange(childdata, 4, 7);
					String addresscode = ByteUtil.toHexString(addresscodeByte);
					byte state=childdata[7];
					byte mode=childdata[8];
					byte temperature=childdata[9];
					Log.i(TAG, "------------>" + ByteUtil.toHexString(temperature));
					boolean valid = ByteUtil.getBit(flag, 7);
					// Records outside hour 0 to 24, minute 0 to 60 or num up to 10 are dropped.
					// Java bytes are signed, so any byte of 0x80 or more is negative and fails the
					// hour and minute tests.
					if(hour>=0x00 && hour<=24 && min>=0x00 && min<=60 && num<=10){//实际对应数据最多可以设置9个，但同时也可能存在和数据上发数据各占一个，所以加一个保险，数字按10来控制
						// Building the TimeSwitcher from flag, hour and minute is left to
						// DateTimeUtil. Bit 7 of the flag is stored separately as the valid mark.
						ts = DateTimeUtil.getLocalTimeSwitcher(flag, hour, min);
						ts.setNum(num);
						ts.setAddresscode(addresscode);
						ts.setIsValid(valid?1:0);
						ts.setIsOpen(state==(byte)0xff?1:0);
						ts.setMode(mode);
						ts.setTemperature(temperature);
						tsList.add(ts);
					}
				}
			}
		}
	}
	
	/**
	 * Like the timer parser, this first replaces the device's anti-theft list, so any reply not
	 * exactly 11 bytes long leaves it empty.
	 */
	private static void parseAntiThief(byte[] innerData, Device device){
		if(device != null){
			List<AntiThief> list = new ArrayList<AntiThief>();
			device.setAntiThiefList(list);
			if(innerData.length == 11){
				byte flag = innerData[1];
				// An entry is added only when bit 7 of the flag is set. Its start and stop times
				// come from bytes 2 to 5 and 6 to 9, and the interval from byte 10.
				if(ByteUtil.getBit(flag, 7)){
					AntiThief at = new AntiThief();
					at.setFlag(flag);
					byte[] startBytes = Arrays.copyOfRange(innerData, 2, 6);
					int start = ByteUtil.toInt(startBytes);
					at.setStartTime(start);
					byte[] stopBytes = Arrays.copyOfRange(innerData, 6, 10);
					int stop = ByteUtil.toInt(stopBytes);
					at.setStopTime(stop);
					at.setInterval(innerData[10]);
					list.add(at);
				}
			}
		}
	}
	
	/**
	 * Server counterpart of parseLocalData. The device comes only from DeviceHolder and may be
	 * null, which is why most branches check it. The returned map has no search key.
	 */
	public static Map<String, Object> parseServerData(InputStream is){
		String mark = "";
		InfraredDevice infraredDevices = null;
		Mobile mobile = Mobile.getInstance();
		Map<String, Object> infoMap = new HashMap<String, Object>();
		LengthFieldBasedFrameDecoder decoder = new LengthFieldBasedFrameDecoder(ByteOrder.BIG_ENDIAN, 1024, 8, 2, 0);
		try {
			decoder.decode(is);
		} catch (IOException ex) {
			Log.e(TAG, ex.getMessage(), ex);
			return null;
		}
		
		//设备状态字节，6号字节为远程升级标志，0为没有更新，1为开始升级；5号字节为锁定标志，1为锁定，0为未锁定
		byte[] header = new byte[8];
		decoder.getHeadBytesBeforeLength(header, 0);
		// In server frames the lock flag is bit 5 of the status byte, not bit 2 as in local
		// frames.
		boolean isUpdateStart = ByteUtil.getBit(header[1], 6);
		boolean isLock = ByteUtil.getBit(header[1], 5);
		
		String mac = ByteUtil.toHexString( Arrays.copyOfRange(header, 2, 8) );
		Device device = DeviceHolder.getInstance().getDevice(mac);
		if(device != null){
			device.setLockStatus(isLock ? 1 : 0);
		}
		
		byte[] buf = new byte[1024];
		int length = decoder.getData(buf, 0);
		byte[] data = Arrays.copyOfRange(buf, 0, length);
		if(data!=null && data.length>=7){
			byte[] innerData = Arrays.copyOfRange(data, 6, length);//去掉前6个字节，剩下的是有效的数据
			byte cmdType = innerData[0];
			switch(cmdType){
			// A zero result byte means the connection was accepted. The MAC is then saved as
			// Mobile.key, and any other result clears it.
			case (byte)0x82://TCP连接回复
				if(innerData.length >= 2){
						mobile.connected = innerData[1] == (byte)0x00;
						mobile.key = mobile.connected ? mac : null;//TcpSender的开关命令要有key
						Log.e(TAG, "0x82请求接入成功");
				}
				break;
			case (byte)0x06://开关控制，回复
				if (innerData.length >= 5 && device != null) {
					byte[] staByte = Arrays.copyOfRange(innerData, 1, 5);
					byte pin = staByte[0];
					byte duty = staByte[2];
					if(pin==(byte)0x00){
						device.setIsOpen(duty==(byte)0xff);
					}
				}
				break;
			case (byte)0x01:
				if (innerData.length >= 5 && device != null) {
					byte[] staByte = Arrays.copyOfRange(innerData, 1, 5);
					byte pin = staByte[0];
					byte duty = staByte[2];
					if(pin==(byte)0x00){
						device.setIsOpen(duty==(byte)0xff);
					}
				}
				break;
			case (byte)0x84://查询设备在线离线状态，回复
				if(innerData.length >= 2){
					if(device != null){
						Log.e(TAG, "查询设备在线离线状态（TCP）");
						byte tag = innerData[1];
						Log.e(TAG, "查询设备在线离线状态（TCP）"+tag+"****************");
						// Byte 1 equal to 0x01 means online. The 0x85 reply below carries the same
						// flag one byte later, at index 2.
						device.setOnline(tag == (byte)0x01);
					}
				}
				break;
			case (byte)0x85:
				if(innerData.length >= 3){
					if(device != null){
						byte tag = innerData[2];
						device.setOnline(tag == (byte)0x01);
					}
				}
				break;
			case (byte)0x0A://设置防盗，回复
				parseAntiThief(innerData, device);
				break;
			case (byte)0x0B:
				parseElectricParameters(innerData, device);
				break;
			case (byte)0x12://返回启动停止红外定时，tcp
				if(innerData.length > 4){
					Log.e("收到启动停止红外查询TCP返回的数据", "收到红外查询返回的数据");
				}
				break;
			case (byte)0x0f://设置红外发送时间，回复
				if (innerData.length > 1) {
					byte[] staByte = Arrays.copyOfRange(innerData, 1, 4);
					Log.e(TAG, "设置红外定时udp收到回复" + ByteUtil.toHexString(staByte));
				}
				break;
			case (byte)0x10://查询红外定时，回复
				Log.e("收到红外查询TCP返回的数据", "收到红外查询返回的数据");
				parseTimeSwitcher(innerData, device);
				break;
			case (byte) 0x0d:
				if (innerData.length > 1) {
					Log.e(TAG, "红外开关控制收到回复");
				}
				break;
				// 查询设备状态
				case (byte)0x13:
					if(innerData.length >= 9){
						Log.i(TAG, ByteUtil.toHexString(innerData) + "-------------");
						byte[] keyBytes = Arrays.copyOfRange( innerData, 1 , 4);
						infraredDevices = new InfraredDeviceDao().getByAddressCode(ByteUtil.toHexString(keyBytes));
						
						if (infraredDevices != null) {
						
						byte mode = innerData[4];
						infraredDevices.setMode(Integer.parseInt(ByteUtil.toHexString(mode),16));
			
						byte temperature = innerData[5];
						int integer = Integer.parseInt(ByteUtil.toHexString(temperature),16);
						Log.i(TAG, "------------------->" + integer);
						infraredDevices.setTemperature(integer);
						
						byte windspeed = innerData[6];
						infraredDevices.setWindspeed(Integer.parseInt(ByteUtil.toHexString(windspeed),16));
						
						byte swing = innerData[7];
						infraredDevices.setSwing(Integer.parseInt(ByteUtil.toHexString(swing),16));
						
						byte deviceswitch = innerData[8];
						infraredDevices.setSwitchs(Integer.parseInt(ByteUtil.toHexString(deviceswitch),16));
						
						new InfraredDeviceDao().updateInfraredDevice(infraredDevices, false);
						}
					}
					
					break;
			case (byte)0x0E://返回智能匹配的指定
				if(innerData.length < 4 || device == null) break;
				byte infratype=innerData[1];// 判断红外类型
				byte[] fidByte = Arrays.copyOfRange(innerData, 2, 4);//判断 FID长度
				int fidLength =(fidByte[0]&0xff)*256+(fidByte[1]&0xff);//获得id的截取长度
				if(fidLength >= 34 && innerData.length >= 4 + 32){
					switch(infratype){
				       default:
					      		MyApplication myApplication=MyApplication.getInstance();
					      	    PreferenceStorage ps = new PreferenceStorage(myApplication);
								String addressCode = ps
										.getAddressCode("addressCode");//过去的名字
								
								// This lookup is stored in a local variable, so the infraredDevice
								// entry of the returned map does not hold the record updated by
								// matching.
								InfraredDevice infraredDevice = new InfraredDeviceDao().getByAddressCode(addressCode);
								
								byte[] intelligentMatchingBeforeParse = Arrays.copyOfRange(innerData, 4, innerData.length);//截取红外数据
								byte[] Id = Arrays.copyOfRange(intelligentMatchingBeforeParse, 32, 34);
								int idLength = (Id[0]&0xff)*256+(Id[1]&0xff);
								if (idLength>5) {
								String bu = ByteUtil.toHexString(intelligentMatchingBeforeParse);
								try{
									String fidString=IntelligenceStudyUtil.getID(MyApplication.getInstance(), bu);
						        	Model model=new InfraredDeviceDao(myApplication).getModelByFormatId(fidString,1);
									Formats formats= new InfraredDeviceDao(myApplication).getFormatByFormatId(fidString,1);
								   if(model!=null && formats!=null) {
						        	    GetInfraredCodeUrlBackstageTask get = new GetInfraredCodeUrlBackstageTask(myApplication, 1,String.valueOf(formats.getFid()), addressCode);
									    Thread getThread = new Thread(get);
									    getThread.start();
									
									infraredDevice.setInfraredFormatId(model.getM_format_id());
									infraredDevice.setInfraredKeySquency(model.getM_key_squency());
								
									new InfraredDeviceDao().updateInfraredDevice(infraredDevice, false);
									mark="intelligentMatchingSuccess";
									Log.d(TAG, "智能匹配:1111");
								}
								}catch (Exception e) {
							
								}	
							}
							break;
						}
				}
			    break;
				//红外查询返回的指令
				case (byte)0x14:
					if(innerData.length >= 9){
						Log.i(TAG, ByteUtil.toHexString(innerData) + "-------------");
						byte[] keyBytes = Arrays.copyOfRange( innerData, 1 , 4);
						infraredDevices = new InfraredDeviceDao().getByAddressCode(ByteUtil.toHexString(keyBytes));
						
						if (infraredDevices != null) {
						byte mode = innerData[4];
						infraredDevices.setMode(Integer.parseInt(ByteUtil.toHexString(mode),16));
			
						byte temperature = innerData[5];
						int integer = Integer.parseInt(ByteUtil.toHexString(temperature),16);
						infraredDevices.setTemperature(integer);
						
						byte windspeed = innerData[6];
						infraredDevices.setWindspeed(Integer.parseInt(ByteUtil.toHexString(windspeed),16));
						
						byte swing = innerData[7];
						infraredDevices.setSwing(Integer.parseInt(ByteUtil.toHexString(swing),16));
						
						byte deviceswitch = innerData[8];
						infraredDevices.setSwitchs(Integer.parseInt(ByteUtil.toHexString(deviceswitch),16));
						
						new InfraredDeviceDao().updateInfraredDevice(infraredDevices, false);
						}
					}
					
					break;
				case (byte)0x61://心跳包回复
					if(innerData.length >= 3){
						Log.e(TAG, "TCP收到0x61心跳包");
						// All bytes after the command are handed to ByteUtil.toShort. The result
						// goes to the Mobile singleton rather than to a device.
						byte[] keyBytes = Arrays.copyOfRange(innerData, 1, innerData.length);
						int interval = ByteUtil.toShort(keyBytes);
						mobile.interval = interval;
					}
					break;
				case (byte)0x62://系统信息查询
					if(innerData.length >= 7 && device != null){
						// Of the strings read here, only the software version is saved. The bounds
						// checks match the local 0x62 branch.
						String sN = new String(Arrays.copyOfRange(innerData, 1, 2));
						int hardwareVersionLength = Arrays.copyOfRange(innerData, 2, 3)[0] & 0xff;
						if(4+hardwareVersionLength > innerData.length) break;
						String sH = new String(Arrays.copyOfRange(innerData, 3+hardwareVersionLength, 3+hardwareVersionLength));
						int softwareVersionLength = Arrays.copyOfRange(innerData, 3+hardwareVersionLength, 4+hardwareVersionLength)[0] & 0xff;
						if(5+hardwareVersionLength+softwareVersionLength > innerData.length) break;
						String sS = new String(Arrays.copyOfRange(innerData, 4+hardwareVersionLength, 4+hardwareVersionLength+softwareVersionLength));
						int nameLength = Arrays.copyOfRange(innerData, 4+hardwareVersionLength+softwareVersionLength, 5+hardwareVersionLength+softwareVersionLength)[0] & 0xff;
						String sName = new String(Arrays.copyOfRange(innerData, 5+hardwareVersionLength+softwareVersionLength, 5+hardwareVersionLength+softwareVersionLength+nameLength));
						device.setCurrentVersion(sS);
					}
					break;
			}
			infoMap.put("mark", mark);
			infoMap.put("cmdType", cmdType);
			infoMap.put("device", device);
			infoMap.put("infraredDevice", infraredDevices);
		}else{
			return null;
		}
		return infoMap;
	}
	
	/**
	 * Each field is stored as decimal digits packed in hex nibbles. The hex string is therefore
	 * parsed as a decimal number, and a nibble from A to F makes the parse throw to the caller.
	 * Voltage comes from bytes 1 and 2; for example, 0x02 0x20 gives "0220", which is 220.
	 */
	private static void parseElectricParameters(byte[] innerData, Device device){
		if(device != null){
			EnergyParameter ep = new EnergyParameter();
			byte[] vByte = Arrays.copyOfRange(innerData, 1, 3);
			String v = ByteUtil.toHexString(vByte);
			Log.d(TAG, "返回的电压"+v);
			ep.setV(Integer.parseInt(v));
			byte[] cByte = Arrays.copyOfRange(innerData, 3, 5);
			String c = ByteUtil.toHexString(cByte);
			Log.d(TAG, "返回的电流"+c);
			// Current is in hundredths. For example, 0x01 0x50 gives 150, which becomes 1.5.
			ep.setI(Integer.parseInt(c)/100f);
			byte[] pByte = Arrays.copyOfRange(innerData, 5, 9);
			String p = ByteUtil.toHexString(pByte);
			Log.d(TAG, "返回的功率"+p);
			// Power uses four bytes: four integer digits and four fractional digits. For example,
			// "00123456" gives 12 and "3456", joined as 12.3456 and rounded to 4 places.
			String p1 = p.substring(0, 4);
			int p2 = Integer.parseInt(p1);
			p1 = p.substring(4, 8);
			p1 = new StringBuffer().append(p2).append(".").append(p1).toString(); 
			float pValue = new BigDecimal(p1).setScale(4, BigDecimal.ROUND_HALF_UP).floatValue();
			ep.setP(pValue);
			byte[] aByte = Arrays.copyOfRange(innerData, 9, 13);
			String a = ByteUtil.toHexString(aByte);
			// The last four bytes are read the same way and divided by 100. For example,
			// "00001234" gives 12.34.
			ep.setU(Float.parseFloat(a)/100f);
			device.setEnergyParameter(ep);
		}
	}
	
	/**
	 * Draws random values below 0xFFFF until the resulting address code is not already used by a
	 * stored infrared device.
	 */
	private static String generateAddressCode(){
		String addressCode;
		boolean exists;
		do {
			int n = new Random().nextInt(0xFFFF);
			byte[] nb = ByteUtil.fromInt(n);
			// Drops the first four hex characters of the converted value and keeps the remaining
			// ones as the code.
			addressCode  = ByteUtil.toHexString(nb).substring(4);
			InfraredDeviceDao infraredDeviceDao = new InfraredDeviceDao();
			exists = infraredDeviceDao.isInfraredAddressCodeExists(addressCode);
		} while (exists);
		return addressCode;
	}
	
	
	
}
