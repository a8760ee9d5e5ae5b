/*
 * Keeps a per-user queue of image names in t_image_queue. addImage stamps each entry with the
 * current time, getLatestOne returns the entry with the smallest operation_time, and finishSynchUp
 * removes that entry by _id.
 */
package com.pelralia.sanxing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.domain.ImageQueue;
import com.pelralia.sanxing.storage.PreferenceStorage;

public class ImageQueueDao {
    
    private PreferenceStorage ps;
    
    public ImageQueueDao(){
        MyApplication app = MyApplication.getInstance();
        ps = new PreferenceStorage(app);
    }
    
    /**
     * Ascending order makes this the earliest queued image, whatever the name says; it returns
     * null when the user's queue is empty.
     */
    public ImageQueue getLatestOne(){
        DBHelper db = DBHelper.getInstance();
        String sql = "SELECT * FROM t_image_queue WHERE username=? ORDER BY operation_time";
        Cursor c = db.query(sql, new String[]{ps.getUsername()});
        ImageQueue iq = null;
        if(c.moveToFirst()){
            iq = new ImageQueue();
            iq.setId(c.getInt(c.getColumnIndex("_id")));
            iq.setImageName(c.getString(c.getColumnIndex("image_name")));
            iq.setOperationTime(c.getLong(c.getColumnIndex("operation_time")));
        }
        c.close();
        return iq;
    }
    
    public void addImage(ImageQueue item){
        ContentValues cv = new ContentValues();
        cv.put("username", ps.getUsername());
        cv.put("image_name", item.getImageName());
        cv.put("operation_time", System.currentTimeMillis());
        DBHelper.getInstance().insert("t_image_queue", cv);
    }
    
    /**
     * Deletes by _id only, so the item must carry the id that getLatestOne filled in.
     */
    public void finishSynchUp(ImageQueue item){
        DBHelper db = DBHelper.getInstance();
        db.delete("t_image_queue", "_id=?", new String[]{item.getId() + ""});
    }

}
