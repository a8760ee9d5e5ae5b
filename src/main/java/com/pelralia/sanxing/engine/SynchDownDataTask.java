/*
 * Pulls the account's device list and infrared device list from the server into the local
 * database, then downloads any missing icon images. Each list goes through its own transaction. A
 * server record is added if unknown, and replaces the local copy only when its lastOperation value
 * is newer. markUnsynch and finishSynchDown wrap each pass. Errors are logged and never stop the
 * sequence, and PhoneLoginMainActivity's Handler always gets SYNCH_DOWN_FINISH at the end.
 */
package com.pelralia.sanxing.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.activity.PhoneLoginMainActivity;
import com.pelralia.sanxing.db.DBHelper;
import com.pelralia.sanxing.db.DeviceDao;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.storage.FileStorage;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.io.File;
import java.util.List;

public class SynchDownDataTask extends AbstractHttpTask {
    
    private static final String TAG = "SynchDownDataTask";
    
    private Handler handler;
    
    private PreferenceStorage ps;
    
    private FileStorage fs;
    
    public SynchDownDataTask(Context ctx, Handler handler){
        this.handler = handler;
        this.ps = new PreferenceStorage(ctx);
        this.fs = new FileStorage();
    }

    @Override
    public void run() {
        // Image sync runs last because it reads infrared devices back from the database, so it
        // sees rows the infrared sync just wrote.
        synchDownDevice();
        synchDownInfrared();
        synchDownImage();
        // Sent even when every step failed, because each step catches and logs its own request
        // errors.
        handler.sendEmptyMessage(PhoneLoginMainActivity.SYNCH_DOWN_FINISH);
    }
    
    private void synchDownDevice(){
        Uri uri = Uri.parse("https://api.backend.example/api/device/list");
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
        builder.appendQueryParameter("username", ps.getUsername());
        builder.appendQueryParameter("password", ps.getPassword());
        String urlString = builder.build().toString();
        String json = null;
        try {
            json = doGet(urlString);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        // On a failed or empty response the database is left untouched, and markUnsynch is not
        // run.
        if(!StringUtil.isEmptyJson(json)){
            List<Device> list = Device.fromJson(json);
            DBHelper.getInstance().beginTx();
            DeviceDao deviceDao = new DeviceDao();
            // markUnsynch runs before the loop and the no-argument finishSynchDown after it; in
            // between, finishSynchDown(device) is called for every device the server listed.
            deviceDao.markUnsynch();
            for(Device newDevice : list){              
                Device localDevice = deviceDao.getByMac(newDevice.getMac());
                if(localDevice == null){
                    deviceDao.addDevice(newDevice, true);
                } else {
                    // Strictly newer wins: a local value of 100 against a server value of 120
                    // updates the row, while equal values keep the local copy.
                    if(localDevice.getLastOperation() < newDevice.getLastOperation()){
                        deviceDao.updateDevice(newDevice, true);
                    }
                }               
                // Called for every listed device, whether it was added, updated or left as is.
                deviceDao.finishSynchDown(newDevice);
            }
            deviceDao.finishSynchDown();
            // submitTx is called before endTx, so the changes are committed and not discarded.
            DBHelper.getInstance().submitTx();
            DBHelper.getInstance().endTx();
        }
    }
    
    private void synchDownInfrared()
    {
        Uri uri = Uri.parse("https://api.backend.example/api/infrared/list");
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
        builder.appendQueryParameter("username", ps.getUsername());
        builder.appendQueryParameter("password", ps.getPassword());

        ps.getUsername();
        ps.getPassword();
        String urlString = builder.build().toString();
        String json = null;
        try {
            json = doGet(urlString);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        if(!StringUtil.isEmptyJson(json)){
            List<InfraredDevice> list = InfraredDevice.fromJson(json);
            DBHelper.getInstance().beginTx();
            InfraredDeviceDao rfDeviceDao = new InfraredDeviceDao();
            rfDeviceDao.markUnsynch();
            for(InfraredDevice newRFDevice : list){               
                // Infrared devices are matched on the MAC and address code together, so one MAC
                // can hold several infrared entries.
                InfraredDevice localRFDevice = rfDeviceDao.getByMacAndCode(newRFDevice.getMac(), newRFDevice.getAddressCode());
                if(localRFDevice == null){
                	rfDeviceDao.addInfraredDevice(newRFDevice, true);
                } else {
                    // Same rule as for devices: only a strictly larger server lastOperation
                    // overwrites the local row.
                    if(localRFDevice.getLastOperation() < newRFDevice.getLastOperation()){
                    	rfDeviceDao.updateInfraredDevice(newRFDevice, true);
                    }
                }               
                rfDeviceDao.finishSynchDown(newRFDevice);
            }
            rfDeviceDao.finishSynchDown();
            DBHelper.getInstance().submitTx();
            DBHelper.getInstance().endTx();
        }
    }
    
    private void synchDownImage(){
        File iconDir = fs.getIconDir();
        String imageName = ps.getUserPhoto();
        // The download is tried only for a non-empty name whose file under iconDir is accepted by
        // isInDir.
        if(!StringUtil.isEmpty(imageName) && SynchDownShareDeviceTask.isInDir(iconDir, new File(iconDir, imageName))){
            File imageFile = new File(iconDir, imageName);
            // A zero-length file is deleted so the exists check below treats it as missing and
            // downloads it again; non-empty files are never fetched again.
            if(imageFile.exists() && imageFile.length() == 0){
                imageFile.delete();
            }
            if(!imageFile.exists()){
                String url = "http://api.backend.example/UploadedFile/" + imageName;
                try {
                    doGetFile(url, imageFile);
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        }
        
        // Reads from the database after the infrared sync, so icons for newly synced infrared
        // devices are covered too.
        List<InfraredDevice> rfList = new InfraredDeviceDao().getAllValid();
        for(InfraredDevice rf : rfList){
            imageName = rf.getImageName();
            if(!StringUtil.isEmpty(imageName) && SynchDownShareDeviceTask.isInDir(iconDir, new File(iconDir, imageName))){
                File imageFile = new File(iconDir, imageName);
                if(imageFile.exists() && imageFile.length() == 0){
                    imageFile.delete();
                }
                if(!imageFile.exists()){
                    String url = "http://api.backend.example/UploadedFile/" + imageName;
                    try {
                        doGetFile(url, imageFile);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                    }
                }
            }
        }
    }
}
