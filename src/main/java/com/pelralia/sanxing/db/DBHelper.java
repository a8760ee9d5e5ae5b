/*
 * Owns the app's local SQLite database "sanxing": it creates five tables the first time the file
 * is opened, then offers thin delete, update, insert, raw-query and transaction wrappers over one
 * writable connection. A single instance is built lazily from the application object, and its
 * constructor opens the connection at once, so the first getInstance call on a new file runs
 * onCreate. DeviceDao, ImageQueueDao and UserDao call getInstance on every operation instead of
 * holding the helper, so after closeDB the next call reopens a fresh connection. A transaction
 * goes beginTx, then submitTx if the work succeeded, then endTx.
 */
package com.pelralia.sanxing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralia.sanxing.MyApplication;

public class DBHelper extends SQLiteOpenHelper {
    
    /**
     * SQLiteOpenHelper stores this in the database file; onUpgrade is empty, so raising it updates
     * the stored version without touching any table.
     */
    private static final int DB_VERSION = 100;
    
    private static DBHelper instance;
    
    /**
     * Built from MyApplication's instance rather than from a caller's Context, so no activity
     * Context is captured by the static field.
     */
    public static DBHelper getInstance(){
        if(instance == null){
            MyApplication app = MyApplication.getInstance();
            instance = new DBHelper(app);
        }
        return instance;
    }
    
    private SQLiteDatabase sqlite;
    
