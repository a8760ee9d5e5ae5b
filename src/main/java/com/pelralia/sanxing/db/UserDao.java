/*
 * Repeats ImageQueueDao's queue operations on t_image_queue under the current username, with the
 * same ordering, time stamping and delete by _id; it reads no user table.
 */
package com.pelralia.sanxing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.domain.ImageQueue;
import com.pelralia.sanxing.storage.PreferenceStorage;

public class UserDao {
    
    private PreferenceStorage ps;
    
    public UserDao(){
        MyApplication app = MyApplication.getInstance();
        ps = new PreferenceStorage(app);
    }
    
    /**
     * Returns the user's earliest queued image, or null when nothing is queued.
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
    
    /**
     * Stamps the entry with the current time, so later additions sort after it.
     */
    public void addImage(ImageQueue item){
        ContentValues cv = new ContentValues();
        cv.put("username", ps.getUsername());
        cv.put("image_name", item.getImageName());
        cv.put("operation_time", System.currentTimeMillis());
        DBHelper.getInstance().insert("t_image_queue", cv);
    }
    
    /**
     * The item must carry the _id that getLatestOne read.
     */
    public void finishSynchUp(ImageQueue item){
        DBHelper db = DBHelper.getInstance();
        db.delete("t_image_queue", "_id=?", new String[]{item.getId() + ""});
    }

}
