/*
 * Gets an infrared code file path for a device and label, downloads the file, and adds the given
 * InfraredDevice to the database with that location. run posts the saved credentials, deviceId and
 * fid, and takes the last "/" segment of the reply as the file name. threadClass downloads the
 * file into the icon directory on its own thread. run stores the device at once and signals the
 * Handler with 0 on a request failure, 4370 after storing, or 4371 for an empty reply.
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
 * 获得需要下载的红外信息的URL，再把该URL下载下来，并把文件位置存入红外设备后添加该设备
 */
public class GetInfraredCodeUrlTask extends AbstractHttpTask {

	private static final String TAG = "GetInfraredCodeUrlTask";
	private PreferenceStorage ps;
	private FileStorage fs;
	private int deviceId;
	private String fid;
	private Handler handler;
	private String addressCode;
	private InfraredDevice infraredDevice;

	public GetInfraredCodeUrlTask(Context context, int deviceId,String fid,Handler handler,String addressCode,InfraredDevice infraredDevice) {
		
		this.handler = handler;
		this.fid = fid;
		this.deviceId = deviceId;
		ps = new PreferenceStorage(context);	
		this.addressCode = addressCode;
		fs = new FileStorage();
		this.infraredDevice = infraredDevice;

	}

	/**
	 * Encodes only the final path segment as UTF-8, keeping the prefix through the last "/"; "a/b
	 * c" becomes "a/b+c".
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
		parameters.add(new BasicNameValuePair("accessKey",
				"YOUR_ACCESS_KEY"));
		parameters.add(new BasicNameValuePair("username", ps.getUsername()));
		parameters.add(new BasicNameValuePair("password", ps.getPassword()));
		parameters.add(new BasicNameValuePair("deviceId", deviceId + ""));
		parameters.add(new BasicNameValuePair("mLabel", fid));
		UrlEncodedFormEntity entity = null;

		// UTF-8 is always available on the Java platform, so entity is not expected to stay null
		// here.
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		String result = "";
		try {
			result = doPost1("https://appserver.example/api/infrared/download", entity);
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			return;
		}
		if (!StringUtil.isEmptyJson(result)) {
			String[] resultGather = convertStrToArray(result);
			// A reply of "p/q/" gives "q", because split discards trailing empty elements.
			String fileName = resultGather[resultGather.length - 1];
			threadClass downloadThread = new threadClass(result, fileName);
			downloadThread.start();

			// The device passed to the constructor must not be null here. It is added as a new
			// record, not updated, with a location built before the download has finished.
			infraredDevice.setInfraredLocation(Environment.getExternalStorageDirectory() + "/sanxing/icon/" + fileName);
			InfraredDeviceDao infraredDeviceDao = new InfraredDeviceDao();
			infraredDeviceDao.addInfraredDevice(infraredDevice,false);
			// Sent right after the database insert, so it can arrive while the download thread is
			// still running.
			handler.sendEmptyMessage(4370);
		}else{
			handler.sendEmptyMessage(4371);
		}
	}

	public static String[] convertStrToArray(String str) {
		String[] strArray = null;
		strArray = str.split("/"); // 按"/"拆分，然后把结果交给数组strArray
		return strArray;
	}

	class threadClass extends Thread {
		String result = "";
		String fileName = "";

		public threadClass(String result, String fileName) {
			this.result = result;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			super.run();
			// An empty existing file is deleted so the fetch is retried. A non-empty one is kept
			// and nothing is requested. Errors are only logged.
			File iconDir = fs.getIconDir();
			File file = new File(iconDir, fileName);
			if (file.exists() && file.length() == 0) {
				file.delete();
			}
			if (!file.exists()) {
				try {
					doGetFile(result, file);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			}

		}
	}
}