    private DBHelper(Context context) {
        super(context, "sanxing", null, DB_VERSION);
        // Opening here means onCreate runs during construction for a new file, and every wrapper
        // below can use sqlite without opening it again.
        sqlite = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        
        // Each row carries username so the DAOs can scope queries to the logged-in user;
        // last_operation, operation_type, is_synch and is_deleted record pending changes for sync,
        // and a new row defaults to unsynched and not deleted.
        sb.append("CREATE TABLE t_device (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("username TEXT NOT NULL,").append("mac TEXT NOT NULL,").append("name TEXT,")
                .append("image_name TEXT,").append("company_code TEXT,").append("device_type TEXT,")
                .append("auth_code TEXT,").append("order_number INTEGER DEFAULT 0,")
                .append("address_code TEXT,").append("device_location TEXT,").append("type INTEGER DEFAULT 0,")
                .append("last_operation BIGINT DEFAULT 0,").append("operation_type INTEGER DEFAULT 0,")
        		.append("is_synch INTEGER DEFAULT 0,").append("is_deleted INTEGER DEFAULT 0").append(");");
        db.execSQL(sb.toString());
        
        StringBuilder codeSb = new StringBuilder();
        codeSb.append("CREATE TABLE t_intelligent_code (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
        		.append("username TEXT NOT NULL,").append("mac TEXT NOT NULL,").append("address_code TEXT,")
        		.append("device_id INTEGER,").append("button_num INTEGER,").append("name TEXT,")
        		.append("code TEXT,") .append("last_operation BIGINT DEFAULT 0,")
        		.append("operation_type INTEGER DEFAULT 0,").append("is_synch INTEGER DEFAULT 0,")
        		.append("is_deleted INTEGER DEFAULT 0").append(");");
        db.execSQL(codeSb.toString());
        
        StringBuilder irdSb = new StringBuilder();
        // Shares mac, last_operation, operation_type, is_synch and is_deleted with t_device, which
        // lets DeviceDao.markDeleted apply one ContentValues to both tables by username and mac.
        irdSb.append("CREATE TABLE t_infrared_device (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
        		.append("username TEXT NOT NULL,").append("mac TEXT NOT NULL,").append("address_code TEXT,")
        		.append("device_id INTEGER,").append("infrared_brands TEXT,").append("infrared_label TEXT,")
        		.append("m_format_id TEXT,").append("name TEXT,").append("image_name TEXT,")
        		.append("order_number INTEGER DEFAULT 0,")
        		.append("last_operation BIGINT DEFAULT 0,").append("operation_type INTEGER DEFAULT 0,")
        		
        		.append("air_condition_switch INTEGER DEFAULT 1,").append("air_condition_mode INTEGER DEFAULT 1,")
        		.append("air_condition_temperature INTEGER DEFAULT 10,").append("air_condition_windspeed INTEGER DEFAULT 1 ,")
        		.append("air_condition_swing INTEGER DEFAULT 0 ,").append("type INTEGER DEFAULT 0,")
        		
        		.append("power_data TEXT,").append("hum_data TEXT,")
        		.append("immediate_heating_data TEXT,").append("fast_heat_capacity_data TEXT,")
        		.append("add_temperature_data TEXT,").append("reduce_temperature_data TEXT,")
        		.append("heating_choose_data TEXT,").append("peak_valley_price_data TEXT,")
        		.append("time_setting_data TEXT,").append("order_timer_data TEXT,")
        		
				.append("tv_home_data TEXT,").append("tv_menu_data TEXT,")
				.append("tv_sound_data TEXT,").append("tv_power_data TEXT,")
				.append("tv_one_data TEXT,").append("tv_two_data TEXT,")
				.append("tv_three_data TEXT,").append("tv_four_data TEXT,")
				.append("tv_five_data TEXT,").append("tv_six_data TEXT,")
				.append("tv_seven_data TEXT,").append("tv_eight_data TEXT,")
				.append("tv_nine_data TEXT,").append("tv_plus_data TEXT,")
				.append("tv_zero_data TEXT,").append("tv_alter_data TEXT,")
				.append("tv_voladd_data TEXT,").append("tv_volplus_data TEXT,")
				.append("tv_chadd_data TEXT,").append("tv_chplus_data TEXT,")
				.append("tv_ok_data TEXT,")
				
				.append("tele_control_power_data TEXT,").append("tele_control_data TEXT,")
				.append("tele_control_single_data TEXT,").append("infrared_location TEXT,")
				.append("infrared_key_squency INTEGER,").append("fid INTEGER,")
				.append("is_synch INTEGER DEFAULT 0,").append("is_deleted INTEGER DEFAULT 0").append(");");
        db.execSQL(irdSb.toString());
        
        StringBuilder imageSb = new StringBuilder();
        // Upload queue of image names; ImageQueueDao and UserDao read the entry with the smallest
        // operation_time first and delete it by _id when it is done.
        imageSb.append("CREATE TABLE t_image_queue (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("username TEXT NOT NULL,").append("image_name TEXT,").append("operation_time BIGINT").append(");");
        db.execSQL(imageSb.toString());
        
        StringBuilder xgMsgSb = new StringBuilder();
        // Unlike the other tables, username may be null here, and there are no sync columns.
        xgMsgSb.append("CREATE TABLE t_xg_message (").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("username TEXT,").append("content TEXT,").append("msg_type INTEGER,")
                .append("url TEXT,").append("share_type INTEGER,").append("share_id TEXT,")
                .append("receive_time TEXT,").append("is_read INTEGER,").append("agree_flag INTEGER").append(");");
        db.execSQL(xgMsgSb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    public void delete(String table, String strWhere, String[] params){
        sqlite.delete(table, strWhere, params);
    }
    
    /**
     * The row counts and row ids that SQLiteDatabase returns are dropped by these wrappers.
     */
    public void update(String table, ContentValues cv, String strWhere, String[] params){
        sqlite.update(table, cv, strWhere, params);
    }
    
    public void insert(String table, ContentValues cv){
        sqlite.insert(table, null, cv);
    }
    
    /**
     * Values in params bind to the ? placeholders in order; the caller owns the returned Cursor
     * and must close it.
     */
    public Cursor query(String sql, String[] params){
        return sqlite.rawQuery(sql, params);
    }
    
    public void beginTx(){
        sqlite.beginTransaction();
    }
    
    public void submitTx(){
        sqlite.setTransactionSuccessful();
    }
    
    /**
     * Commits only if submitTx ran after beginTx; otherwise every change made inside the
     * transaction is rolled back.
     */
    public void endTx(){
        sqlite.endTransaction();
    }
    
    /**
     * Also clears instance, so the next getInstance builds a new helper instead of handing out a
     * closed connection.
     */
    public void closeDB(){
        if(sqlite != null){
            sqlite.close();
            sqlite = null;
        }
        instance = null;
    }

}
