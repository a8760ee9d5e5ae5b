/*
 * Keeps the device rows in t_device for the username that PreferenceStorage holds. Each local
 * change is stamped with a time and an operation type, and is_synch is set to 0 so the change can
 * be pushed later. Upload reads pending rows with getUnsynchList and confirms each one with
 * finishSynchUp, which removes rows marked deleted and flags the rest as synched. Download can
 * flag every row unsynched with markUnsynch, store or confirm server rows with addDevice(device,
 * true) or finishSynchDown(device), then drop whatever is still unsynched with finishSynchDown().
 */
package com.pelralia.sanxing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.Operation;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {
    
    /**
     * Asked for the current username on every call; it scopes each query and update.
     */
    private PreferenceStorage ps;
    
    public DeviceDao(){
        MyApplication app = MyApplication.getInstance();
        ps = new PreferenceStorage(app);
    }
    
    /**
     * With isSynchDown the server's order number is kept and the row starts as synched; otherwise
     * the device goes to the end of the list and waits for upload.
     */
    public void addDevice(Device device, boolean isSynchDown){
        DBHelper db = DBHelper.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("username", ps.getUsername());
        cv.put("mac", device.getMac());
        cv.put("name", device.getName());
        cv.put("image_name", device.getImageName());
        cv.put("auth_code", device.getAuthCode());
        cv.put("address_code", device.getAddressCode());
        cv.put("company_code", device.getCompanyCode());
        cv.put("device_type", device.getDeviceType());
        cv.put("device_location", device.getDeviceLocation());
        cv.put("type", device.getType());
        if(isSynchDown){
            cv.put("order_number", device.getOrderNumber());
            cv.put("is_synch", 1);
        } else {
            int orderNumber = 0;
            // Takes the largest order_number in the whole table, across every user and including
            // deleted rows, and adds one: with orders 0, 3 and 4 already stored, the new device
            // gets 5. The value is also written back into the Device passed in.
            String sql = "SELECT max(order_number) FROM t_device";
            Cursor c = db.query(sql, null);
            if(c.moveToFirst()){
                orderNumber = c.getInt(0) + 1;
            }
            c.close();
            device.setOrderNumber(orderNumber);
            cv.put("order_number", orderNumber);
            cv.put("is_synch", 0);
        }
        cv.put("last_operation", System.currentTimeMillis());
        cv.put("operation_type", Operation.TYPE_CREATE);// the product is new
        cv.put("is_deleted", 0);
        db.insert("t_device", cv);
    }
    
    /**
     * Maps the current cursor row to a Device by column name, so it works with any SELECT * on
     * t_device; the caller positions the cursor and closes it.
     */
    private Device fill(Cursor c){
        Device device = new Device();
        device.setId(c.getInt(c.getColumnIndex("_id")));
        device.setMac(c.getString(c.getColumnIndex("mac")));
        device.setName(c.getString(c.getColumnIndex("name")));
        device.setAddressCode(c.getString(c.getColumnIndex("address_code")));
        device.setImageName(c.getString(c.getColumnIndex("image_name")));
        device.setCompanyCode(c.getString(c.getColumnIndex("company_code")));
        device.setDeviceType(c.getString(c.getColumnIndex("device_type")));
        device.setDeviceLocation(c.getString(c.getColumnIndex("device_location")));
        device.setType(c.getInt(c.getColumnIndex("type")));
        device.setAuthCode(c.getString(c.getColumnIndex("auth_code")));
        device.setOrderNumber(c.getInt(c.getColumnIndex("order_number")));
        device.setLastOperation(c.getLong(c.getColumnIndex("last_operation")));
        device.setOperationType(c.getInt(c.getColumnIndex("operation_type")));
        device.setIsSynch(c.getInt(c.getColumnIndex("is_synch")));
        device.setIsDeleted(c.getInt(c.getColumnIndex("is_deleted")));
        return device;
    }
    
    /**
     * Returns null when the user has no row for that mac; if there are duplicates, only the first
     * row read is used. Rows marked deleted are returned as well.
     */
    public Device getByMac(String mac){
        DBHelper db = DBHelper.getInstance();
        String sql = "SELECT * FROM t_device WHERE username=? AND mac=?";
        Cursor c = db.query(sql, new String[]{ps.getUsername(), mac});
        Device device = null;
        if(c.moveToFirst()){
            device = fill(c);
        }
        c.close();
        return device;
    }
    
    public List<Device> getValidList(){
        DBHelper db = DBHelper.getInstance();
        // No is_deleted filter is applied, so soft-deleted devices appear with isDeleted 1, sorted
        // among the rest by order_number.
        String sql = "SELECT * FROM t_device WHERE username=?  ORDER BY order_number";
        List<Device> list = new ArrayList<Device>();
        Cursor c = db.query(sql, new String[]{ps.getUsername()});
        while(c.moveToNext()){
            Device device = fill(c);
            list.add(device);
        }
        c.close();
        return list;
    }
    
    public List<Device> getUnsynchList(){
        DBHelper db = DBHelper.getInstance();
        // Oldest change first, so uploads replay the edits in the order they were made.
        String sql = "SELECT * FROM t_device WHERE username=? AND is_synch=0 ORDER BY last_operation";
        List<Device> list = new ArrayList<Device>();
        Cursor c = db.query(sql, new String[]{ps.getUsername()});
        while(c.moveToNext()){
            Device device = fill(c);
            list.add(device);
        }
        c.close();
        return list;
    }
    
    /**
     * Soft delete: the rows stay until finishSynchUp sees operation_type DELETE. The same values,
     * with one shared timestamp, are applied to the infrared rows that have the matching mac.
     */
    public void markDeleted(List<Device> deviceList){
        DBHelper db = DBHelper.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("last_operation", System.currentTimeMillis());
        cv.put("operation_type", Operation.TYPE_DELETE);// 3 stands for delete the product
        cv.put("is_synch", 0);
        cv.put("is_deleted", 1);
        for(Device device : deviceList){
            db.update("t_device", cv, "username=? AND mac=?", new String[]{ps.getUsername(), device.getMac()});
            //同时修改关联的电器的数据
            db.update("t_infrared_device", cv, "username=? AND mac=?", new String[]{ps.getUsername(), device.getMac()});
        }
    }
    
    /**
     * Does nothing when mac is empty, since rows are matched by username and mac. With restore,
     * is_deleted is also cleared, so a soft-deleted device becomes live again; a pending CREATE is
     * overwritten by UPDATE.
     */
    public void updateDevice(Device device, boolean restore){
        if(!StringUtil.isEmpty(device.getMac())){
            //modify device
            ContentValues cv = new ContentValues();
            cv.put("name", device.getName());
            cv.put("image_name", device.getImageName());
            cv.put("company_code", device.getCompanyCode());
            cv.put("device_type", device.getDeviceType());
            cv.put("auth_code", device.getAuthCode());
            cv.put("order_number", device.getOrderNumber());
            cv.put("device_location", device.getDeviceLocation());
            cv.put("type", device.getType());
            cv.put("last_operation", System.currentTimeMillis());
            cv.put("operation_type", Operation.TYPE_UPDATE);// 2 stands for modify the product info
            cv.put("is_synch", 0);
            if(restore){
                cv.put("is_deleted", 0);
            }
            DBHelper db = DBHelper.getInstance();
            db.update("t_device", cv, "username=? AND mac=?", new String[]{ps.getUsername(), device.getMac()});
        }
    }
    
    /**
     * Resets only the upload flag on all of the user's rows; operation_type and is_deleted stay as
     * they were.
     */
    public void markUnsynch(){
        DBHelper db = DBHelper.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("is_synch", 0);
        db.update("t_device", cv, "username=?", new String[]{ps.getUsername()});
    }
    
    /**
     * Matches by _id, so the Device must come from a query such as getUnsynchList; the operation
     * type checked is the one read then, not the row's current value.
     */
    public void finishSynchUp(Device device){
        DBHelper db = DBHelper.getInstance();
        if(device.getOperationType() == Operation.TYPE_DELETE){
            db.delete("t_device", "_id=?", new String[]{device.getId() + ""});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("is_synch", 1);
            db.update("t_device", cv, "_id=?", new String[]{device.getId() + ""});
        }
    }
    
    /**
     * Marks the user's row with this mac as synched, so finishSynchDown() keeps it.
     */
    public void finishSynchDown(Device device){
        DBHelper db = DBHelper.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("is_synch", 1);
        db.update("t_device", cv, "username=? AND mac=?", new String[]{ps.getUsername(), device.getMac()});
    }
    
    /**
     * Removes every row of the user still at is_synch 0, including local edits that were never
     * uploaded.
     */
    public void finishSynchDown(){
        DBHelper db = DBHelper.getInstance();
        db.delete("t_device", "username=? AND is_synch=0", new String[]{ps.getUsername()});
    }

}
