/*
 * Keeps each signed-in user's received messages in the t_xg_message table and reads them back,
 * tying every insert, select, update and delete to the username that PreferenceStorage returns at
 * the moment of the call. fill turns one cursor row into an XGMessage, and getMyMessageList uses
 * it for the full listing. The is_read column ties three methods together: addNewMessage always
 * writes 0, getUnreadCount counts rows still at 0, and markAllRead sets the user's rows to 1.
 */
package com.pelralia.sanxing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.domain.XGMessage;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.List;

public class XGMessageDao {
    
    /**
     * The username is asked for on each operation rather than stored here, so it reflects whatever
     * PreferenceStorage holds at call time.
     */
    private PreferenceStorage ps;
    
    public XGMessageDao(){
        MyApplication app = MyApplication.getInstance();
        ps = new PreferenceStorage(app);
    }
    
    /**
     * Column names here must match those written by addNewMessage; note that the share_type and
     * share_id columns feed the sharedType and sharedId properties.
     */
    private XGMessage fill(Cursor cursor){
        XGMessage msg = new XGMessage();
        msg.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
        msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
        msg.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        msg.setSharedType(cursor.getInt(cursor.getColumnIndex("share_type")));
        msg.setSharedId(cursor.getString(cursor.getColumnIndex("share_id")));
        msg.setReceiveTime(cursor.getString(cursor.getColumnIndex("receive_time")));
        msg.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
        msg.setAgreeFlag(cursor.getInt(cursor.getColumnIndex("agree_flag")));
        return msg;
    }
    
    public List<XGMessage> getMyMessageList(){
        DBHelper db = DBHelper.getInstance();
        // receive_time is bound as a string, so the newest-first order is a text comparison of the
        // stored values.
        String sql = "SELECT * FROM t_xg_message WHERE username=? ORDER BY receive_time DESC";
        List<XGMessage> list = new ArrayList<XGMessage>();
        Cursor cursor = db.query(sql, new String[]{ps.getUsername()});
        while(cursor.moveToNext()){
            list.add(fill(cursor));
        }
        cursor.close();
        return list;
    }
    
    public void addNewMessage(XGMessage msg){
        DBHelper db = DBHelper.getInstance();
        ContentValues values = new ContentValues();
        values.put("username", ps.getUsername());
        values.put("content", msg.getContent());
        values.put("msg_type", msg.getMsgType());
        values.put("url", msg.getUrl());
        values.put("share_type", msg.getSharedType());
        values.put("share_id", msg.getSharedId());
        values.put("receive_time", msg.getReceiveTime());
        // A new row always starts unread, whatever isRead the passed message carries.
        values.put("is_read", 0);
        values.put("agree_flag", msg.getAgreeFlag());
        db.insert("t_xg_message", values);
    }
    
    public int getUnreadCount(){
        int result = 0;
        DBHelper db = DBHelper.getInstance();
        String sql = "SELECT count(*) FROM t_xg_message WHERE username=? AND is_read=0";
        Cursor cursor = db.query(sql, new String[]{ps.getUsername()});
        // A count(*) query yields one row; the moveToFirst check only leaves 0 if no row comes
        // back.
        if(cursor.moveToFirst()){
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }
    
    public void markAllRead(){
        DBHelper db = DBHelper.getInstance();
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // Every row of the current user is set to 1, including ones already read.
        db.update("t_xg_message", values, "username=?", new String[]{ps.getUsername()});
    }

    public void deleteMessage(XGMessage msg) {
        DBHelper db = DBHelper.getInstance();
        // The id is turned into text by appending "", and the username condition means a message
        // of another user with the same id is left untouched.
        db.delete("t_xg_message", "_id=? AND username=?", new String[]{msg.getId() + "", ps.getUsername()});
    }

}
