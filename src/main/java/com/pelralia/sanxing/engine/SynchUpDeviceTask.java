/*
 * Uploads locally changed devices and infrared devices to the server, one POST per pending row,
 * and marks a row synched only after the server accepts it. run takes the unsynched rows from
 * DeviceDao and then from InfraredDeviceDao, and sends each row to an edit or delete endpoint
 * chosen by its operation type. The uploadingDevice flag on MyApplication keeps a second run from
 * starting while one is active, and the finally block clears it even when a DAO call throws. Every
 * request carries the access key and the stored username and password as URL-encoded form fields.
 * Failed posts are only logged, so their rows stay unsynched for a later run.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.util.Log;

import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.db.DeviceDao;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.domain.IntelligentCode;
import com.pelralia.sanxing.domain.Operation;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SynchUpDeviceTask extends AbstractHttpTask{
	
	private static final String TAG = "SynchUpDeviceTask";
	
	private PreferenceStorage ps;
	
	public SynchUpDeviceTask(Context ctx){
		this.ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		// If another run has already set the flag, this call does nothing at all instead of
		// waiting.
		if(!MyApplication.getInstance().isUploadingDevice()){
			MyApplication.getInstance().setUploadingDevice(true);
			try{
				List<Device> list = new DeviceDao().getUnsynchList();
				for(Device device : list){
					// Create and update share the edit endpoint, and rows with any other operation
					// type are left as they are.
					switch(device.getOperationType()){
					case Operation.TYPE_CREATE:
					case Operation.TYPE_UPDATE:
						synchEditDevice(device);
						break;
					case Operation.TYPE_DELETE:
						synchDeleteDevice(device);
						break;
					default:
						break;
					}
				}
				// Infrared rows are sent only after every device row has been tried.
				List<InfraredDevice> infraredList = new InfraredDeviceDao().getUnsynchList();
				for(InfraredDevice device : infraredList){
					switch(device.getOperationType()){
					case Operation.TYPE_CREATE:
					case Operation.TYPE_UPDATE:
						synchEditInfraredDevice(device);
						break;
					case Operation.TYPE_DELETE:
						synchDeleteInfrared(device);
						break;
					default:
						break;
					}
				}
			}finally{
				MyApplication.getInstance().setUploadingDevice(false);
			}
		}
	}
	
	//编辑设备（用来增加设备，或更新设备的名称）
	private void synchEditDevice(Device device){
		// The MAC identifies the device, and company code, device type and auth code go along with
		// the editable name, image and location fields.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		params.add(new BasicNameValuePair("username", ps.getUsername()));
		params.add(new BasicNameValuePair("password", ps.getPassword()));
		params.add(new BasicNameValuePair("macAddress", device.getMac()));//mac地址
		params.add(new BasicNameValuePair("companyCode", device.getCompanyCode()));//公司码
		params.add(new BasicNameValuePair("deviceType", device.getDeviceType()));//设备类型
		params.add(new BasicNameValuePair("authCode", device.getAuthCode()));//授权码
		params.add(new BasicNameValuePair("deviceName", device.getName()));//设备名称
		params.add(new BasicNameValuePair("imageName", device.getImageName()));//图标名称
		params.add(new BasicNameValuePair("label", device.getDeviceLocation()));//设备位置
		
		// type and lastOperation are numbers sent as text, and lastOperation is the same value the
		// download merge compares, so the server copy carries the local edit time.
		params.add(new BasicNameValuePair("type", String.valueOf(device.getType())));
		params.add(new BasicNameValuePair("lastOperation", device.getLastOperation() + ""));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		// success stays false when the post throws, so the row remains pending.
		boolean success = false;
		try {
			success = doPost("https://appserver.example/api/device/edit", entity);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		// finishSynchUp runs only after a successful post, so a rejected or failed upload keeps
		// the row in getUnsynchList for the next run.
		if(success){
			new DeviceDao().finishSynchUp(device);
		}
	}
	
	//删除设备
	private void synchDeleteDevice(Device device){
		// A delete sends only the MAC, lastOperation and type, with none of the descriptive
		// fields.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		params.add(new BasicNameValuePair("username", ps.getUsername()));
		params.add(new BasicNameValuePair("password", ps.getPassword()));
		params.add(new BasicNameValuePair("macAddress", device.getMac()));//Mac地址
		params.add(new BasicNameValuePair("lastOperation", device.getLastOperation() + ""));
		params.add(new BasicNameValuePair("type", String.valueOf(device.getType())));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = doPost("https://appserver.example/api/device/delete", entity);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		if(success){
			new DeviceDao().finishSynchUp(device);
		}
	}
	
	//学习遥控器  创建
	private void synchCreateIntelligentCode(IntelligentCode intelligentCode){
		// Uploads one learned remote code for button buttonNum on the infrared device identified
		// by MAC, address code and device id, and records success through
		// finishSynchIntelligentCodeUploadUp.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		params.add(new BasicNameValuePair("username", ps.getUsername()));
		params.add(new BasicNameValuePair("password", ps.getPassword()));
		params.add(new BasicNameValuePair("macAddress", intelligentCode.getMac()));//mac地址
		params.add(new BasicNameValuePair("addressCode", intelligentCode.getAddressCode()));
		params.add(new BasicNameValuePair("deviceId", String.valueOf(intelligentCode.getDeviceId())));//设备id
		params.add(new BasicNameValuePair("buttonNum", String.valueOf(intelligentCode.getButtonNum())));//按键号
		params.add(new BasicNameValuePair("name", intelligentCode.getName()));//名字
		params.add(new BasicNameValuePair("code", intelligentCode.getCode()));//学习码
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = doPost("https://appserver.example/api/infrared/learn/upload", entity);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		if(success){
			new InfraredDeviceDao().finishSynchIntelligentCodeUploadUp(intelligentCode);
		}
	}
	
	//学习遥控器  编辑
	private void synchUpdateIntelligentCode(IntelligentCode intelligentCode){
		// Sends the same fields as the learned-code upload, but to the learn edit endpoint, and
		// records success through finishSynchIntelligentCodeEditUp instead.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		params.add(new BasicNameValuePair("username", ps.getUsername()));
		params.add(new BasicNameValuePair("password", ps.getPassword()));
		params.add(new BasicNameValuePair("macAddress", intelligentCode.getMac()));//mac地址
		params.add(new BasicNameValuePair("addressCode", intelligentCode.getAddressCode()));
		params.add(new BasicNameValuePair("deviceId", String.valueOf(intelligentCode.getDeviceId())));//设备id
		params.add(new BasicNameValuePair("buttonNum", String.valueOf(intelligentCode.getButtonNum())));//按键号
		params.add(new BasicNameValuePair("name", intelligentCode.getName()));//名字
		params.add(new BasicNameValuePair("code", intelligentCode.getCode()));//学习码
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = doPost("https://appserver.example/api/infrared/learn/edit", entity);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		if(success){
			new InfraredDeviceDao().finishSynchIntelligentCodeEditUp(intelligentCode);
		}
	}
	
	//编辑红外设备
	private void synchEditInfraredDevice(InfraredDevice infraredDevice){
		// MAC plus address code identify the infrared device, the same key the download merge
		// uses. Brand, series, format id, name, type, image and order number are the descriptive
		// fields.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		params.add(new BasicNameValuePair("username", ps.getUsername()));
		params.add(new BasicNameValuePair("password", ps.getPassword()));
		params.add(new BasicNameValuePair("macAddress", infraredDevice.getMac()));//mac地址
		params.add(new BasicNameValuePair("addressCode", infraredDevice.getAddressCode()));
		params.add(new BasicNameValuePair("deviceId", String.valueOf(infraredDevice.getDeviceId())));
		params.add(new BasicNameValuePair("brand", infraredDevice.getInfraredBrands()));
		params.add(new BasicNameValuePair("series", infraredDevice.getInfraredLabel()));
		params.add(new BasicNameValuePair("fid", infraredDevice.getInfraredFormatId()));
		params.add(new BasicNameValuePair("deviceName", infraredDevice.getName()));
		params.add(new BasicNameValuePair("type", String.valueOf(infraredDevice.getType())));
		params.add(new BasicNameValuePair("imageName", infraredDevice.getImageName()));
		params.add(new BasicNameValuePair("orderNumber", String.valueOf(infraredDevice.getOrderNumber())));
		params.add(new BasicNameValuePair("lastOperation", infraredDevice.getLastOperation() + ""));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = doPost("https://appserver.example/api/infrared/edit", entity);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		if(success){
			new InfraredDeviceDao().finishSynchUp(infraredDevice);
		}
	}
	
	//删除红外设备
	private void synchDeleteInfrared(InfraredDevice infraredDevice){
		// Works like the device delete, with the address code added because an infrared device is
		// keyed by MAC and address code together.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		params.add(new BasicNameValuePair("username", ps.getUsername()));
		params.add(new BasicNameValuePair("password", ps.getPassword()));
		params.add(new BasicNameValuePair("macAddress", infraredDevice.getMac()));//Mac地址
		params.add(new BasicNameValuePair("addressCode", infraredDevice.getAddressCode()));
		params.add(new BasicNameValuePair("lastOperation", infraredDevice.getLastOperation() + ""));
		params.add(new BasicNameValuePair("type", String.valueOf(infraredDevice.getType())));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		boolean success = false;
		try {
			success = doPost("https://appserver.example/api/infrared/delete", entity);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		// Success marks the row synched through the same finishSynchUp that infrared edits use.
		if(success){
			new InfraredDeviceDao().finishSynchUp(infraredDevice);
		}
	}

}
