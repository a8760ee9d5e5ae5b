/*
 * Fetches an infrared code file for one device and label, and points the stored device with the
 * matching address code at it. run posts the saved credentials, deviceId and formatName, and reads
 * the reply as a path. The last "/" segment of that path is the file name; threadClass downloads
 * it into the icon directory on its own thread. run writes the database record at once, without
 * waiting for that download. A failed request or an empty reply ends the task without telling
 * anyone.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.storage.FileStorage;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 从后台获得需要下载的红外信息的URL，再把该URL下载下来，并把文件位置更新到已有的红外设备中
 */
public class GetInfraredCodeUrlBackstageTask extends  AbstractHttpTask{

	private static final String TAG = "GetInfraredCodeUrlTask";
	private PreferenceStorage ps;
	private FileStorage fs;
	private int deviceId;
	private String formatName;
	private Handler handler;
	private String addressCode;
	
	
	public GetInfraredCodeUrlBackstageTask(Context context, int deviceId,String formatName,String addressCode) {
		this.formatName = formatName;
		this.deviceId = deviceId;
		ps = new PreferenceStorage(context);	
		this.addressCode = addressCode;
		fs = new FileStorage();

		
	}

	/**
	 * Keeps everything up to and including the last "/" and URL-encodes only what follows, as
	 * UTF-8. For "files/ir code.txt" the result is "files/ir+code.txt". With no "/" the index is
	 * -1, so the prefix is empty and the whole string is encoded.
	 */
	public static String encode(String url) {  
		String result = "";  
		try {  
			result = url.substring(0, url.lastIndexOf("/") + 1)  
					+ URLEncoder.encode(url.substring(url.lastIndexOf("/") + 1,url.length()), "UTF-8");  
		} catch (UnsupportedEncodingException e) {  
			e.printStackTrace();  
		}  

		return result;  

	} 

	@Override
	public void run() {
		
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
		parameters.add(new BasicNameValuePair("deviceId", deviceId + ""));	
		parameters.add(new BasicNameValuePair("mLabel", formatName));
		UrlEncodedFormEntity entity = null;
		
		// UTF-8 is a charset every Java platform must support, so this catch is not expected to
		// run; if it did, entity would stay null.
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		
		}		
		String result = "";
		try {
			result = doPost1("https://appserver.example/api/infrared/download", entity);
		} catch (Exception e) {
			return;
		}
		if (!StringUtil.isEmptyJson(result)) {
			// split drops trailing empty pieces, so a reply of "a/b/" gives "b" as the file name.
			String[] resultGather = convertStrToArray(result);
			String fileName = resultGather[resultGather.length-1];
			threadClass downloadThread = new threadClass(result,fileName);
			downloadThread.start();
	
			// The record is looked up by addressCode, not deviceId. When none matches, nothing is
			// written, but the download already started still runs.
			InfraredDevice infraredDevice = new InfraredDeviceDao().getByAddressCode(addressCode);
			if (infraredDevice != null) {
				String uri = Environment.getExternalStorageDirectory()+"/sanxing/icon/"+fileName;
				infraredDevice.setInfraredLocation(uri);
				new InfraredDeviceDao().updateInfraredDevice(infraredDevice,false);
			}
		}
	}
	 public static String[] convertStrToArray(String str){  
		        String[] strArray = null;  
		        strArray = str.split("/"); //按"/"拆分，然后把结果交给数组strArray  
		        return strArray;  
	 } 

	 class threadClass extends Thread {
			String result = "";
			String fileName = "";
			
			public threadClass(String result,String fileName){
				this.result =result;
				this.fileName = fileName;
			}

			@Override
			public void run() {
				super.run();
				// An existing zero-length file is deleted so that an empty earlier download is
				// fetched again. A non-empty file with the same name is kept and no request is
				// made. Download errors are only logged.
				File iconDir = fs.getIconDir();
				File file = new File(iconDir, fileName);
				if(file.exists() && file.length() == 0){
					file.delete();
				}
				if(!file.exists()){
					try {
						doGetFile(result, file);
					} catch(Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}
				}
				
				
			}
		}
}
