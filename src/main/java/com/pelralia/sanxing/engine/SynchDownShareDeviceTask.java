/*
 * Pulls the user's device list and infrared device list from the server into the local database,
 * downloads any icon files missing locally, then posts a message to the caller's handler. run
 * performs the three steps in a fixed order, so the icon step reads the infrared rows the previous
 * step just merged. Both list merges follow one pattern inside one transaction: mark every local
 * row unsynched, insert each server row or overwrite it when newer, mark it synched, then finish
 * the batch. Every request carries the stored username and password from PreferenceStorage.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.MessageListActivity;
import com.pelralia.sanxing.db.DBHelper;
import com.pelralia.sanxing.db.DeviceDao;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.storage.FileStorage;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 同步下载设备、红外设备及图标
 */
public class SynchDownShareDeviceTask extends AbstractHttpTask{
	
	private static final String TAG = "SynchDownDataTask";
	
	private Handler handler;
	private PreferenceStorage ps;
	private FileStorage fs;
	/**
	 * Selects the completion message: 1 sends SYNCH_DOWN_SUCCESS, 2 sends 56797, and any other
	 * value sends nothing.
	 */
	private int tag;
	
	public SynchDownShareDeviceTask(Context ctx, Handler handler, int tag){
		this.handler = handler;
		ps = new PreferenceStorage(ctx);
		fs = new FileStorage();
		this.tag = tag;
	}

	@Override
	public void run() {
		synchDownDevice();
		synchDownInfrared();
		synchDownImage();
		// The message goes out even when a step failed or got no data, since each step only logs
		// and returns.
		if(tag == 1)
		{
			handler.sendEmptyMessage(MessageListActivity.SYNCH_DOWN_SUCCESS);
		}
		else if(tag == 2)
		{
			handler.sendEmptyMessage(56797);
		}
	}
	
	private void synchDownDevice(){
		Uri uri = Uri.parse("https://appserver.example/api/device/list");
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
		builder.appendQueryParameter("username", ps.getUsername());
		builder.appendQueryParameter("password", ps.getPassword());
		String url = builder.build().toString();
		String json = null;
		try {
			json = doGet(url);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		// A failed request leaves json null before this check, so a network error ends the step
		// before the database is touched.
		if(StringUtil.isEmptyJson(json)){
			return;
		}
		List<Device> list = Device.fromJson(json);
		DBHelper.getInstance().beginTx();
		DeviceDao dao = new DeviceDao();
		// Every row is marked unsynched first and each returned device is marked again in the
		// loop, so finishSynchDown() at the end can tell which local rows the server no longer
		// returned.
		dao.markUnsynch();
		for(Device newDevice : list){
			// Devices are matched by MAC alone, and a match is overwritten only when the server's
			// lastOperation is strictly larger, so equal values keep the local row.
			Device oldDevice = dao.getByMac(newDevice.getMac());
			if(oldDevice == null){
				dao.addDevice(newDevice, true);
			}else{
				//服务器上的数据较新时才覆盖本地
				if(oldDevice.getLastOperation() < newDevice.getLastOperation()){
					dao.updateDevice(newDevice, true);
				}
			}
			// Called for every returned device, even when the local row was kept, so the row
			// counts as synched either way.
			dao.finishSynchDown(newDevice);
		}
		dao.finishSynchDown();
		DBHelper.getInstance().submitTx();
		DBHelper.getInstance().endTx();
	}
	
	private void synchDownInfrared(){
		Uri uri = Uri.parse("https://appserver.example/api/infrared/list");
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
		builder.appendQueryParameter("username", ps.getUsername());
		builder.appendQueryParameter("password", ps.getPassword());
		ps.getUsername();
		ps.getPassword();
		String url = builder.build().toString();
		String json = null;
		try {
			json = doGet(url);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		if(StringUtil.isEmptyJson(json)){
			return;
		}
		List<InfraredDevice> list = InfraredDevice.fromJson(json);
		DBHelper.getInstance().beginTx();
		InfraredDeviceDao dao = new InfraredDeviceDao();
		dao.markUnsynch();
		for(InfraredDevice newRFDevice : list){
			// Infrared devices are keyed by MAC plus address code, so several infrared entries can
			// share one MAC.
			InfraredDevice oldRFDevice = dao.getByMacAndCode(newRFDevice.getMac(), newRFDevice.getAddressCode());
			if(oldRFDevice == null){
				dao.addInfraredDevice(newRFDevice, true);
			}else{
				if(oldRFDevice.getLastOperation() < newRFDevice.getLastOperation()){
					dao.updateInfraredDevice(newRFDevice, true);
				}
			}
			dao.finishSynchDown(newRFDevice);
		}
		dao.finishSynchDown();
		DBHelper.getInstance().submitTx();
		DBHelper.getInstance().endTx();
	}
	
	private void synchDownImage(){
		File dir = fs.getIconDir();
		String userPhoto = ps.getUserPhoto();
		// isInDir runs before any file access, so a photo name that resolves outside the icon
		// directory is never deleted or written.
		if(!StringUtil.isEmpty(userPhoto) && isInDir(dir, new File(dir, userPhoto))){
			File file = new File(dir, userPhoto);
			// A zero-length file counts as missing: it is deleted and fetched again, so an earlier
			// empty download gets retried.
			if(file.exists() && file.length() == 0L){
				file.delete();
			}
			if(!file.exists()){
				String url = "http://appserver.example/UploadedFile/" + userPhoto;
				try {
					doGetFile(url, file);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
		}
		// Only rows returned by getAllValid are checked, and each image follows the same rules as
		// the user photo.
		List<InfraredDevice> list = new InfraredDeviceDao().getAllValid();
		for(InfraredDevice rfd : list){
			String imageName = rfd.getImageName();
			if(!StringUtil.isEmpty(imageName)){
				File file = new File(dir, imageName);
				if(!isInDir(dir, file)){
					continue;
				}
				if(file.exists() && file.length() == 0L){
					file.delete();
				}
				if(!file.exists()){
					String url = "http://appserver.example/UploadedFile/" + imageName;
					try {
						doGetFile(url, file);
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}
				}
			}
		}
	}
	
	/**
	 * Canonicalises both paths and compares prefixes. Example: with dir /a/icons, the name
	 * "../x.png" resolves to /a/x.png, which lacks the prefix "/a/icons/", so the result is false.
	 * The appended separator stops /a/icons2/x from matching /a/icons. A null dir falls back to
	 * the current working directory, and an IOException yields false, so that file is skipped.
	 */
	static boolean isInDir(File dir, File file){
		try {
			String base = (dir == null ? new File("") : dir).getCanonicalPath();
			if(!base.endsWith(File.separator)){
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException ex) {
			Log.e(TAG, ex.getMessage(), ex);
			return false;
		}
	}

}
