/*
 * Gives access to a prebuilt database file named ird.db, copied from the raw resource R.raw.ir
 * into a mydb folder under the app's data directory. The constructor sets DB_PATH and copies the
 * file if it is absent. openDataBase must be called next, because query, insert, update and delete
 * all go through the connection it stores. Although the class extends SQLiteOpenHelper, reads and
 * writes use the file opened by path, not the helper's own database.
 */
package com.pelralia.sanxing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralia.sanxing.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyDB  extends SQLiteOpenHelper {
    
    private static final int DB_VERSION = 2;
    
    private static final String DB_NAME = "ird.db";
    
    /**
     * Static, yet set again by each constructor from the given Context's data directory; it ends
     * in a slash so DB_NAME can be appended directly.
     */
    private static String DB_PATH;
    
    private Context context;
    
    private SQLiteDatabase sqlite;
    
    private static MyDB instance;
    
    /**
     * The Context passed first is kept inside the instance; later callers get that same instance
     * whatever Context they pass.
     */
    public static MyDB getInstance(Context context) {
        if (instance == null) {
            instance = new MyDB(context);
        }
        return instance;
    }
    
    public MyDB(Context context){
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        DB_PATH = context.getApplicationInfo().dataDir + "/mydb/" ;
        createDataBase();
    }
    
    /**
     * Copies only when the file is absent, so an existing file is replaced by a newer resource
     * only once onUpgrade has removed it. An IOException is printed and swallowed, and a partial
     * copy removed so that the next start copies again.
     */
    public void createDataBase(){
        boolean isExist = checkDataBase();
        if(!isExist){
            try {
                copyDataBase();
            } catch(IOException e) {
                e.printStackTrace();
                new File(DB_PATH + DB_NAME).delete();
            }
        }
    }
    
    /**
     * Opens the file read-write and replaces any earlier connection reference; it throws if the
     * file is missing, for example after a failed copy.
     */
    public SQLiteDatabase openDataBase() throws SQLException{
        sqlite = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        return sqlite;
    }
    
    private boolean checkDataBase(){
        String path = DB_PATH + DB_NAME;
        File file = new File(path);
        return file.exists();
    }
    
    private void copyDataBase() throws IOException {
        //是否存在这个文件夹目录
        String path = DB_PATH + DB_NAME;
        // mkdir creates only the last folder, which is enough because the app's data directory
        // already exists.
        File file = new File(DB_PATH);
        if(!file.exists()){
            file.mkdir();
        }
        file = new File(path);
        file.createNewFile();
        // copy the bundled database from the raw resource
        OutputStream out = new FileOutputStream(file);
        // Copies in 1 KB chunks; len is the number of bytes read, so the last partial chunk is
        // written at its true length.
        byte[] buf = new byte[1024];
        int len;
        InputStream input = context.getResources().openRawResource(R.raw.ir);
        while((len = input.read(buf)) != -1){
            out.write(buf, 0, len);
        }
        input.close();
        out.flush();
        out.close();
    }

    @Override
    public synchronized void close(){
        if(sqlite != null){
            sqlite.close();
        }
        super.close();
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	//数据库更新的时候删除
    	if(newVersion > oldVersion) {
    		// Replaces the copy of DB_NAME under mydb with the bundled one when DB_VERSION rises.
    		new File(DB_PATH + DB_NAME).delete();
    		createDataBase();
    	}
    }
    
    /**
     * Works only after openDataBase; the caller closes the returned cursor.
     */
    public Cursor query(String sql, String[] params){
        return sqlite.rawQuery(sql, params);
    }
    
    public void delete(String table, String strWhere, String[] params){
        sqlite.delete(table, strWhere, params);
    }
    
    public void update(String table, ContentValues cv, String strWhere, String[] params){
        sqlite.update(table, cv, strWhere, params);
    }
    
    public void insert(String table, ContentValues cv){
        sqlite.insert(table, null, cv);
    }
    
}
