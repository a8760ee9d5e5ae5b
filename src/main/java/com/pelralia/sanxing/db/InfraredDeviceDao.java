/*
 * Stores and reads the current user's infrared devices and learned intelligent codes in the local
 * database from DBHelper. It also looks up brand, model and format rows in a separate catalog
 * database from MyDB. Every user-table query filters on the username from PreferenceStorage. Rows
 * carry is_synch, is_deleted, operation_type and last_operation columns that drive upload and
 * download. Local writes set is_synch to 0 so the unsynced lists pick them up, and the finishSynch
 * methods then mark rows synced or remove them. Catalog lookups open MyDB before each query, and
 * most of them close it afterwards.
 */
package com.pelralia.sanxing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.domain.Brands;
import com.pelralia.sanxing.domain.Formats;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.domain.IntelligentCode;
import com.pelralia.sanxing.domain.Model;
import com.pelralia.sanxing.domain.Operation;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.List;

public class InfraredDeviceDao {
	
	private static final String TAG = "InfraredDeviceDao";

	Context context;
	/**
	 * Supplies the username for every user-scoped query, insert and update. Only the no-arg
	 * constructor sets it, so the methods that read it need an instance built that way.
	 */
	private PreferenceStorage ps;
	
	/**
	 * Handle to the catalog database holding the brands, model and formats tables. Only the
	 * Context constructor sets it, so the catalog lookups need an instance built that way.
	 */
	MyDB databaseHelper;
	
	/**
	 * Builds an instance for the catalog lookups only. ps is not set here, so the methods that
	 * call ps.getUsername() must not be called on this instance.
	 */
	public InfraredDeviceDao(Context context) {
		this.context = context;
		
		databaseHelper = MyDB.getInstance(context);
	}
	/**
	 * Builds an instance for the user-table methods, taking the username source from the
	 * application singleton. databaseHelper is left unset, so catalog lookups need the Context
	 * constructor instead.
	 */
	public InfraredDeviceDao() {
		MyApplication app = MyApplication.getInstance();
		ps = new PreferenceStorage(app);
	}
	/**
	 * 根据mac和地址码读取一条未删除的记录
	 *
	 * @param mac
	 * @param addressCode
	 */
	public InfraredDevice getByMacAndCode(String mac, String addressCode) {
		// Filters on the current username as well as mac and address code. If several rows match,
		// only the first row the cursor returns is filled, and null comes back when none matches.
		// The cursor is closed before returning.
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_infrared_device WHERE username=? AND mac=? AND address_code=?  AND is_deleted=0";
		Cursor c = db.query(sql, new String[]{ps.getUsername(), mac, addressCode });
		InfraredDevice infraredDevice = null;
		if (c.moveToFirst()) {
			infraredDevice = fill(c);
		}
		c.close();
		return infraredDevice;
	}
	/**
	 * Writes only the air_condition_switch column, for every row with this address code whatever
	 * its user. last_operation and is_synch are left untouched, so getUnsynchList does not pick
	 * this change up. The mode, temperature, wind speed and swing setters below follow the same
	 * pattern.
	 */
	public void setInfraredDeviceSwitch(InfraredDevice infraredDevice, int switchs){
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("air_condition_switch", switchs);
		db.update("t_infrared_device", cv, "address_code=?", new String[]{ infraredDevice.getAddressCode()+"" });
	}
	public void setInfraredDeviceMode(InfraredDevice infraredDevice, int mode){
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("air_condition_mode", mode);
		db.update("t_infrared_device", cv, "address_code=?", new String[]{ infraredDevice.getAddressCode()+"" });
	}
	/**
	 * The temperature is stored exactly as given, with no range check at this layer.
	 */
	public void setInfraredDeviceTemperature(InfraredDevice infraredDevice, int temperature){
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("air_condition_temperature", temperature);
		db.update("t_infrared_device", cv, "address_code=?", new String[]{ infraredDevice.getAddressCode()+"" });
	}
	public void setInfraredDeviceWindspeed(InfraredDevice infraredDevice, int windspeed){
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("air_condition_windspeed", windspeed);
		db.update("t_infrared_device", cv, "address_code=?", new String[]{ infraredDevice.getAddressCode()+"" });
	}
	public void setInfraredDeviceSwing(InfraredDevice infraredDevice, int swing){
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("air_condition_swing", swing);
		db.update("t_infrared_device", cv, "address_code=?", new String[]{ infraredDevice.getAddressCode()+"" });
	}
	/**
	 * 根据地址码读取一条未删除的记录
	 * 
	 * @param addressCode
	 */
	public InfraredDevice getByAddressCode(String addressCode) {
		// Same lookup as getByMacAndCode without the mac filter. It returns the first non-deleted
		// row of the current user with this address code, or null.
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_infrared_device WHERE username = ? AND address_code = ? AND is_deleted=0";
		Cursor c = db.query(sql, new String[]{ps.getUsername(), addressCode});
		InfraredDevice infraredDevice = null;
		if (c.moveToFirst()) {
			infraredDevice = fill(c);
		}
		c.close();
		return infraredDevice;
	}

	/**
	 * 获取所有有效信息设备列表
	 */
	public List<InfraredDevice> getAllValid() {
		// Rows come back in ascending order_number, the value addInfraredDevice assigns or copies
		// from the download. Soft-deleted rows are skipped. An empty list, not null, is returned
		// when the user has no devices.
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_infrared_device WHERE username=? AND is_deleted=0 order by order_number";
		List<InfraredDevice> infraredDeviceList = new ArrayList<InfraredDevice>();
		Cursor c = db.query(sql, new String[]{ps.getUsername()});
		while (c.moveToNext()) {
			infraredDeviceList.add(fill(c));
		}
		c.close();
		return infraredDeviceList;
	}
	/**
	 * 根据mac地址获取红外设备列表
	 */
	public List<InfraredDevice> getAllInfraredValidListByMac(String mac) {
		// Returns every non-deleted device of the current user on this mac. There is no ORDER BY,
		// so the order is whatever the database yields.
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_infrared_device WHERE username=? AND mac=? AND is_deleted=0";
		List<InfraredDevice> infraredDeviceList = new ArrayList<InfraredDevice>();
		Cursor c = db.query(sql, new String[]{ps.getUsername(), mac});
		while (c.moveToNext()) {
			infraredDeviceList.add(fill(c));
		}
		c.close();
		return infraredDeviceList;
	}
	
	/**
	 * 根据mac读取一条未删除的记录
	 * 
	 * @param mac
	 */
	public InfraredDevice getByMac(String mac) {
		// Returns only the first non-deleted device on this mac, or null.
		// getAllInfraredValidListByMac returns all of them when one mac has several address codes.
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_infrared_device WHERE username=? AND mac=?  AND is_deleted=0";
		Cursor c = db.query(sql, new String[]{ps.getUsername(), mac });
		InfraredDevice infraredDevice = null;
		if (c.moveToFirst()) {
			infraredDevice = fill(c);
		}
		c.close();
		return infraredDevice;
	}
	/**
	 * 根据mac读取一条智能编码记录
	 * 
	 * @param mac
	 */
	public IntelligentCode getByIntelligentCodeMac(String mac) {
		// Unlike the device lookups, this query has no is_deleted filter, so a soft-deleted code
		// row can be returned.
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_intelligent_code WHERE username=? AND mac=?";
		Cursor c = db.query(sql, new String[]{ps.getUsername(), mac });
		IntelligentCode intelligentCode = null;
		if (c.moveToFirst()) {
			intelligentCode = fillIntelligentCode(c);
		}
		c.close();
		return intelligentCode;
	}
	/**
	 * Applies the same filter as getByAddressCode but collects every matching row into a list
	 * instead of stopping at the first.
	 */
	public List<InfraredDevice> getOneInfraredDevice(String address_code) {
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_infrared_device WHERE username=? AND address_code=? AND is_deleted=0";
		List<InfraredDevice> infraredDeviceList = new ArrayList<InfraredDevice>();
		Cursor c = db.query(sql, new String[]{ps.getUsername(), address_code});
		while (c.moveToNext()) {
			infraredDeviceList.add(fill(c));
		}
		c.close();
		return infraredDeviceList;
	}

	/**
	 * 查找所有待同步的数据
	 */
	public List<InfraredDevice> getUnsynchList() {
		// There is no is_deleted filter here, so rows soft-deleted by markDeleted are included and
		// reach upload with operation_type DELETE. Sorting by last_operation ascending sends
		// changes oldest first. For example, a row changed at time 100 is listed before one
		// changed at 200.
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_infrared_device WHERE username=? AND is_synch=0 ORDER BY last_operation";
		List<InfraredDevice> infraredDeviceList = new ArrayList<InfraredDevice>();
		Cursor c = db.query(sql, new String[]{ps.getUsername()});
		while (c.moveToNext()) {
			infraredDeviceList.add(fill(c));
		}
		c.close();
		return infraredDeviceList;
	}
	/**
	 * 查找所有智能编码待同步的数据
	 */
	public List<IntelligentCode> getIntelligentCodeUnsynchList() {
		// Uses the same selection for intelligent codes: every unsynced row of the current user,
		// deleted or not, oldest change first.
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_intelligent_code WHERE username=? AND is_synch=0 ORDER BY last_operation";
		List<IntelligentCode> intelligentCodeList = new ArrayList<IntelligentCode>();
		Cursor c = db.query(sql, new String[]{ps.getUsername()});
		while (c.moveToNext()) {
			intelligentCodeList.add(fillIntelligentCode(c));
		}
		c.close();
		return intelligentCodeList;
	}
	
	/**
	 * A synchDown of true marks a row that came from the server, so it is stored as already
	 * synced. False stores it with is_synch 0, so getIntelligentCodeUnsynchList will offer it for
	 * upload. Both paths record operation_type CREATE and the current time in milliseconds.
	 */
	public void addIntelligentCode(IntelligentCode intelligentCode, boolean synchDown) {
		DBHelper db = DBHelper.getInstance();

		ContentValues cv = new ContentValues();
		cv.put("username", ps.getUsername());
		cv.put("mac", intelligentCode.getMac());
		cv.put("name", intelligentCode.getName());
		cv.put("device_id", intelligentCode.getDeviceId());
		cv.put("address_code", intelligentCode.getAddressCode());
		cv.put("button_num", intelligentCode.getButtonNum());
		cv.put("code", intelligentCode.getCode());
		cv.put("last_operation", System.currentTimeMillis());
		cv.put("operation_type", Operation.TYPE_CREATE);
		if (synchDown) {
			cv.put("is_synch", 1);
		} else {
			cv.put("is_synch", 0);
		}
		cv.put("is_deleted", 0);
		db.insert("t_intelligent_code", cv);
	}
	/**
	 * 标记删除一条设备记录
	 * 
	 * @param infraredDevice
	 */
	public void markDeleted(InfraredDevice infraredDevice) {
		// Performs a soft delete. The row stays in the table with is_deleted 1, so the device read
		// methods skip it, while is_synch 0 and operation_type DELETE queue it for upload.
		// finishSynchUp removes the row physically once that upload is done.
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("last_operation", System.currentTimeMillis());
		cv.put("operation_type", Operation.TYPE_DELETE);
		cv.put("address_code", infraredDevice.getAddressCode());
		cv.put("is_synch", 0);
		cv.put("is_deleted", 1);
		// The match is on address_code alone, without username, so every row carrying this code is
		// marked.
		db.update("t_infrared_device", cv, "address_code=?", new String[]{ infraredDevice.getAddressCode()+"" });
	}
	/**
	 * 更新一条智能编码记录
	 */
	public void updateIntelligentCode(IntelligentCode intelligentCode, boolean restore) {
		// Rewrites the stored fields of the rows with this address code and sets operation_type
		// UPDATE and is_synch 0 so the change is uploaded. When restore is false, is_deleted is
		// not written, so a deleted row stays deleted; true revives it.
		ContentValues cv = new ContentValues();
		cv.put("username", ps.getUsername());
		cv.put("mac", intelligentCode.getMac());
		cv.put("name", intelligentCode.getName());
		cv.put("device_id", intelligentCode.getDeviceId());
		cv.put("address_code", intelligentCode.getAddressCode());
		cv.put("button_num", intelligentCode.getButtonNum());
		cv.put("code", intelligentCode.getCode());
		cv.put("last_operation", System.currentTimeMillis());
		cv.put("operation_type", Operation.TYPE_UPDATE);
		cv.put("is_synch", 0);
		if (restore) {
			cv.put("is_deleted", 0);
		}
		DBHelper db = DBHelper.getInstance();
		db.update("t_intelligent_code", cv, "address_code=?", new String[]{ intelligentCode.getAddressCode()+"" });
	}
	/**
	 * 判断红外编码地址是否存在
	 * 
	 * @param addressCode
	 */
	public boolean isInfraredAddressCodeExists(String addressCode) {
		// Checks the whole table with no username or is_deleted filter. A code held by another
		// user or by a soft-deleted row therefore still counts as existing.
		DBHelper db = DBHelper.getInstance();
		String sql = "SELECT * FROM t_infrared_device WHERE address_code=?";
		Cursor c = db.query(sql, new String[]{addressCode});
		boolean exists = false;
		if (c.moveToFirst()) {
			exists = true;
		}
		c.close();
		return exists;
	}
	/**
	 * 标记当前用户所有的记录为未同步状态
	 */
	public void markUnsynch() {
		// Sets every device row of the current user to unsynced, including rows with local changes
		// not yet uploaded. Rows that the download later marks through
		// finishSynchDown(InfraredDevice), or inserts with synchDown true, return to is_synch 1.
		// finishSynchDown() then deletes whatever is still at 0.
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("is_synch", 0);
		db.update("t_infrared_device", cv, "username=?", new String[]{ps.getUsername()});
	}
	/**
	 * 标记当前用户所有的智能编码记录为未同步状态
	 */
	public void markIntelligentCodeUnsynch() {
		// This is the intelligent-code counterpart. It is meant to be followed by
		// finishSynchIntelligentCodeDown(IntelligentCode) for each downloaded row, then by the
		// no-argument finishSynchIntelligentCodeDown().
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("is_synch", 0);
		db.update("t_intelligent_code", cv, "username=?", new String[]{ps.getUsername()});
	}
	/**
	 * 单条同步上传完成后更新
	 * 
	 * @param infraredDevice
	 */
	public void finishSynchUp(InfraredDevice infraredDevice) {
		// Branches on the operation_type carried by the object, so the object should come from a
		// read such as getUnsynchList. A DELETE row is removed by _id because the delete has now
		// been uploaded. Any other operation type just gets is_synch 1 and the row is kept.
		DBHelper db = DBHelper.getInstance();
		if (infraredDevice.getOperationType() == Operation.TYPE_DELETE) {
			db.delete("t_infrared_device", "_id=?",
					new String[]{ infraredDevice.getId()+"" });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("is_synch", 1);
			db.update("t_infrared_device", cv, "_id=?",
					new String[]{ infraredDevice.getId()+"" });
		}
	}
	/**
	 * 智能编码同步上传调用
	 * 
	 */
	public void finishSynchIntelligentCodeUploadUp(IntelligentCode intelligentCode) {
		// Applies the same rule as finishSynchUp to the code table: DELETE rows are removed by _id
		// and all others are marked synced.
		DBHelper db = DBHelper.getInstance();
		if (intelligentCode.getOperationType() == Operation.TYPE_DELETE) {
			db.delete("t_intelligent_code", "_id=?",
					new String[]{ intelligentCode.getId()+"" });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("is_synch", 1);
			db.update("t_intelligent_code", cv, "_id=?",
					new String[]{ intelligentCode.getId()+"" });
		}
	}
	/**
	 * 智能编码同步编辑上传调用
	 * 
	 */
	public void finishSynchIntelligentCodeEditUp(IntelligentCode intelligentCode) {
		// Runs the same steps as finishSynchIntelligentCodeUploadUp, so both leave a code row in
		// the same state.
		DBHelper db = DBHelper.getInstance();
		if (intelligentCode.getOperationType() == Operation.TYPE_DELETE) {
			db.delete("t_intelligent_code", "_id=?",
					new String[]{ intelligentCode.getId()+"" });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("is_synch", 1);
			db.update("t_intelligent_code", cv, "_id=?",
					new String[]{ intelligentCode.getId()+"" });
		}
	}
	
	/**
	 * 下载后标记单条记录为已同步
	 * 
	 * @param infraredDevice
	 */
	public void finishSynchDown(InfraredDevice infraredDevice) {
		// Matches by username, mac and address code rather than _id. The argument therefore needs
		// those three fields set but no local row id.
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("is_synch", 1);
		db.update("t_infrared_device", cv, "username=? AND mac=? AND address_code=?",
				new String[]{ ps.getUsername(), infraredDevice.getMac(), infraredDevice.getAddressCode() });
	}

	/**
	 * 完成下载后，删除所有未同步的旧记录
	 */
	public void finishSynchDown() {
		// Deletes every row of the current user still at is_synch 0. After markUnsynch and the
		// per-row marking, this removes local rows the download did not include. Run without
		// markUnsynch first, it would instead drop local changes that have not been uploaded.
		DBHelper db = DBHelper.getInstance();
		db.delete("t_infrared_device", "username=? AND is_synch=0", new String[]{ps.getUsername()});
	}
	/**
	 * 下载后标记单条智能编码记录为已同步
	 * 
	 * @param intelligentCode
	 */
	public void finishSynchIntelligentCodeDown(IntelligentCode intelligentCode) {
		// Uses the same username, mac and address code matching as
		// finishSynchDown(InfraredDevice), on the intelligent code table.
		DBHelper db = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("is_synch", 1);
		db.update("t_intelligent_code", cv, "username=? AND mac=? AND address_code=?",
				new String[]{ ps.getUsername(), intelligentCode.getMac(), intelligentCode.getAddressCode() });
	}
	/**
	 * 完成智能编码下载后，删除所有未同步的旧记录
	 */
	public void finishSynchIntelligentCodeDown() {
		// Removes the current user's code rows left at is_synch 0, that is, the rows no download
		// step marked.
		DBHelper db = DBHelper.getInstance();
		db.delete("t_intelligent_code", "username=? AND is_synch=0", new String[]{ps.getUsername()});
	}
	/**
	 * Copies one cursor row into a new InfraredDevice by column name, so column order in the
	 * SELECT does not matter. The caller positions the cursor before calling and closes it
	 * afterwards.
	 */
	private InfraredDevice fill(Cursor c) {
		InfraredDevice infraredDevice = new InfraredDevice();
		infraredDevice.setId(c.getInt(c.getColumnIndex("_id")));
		infraredDevice.setMac(c.getString(c.getColumnIndex("mac")));
		infraredDevice.setAddressCode(c.getString(c.getColumnIndex("address_code")));
		infraredDevice.setDeviceId(c.getInt(c.getColumnIndex("device_id")));
		infraredDevice.setInfraredBrands(c.getString(c.getColumnIndex("infrared_brands")));
		infraredDevice.setInfraredLabel(c.getString(c.getColumnIndex("infrared_label")));
		infraredDevice.setInfraredFormatId(c.getString(c.getColumnIndex("m_format_id")));
		infraredDevice.setName(c.getString(c.getColumnIndex("name")));
		infraredDevice.setImageName(c.getString(c.getColumnIndex("image_name")));
		infraredDevice.setOrderNumber(c.getInt(c.getColumnIndex("order_number")));
		infraredDevice.setLastOperation(c.getLong(c.getColumnIndex("last_operation")));
		infraredDevice.setPower_data((c.getString(c.getColumnIndex("power_data"))));
		infraredDevice.setHum_data((c.getString(c.getColumnIndex("hum_data"))));
		infraredDevice.setImmediate_heating_data((c.getString(c.getColumnIndex("immediate_heating_data"))));
		infraredDevice.setFast_heat_capacity_data((c.getString(c.getColumnIndex("fast_heat_capacity_data"))));
		infraredDevice.setAdd_temperature_data((c.getString(c.getColumnIndex("add_temperature_data"))));
		infraredDevice.setReduce_temperature_data((c.getString(c.getColumnIndex("reduce_temperature_data"))));
		infraredDevice.setHeating_choose_data((c.getString(c.getColumnIndex("heating_choose_data"))));
		infraredDevice.setPeak_valley_price_data((c.getString(c.getColumnIndex("peak_valley_price_data"))));
		infraredDevice.setTime_setting_data((c.getString(c.getColumnIndex("time_setting_data"))));
		infraredDevice.setOrder_timer_data((c.getString(c.getColumnIndex("order_timer_data"))));
		infraredDevice.setSwitchs(c.getInt(c.getColumnIndex("air_condition_switch")));
		infraredDevice.setMode(c.getInt(c.getColumnIndex("air_condition_mode")));
		infraredDevice.setTemperature(c.getInt(c.getColumnIndex("air_condition_temperature")));
		infraredDevice.setWindspeed(c.getInt(c.getColumnIndex("air_condition_windspeed")));
		infraredDevice.setSwing(c.getInt(c.getColumnIndex("air_condition_swing")));
		infraredDevice.setType(c.getInt(c.getColumnIndex("type")));
		infraredDevice.setTv_home_data((c.getString(c.getColumnIndex("tv_home_data"))));
		infraredDevice.setTv_menu_data((c.getString(c.getColumnIndex("tv_menu_data"))));
		infraredDevice.setTv_sound_data((c.getString(c.getColumnIndex("tv_sound_data"))));
		infraredDevice.setTv_power_data((c.getString(c.getColumnIndex("tv_power_data"))));
		infraredDevice.setTv_one_data((c.getString(c.getColumnIndex("tv_one_data"))));
		infraredDevice.setTv_two_data((c.getString(c.getColumnIndex("tv_two_data"))));
		infraredDevice.setTv_three_data((c.getString(c.getColumnIndex("tv_three_data"))));
		infraredDevice.setTv_four_data((c.getString(c.getColumnIndex("tv_four_data"))));
		infraredDevice.setTv_five_data((c.getString(c.getColumnIndex("tv_five_data"))));
		infraredDevice.setTv_six_data((c.getString(c.getColumnIndex("tv_six_data"))));
		infraredDevice.setTv_seven_data((c.getString(c.getColumnIndex("tv_seven_data"))));
		infraredDevice.setTv_eight_data((c.getString(c.getColumnIndex("tv_eight_data"))));
		infraredDevice.setTv_nine_data((c.getString(c.getColumnIndex("tv_nine_data"))));
		infraredDevice.setTv_plus_data((c.getString(c.getColumnIndex("tv_plus_data"))));
		infraredDevice.setTv_zero_data((c.getString(c.getColumnIndex("tv_zero_data"))));
		infraredDevice.setTv_alter_data((c.getString(c.getColumnIndex("tv_alter_data"))));
		infraredDevice.setTv_voladd_data((c.getString(c.getColumnIndex("tv_voladd_data"))));
		infraredDevice.setTv_volplus_data((c.getString(c.getColumnIndex("tv_volplus_data"))));
		infraredDevice.setTv_chadd_data((c.getString(c.getColumnIndex("tv_chadd_data"))));
		infraredDevice.setTv_chplus_data((c.getString(c.getColumnIndex("tv_chplus_data"))));
		infraredDevice.setTv_ok_data((c.getString(c.getColumnIndex("tv_ok_data"))));
		infraredDevice.setTele_control_power_data((c.getString(c.getColumnIndex("tele_control_power_data"))));
		infraredDevice.setTele_control_data((c.getString(c.getColumnIndex("tele_control_data"))));
		infraredDevice.setTele_control_single_data((c.getString(c.getColumnIndex("tele_control_single_data"))));
		infraredDevice.setInfraredLocation(c.getString(c.getColumnIndex("infrared_location")));
		infraredDevice.setInfraredKeySquency(c.getInt(c.getColumnIndex("infrared_key_squency")));


		// Reads the sync columns back so that finishSynchUp can branch on operation_type.
		infraredDevice.setOperationType(c.getInt(c.getColumnIndex("operation_type")));
		infraredDevice.setIsSynch(c.getInt(c.getColumnIndex("is_synch")));
		infraredDevice.setIsDeleted(c.getInt(c.getColumnIndex("is_deleted")));
		return infraredDevice;
	}

	/**
	 * 新增一条设备记录
	 * 
	 * @param infraredDevice
	 */
	public void addInfraredDevice(InfraredDevice infraredDevice, boolean synchDown) {
		// Inserts a new row for the current user with operation_type CREATE. When synchDown is
		// true, the order_number supplied with the object is kept and the row is stored as synced.
		// Otherwise the next local order number is computed and the row is queued for upload.
		DBHelper db = DBHelper.getInstance();

		ContentValues cv = new ContentValues();
		cv.put("username", ps.getUsername());
		cv.put("mac", infraredDevice.getMac());
		cv.put("address_code", infraredDevice.getAddressCode());
		cv.put("device_id", infraredDevice.getDeviceId());
		cv.put("infrared_brands", infraredDevice.getInfraredBrands());
		cv.put("infrared_label", infraredDevice.getInfraredLabel());
		cv.put("m_format_id", infraredDevice.getInfraredFormatId());
		cv.put("name", infraredDevice.getName());
		cv.put("image_name", infraredDevice.getImageName());
		cv.put("last_operation", System.currentTimeMillis());
		cv.put("infrared_location", infraredDevice.getInfraredLocation());
		cv.put("infrared_key_squency", infraredDevice.getInfraredKeySquency());
		cv.put("type", infraredDevice.getType());
		cv.put("power_data", infraredDevice.getPower_data());
		cv.put("hum_data", infraredDevice.getHum_data());
		cv.put("immediate_heating_data", infraredDevice.getImmediate_heating_data());
		cv.put("fast_heat_capacity_data", infraredDevice.getFast_heat_capacity_data());
		cv.put("add_temperature_data", infraredDevice.getAdd_temperature_data());
		cv.put("reduce_temperature_data", infraredDevice.getReduce_temperature_data());
		cv.put("heating_choose_data", infraredDevice.getHeating_choose_data());
		cv.put("peak_valley_price_data", infraredDevice.getPeak_valley_price_data());
		cv.put("time_setting_data", infraredDevice.getTime_setting_data());
		cv.put("order_timer_data", infraredDevice.getOrder_timer_data());
		cv.put("tv_home_data", infraredDevice.getTv_home_data());
		cv.put("tv_menu_data", infraredDevice.getTv_menu_data());
		cv.put("tv_sound_data", infraredDevice.getTv_sound_data());
		cv.put("tv_power_data", infraredDevice.getTv_power_data());
		cv.put("tv_one_data", infraredDevice.getTv_one_data());
		cv.put("tv_two_data", infraredDevice.getTv_two_data());
		cv.put("tv_three_data", infraredDevice.getTv_three_data());
		cv.put("tv_four_data", infraredDevice.getTv_four_data());
		cv.put("tv_five_data", infraredDevice.getTv_five_data());
		cv.put("tv_six_data", infraredDevice.getTv_six_data());
		cv.put("tv_seven_data", infraredDevice.getTv_seven_data());
		cv.put("tv_eight_data", infraredDevice.getTv_eight_data());
		cv.put("tv_nine_data", infraredDevice.getTv_nine_data());
		cv.put("tv_plus_data", infraredDevice.getTv_plus_data());
		cv.put("tv_zero_data", infraredDevice.getTv_zero_data());
		cv.put("tv_alter_data", infraredDevice.getTv_alter_data());
		cv.put("tv_voladd_data", infraredDevice.getTv_voladd_data());
		cv.put("tv_volplus_data", infraredDevice.getTv_volplus_data());
		cv.put("tv_chadd_data", infraredDevice.getTv_chadd_data());
		cv.put("tv_chplus_data", infraredDevice.getTv_chplus_data());
		cv.put("tv_ok_data", infraredDevice.getTv_ok_data());
		cv.put("tele_control_single_data", infraredDevice.getTele_control_single_data());
		cv.put("tele_control_power_data", infraredDevice.getTele_control_power_data());
		cv.put("tele_control_data", infraredDevice.getTele_control_data());
		
		
		
		cv.put("operation_type", Operation.TYPE_CREATE);
		
		if (synchDown) {
			//从远端下载，不需要上传
			cv.put("order_number", infraredDevice.getOrderNumber());
			cv.put("is_synch", 1);
		} else {
			//从本地主动添加，需要上传
			String sql = "SELECT max(order_number) FROM t_infrared_device";
			// The maximum is taken over the whole table, including other users and deleted rows,
			// so local order numbers keep rising across accounts.
			Cursor c = db.query(sql, null);
			int orderNumber = 0;
			if (c.moveToFirst()) {
				// The next number is one past the stored maximum; for example, a maximum of 4
				// gives 5. This places the new device last in getAllValid.
				orderNumber = c.getInt(0) + 1;
			}
			c.close();
			// Written back to the caller's object so it holds the same order number as the
			// inserted row.
			infraredDevice.setOrderNumber(orderNumber);
			cv.put("order_number", orderNumber);
			cv.put("is_synch", 0);
		}
		cv.put("is_deleted", 0);
		db.insert("t_infrared_device", cv);
	}
	/**
	 * 更新一条设备记录
	 */
	public void updateInfraredDevice(InfraredDevice infraredDevice, boolean restore) {
		// Rewrites the rows with this address code, for any user, from the object's fields and
		// queues them for upload with operation_type UPDATE and is_synch 0. Username, wind speed,
		// swing, tele_control_power_data and tele_control_single_data are not written, so those
		// columns keep their stored values. A restore of true also sets is_deleted back to 0.
		ContentValues cv = new ContentValues();
		cv.put("mac", infraredDevice.getMac());
		cv.put("address_code", infraredDevice.getAddressCode());
		cv.put("device_id", infraredDevice.getDeviceId());
		cv.put("infrared_brands", infraredDevice.getInfraredBrands());
		cv.put("infrared_label", infraredDevice.getInfraredLabel());
		cv.put("m_format_id", infraredDevice.getInfraredFormatId());
		cv.put("name", infraredDevice.getName());
		cv.put("image_name", infraredDevice.getImageName());
		cv.put("order_number", infraredDevice.getOrderNumber());
		cv.put("last_operation", System.currentTimeMillis());
		cv.put("operation_type", Operation.TYPE_UPDATE);
		cv.put("air_condition_switch", infraredDevice.getSwitchs());
		cv.put("air_condition_mode", infraredDevice.getMode());
		cv.put("air_condition_temperature", infraredDevice.getTemperature());
		cv.put("type", infraredDevice.getType());
		cv.put("infrared_location", infraredDevice.getInfraredLocation());
		cv.put("infrared_key_squency", infraredDevice.getInfraredKeySquency());
		cv.put("power_data", infraredDevice.getPower_data());
		cv.put("hum_data", infraredDevice.getHum_data());
		cv.put("immediate_heating_data", infraredDevice.getImmediate_heating_data());
		cv.put("fast_heat_capacity_data", infraredDevice.getFast_heat_capacity_data());
		cv.put("add_temperature_data", infraredDevice.getAdd_temperature_data());
		cv.put("reduce_temperature_data", infraredDevice.getReduce_temperature_data());
		cv.put("heating_choose_data", infraredDevice.getHeating_choose_data());
		cv.put("peak_valley_price_data", infraredDevice.getPeak_valley_price_data());
		cv.put("time_setting_data", infraredDevice.getTime_setting_data());
		cv.put("order_timer_data", infraredDevice.getOrder_timer_data());
		cv.put("tv_home_data", infraredDevice.getTv_home_data());
		cv.put("tv_menu_data", infraredDevice.getTv_menu_data());
		cv.put("tv_sound_data", infraredDevice.getTv_sound_data());
		cv.put("tv_power_data", infraredDevice.getTv_power_data());
		cv.put("tv_one_data", infraredDevice.getTv_one_data());
		cv.put("tv_two_data", infraredDevice.getTv_two_data());
		cv.put("tv_three_data", infraredDevice.getTv_three_data());
		cv.put("tv_four_data", infraredDevice.getTv_four_data());
		cv.put("tv_five_data", infraredDevice.getTv_five_data());
		cv.put("tv_six_data", infraredDevice.getTv_six_data());
		cv.put("tv_seven_data", infraredDevice.getTv_seven_data());
		cv.put("tv_eight_data", infraredDevice.getTv_eight_data());
		cv.put("tv_nine_data", infraredDevice.getTv_nine_data());
		cv.put("tv_plus_data", infraredDevice.getTv_plus_data());
		cv.put("tv_zero_data", infraredDevice.getTv_zero_data());
		cv.put("tv_alter_data", infraredDevice.getTv_alter_data());
		cv.put("tv_voladd_data", infraredDevice.getTv_voladd_data());
		cv.put("tv_volplus_data", infraredDevice.getTv_volplus_data());
		cv.put("tv_chadd_data", infraredDevice.getTv_chadd_data());
		cv.put("tv_chplus_data", infraredDevice.getTv_chplus_data());
		cv.put("tv_ok_data", infraredDevice.getTv_ok_data());
		cv.put("tele_control_data", infraredDevice.getTele_control_data());
		cv.put("is_synch", 0);
		if (restore) {
			cv.put("is_deleted", 0);
		}
		DBHelper db = DBHelper.getInstance();
		db.update("t_infrared_device", cv, "address_code=?", new String[]{ infraredDevice.getAddressCode()+"" });
	}
	/**
	 * Row mapper for the intelligent code table, used the same way as fill; the caller owns the
	 * cursor.
	 */
	private IntelligentCode fillIntelligentCode(Cursor c) {
		IntelligentCode intelligentCode = new IntelligentCode();
		intelligentCode.setId(c.getInt(c.getColumnIndex("_id")));
		intelligentCode.setMac(c.getString(c.getColumnIndex("mac")));
		intelligentCode.setAddressCode(c.getString(c.getColumnIndex("address_code")));
		intelligentCode.setDeviceId(c.getInt(c.getColumnIndex("device_id")));
		intelligentCode.setButtonNum(c.getInt(c.getColumnIndex("button_num")));
		intelligentCode.setName(c.getString(c.getColumnIndex("name")));
		intelligentCode.setCode(c.getString(c.getColumnIndex("code")));
		intelligentCode.setLastOperation(c.getLong(c.getColumnIndex("last_operation")));
		intelligentCode.setOperationType(c.getInt(c.getColumnIndex("operation_type")));
		intelligentCode.setIsSynch(c.getInt(c.getColumnIndex("is_synch")));
		intelligentCode.setIsDeleted(c.getInt(c.getColumnIndex("is_deleted")));
		return intelligentCode;
	}
	/*
	 * 从 MyDB 读取品牌、型号和格式数据
	 */
	
	
	private static Model fillModel(Cursor c) {

		// Maps one catalog model row by column name. It is static, like fillBrands and
		// fillFormats, since it reads only the cursor it is given.
		Model model = new Model();
		model.setId(c.getInt(c.getColumnIndex("id")));
		model.setDevice_id(c.getInt(c.getColumnIndex("device_id")));
		model.setM_code(c.getString(c.getColumnIndex("m_code")));
		model.setM_label(c.getString(c.getColumnIndex("m_label")));
		model.setM_search_string(c.getString(c.getColumnIndex("m_search_string")));
		model.setM_format_id(c.getString(c.getColumnIndex("m_format_id")));
		model.setM_keyfile(c.getString(c.getColumnIndex("m_keyfile")));
		model.setM_key_squency(c.getInt(c.getColumnIndex("m_key_squency")));
		return model;
	}
	/**
	 * Maps one catalog brand row. The caller moves and closes the cursor.
	 */
	private static Brands fillBrands(Cursor c) {
		Brands brands = new Brands();
		brands.setId(c.getInt(c.getColumnIndex("id")));
		brands.setDevice_id(c.getInt(c.getColumnIndex("device_id")));
		brands.setBrandname(c.getString(c.getColumnIndex("brandname")));
		brands.setEbrandname(c.getString(c.getColumnIndex("ebrandname")));
		brands.setModel_q(c.getInt(c.getColumnIndex("model_q")));
		brands.setModel_list(c.getString(c.getColumnIndex("model_list")));
		brands.setOthers(c.getString(c.getColumnIndex("others")));
		return brands;
	}
	/**
	 * Maps one catalog format row by column name, in the same way as fillModel.
	 */
	private static Formats fillFormats(Cursor c) {

		Formats formats = new Formats();
		formats.setId(c.getInt(c.getColumnIndex("id")));
		formats.setDevice_id(c.getInt(c.getColumnIndex("device_id")));
		formats.setFid(c.getInt(c.getColumnIndex("fid")));
		formats.setFormat_name(c.getString(c.getColumnIndex("format_name")));
		formats.setFormat_string(c.getString(c.getColumnIndex("format_string")));
		formats.setC3rv(c.getString(c.getColumnIndex("c3rv")));
		formats.setMatchs(c.getString(c.getColumnIndex("matchs")));

		return formats;
	}

	/**
	 * Opens the catalog and returns the first column of the first format row matching the fixed
	 * fid and device id, then closes the catalog. When no row matches, the initial value is
	 * returned unchanged.
	 */
	public String getFormats1() {
		databaseHelper.openDataBase();
		String sql = "SELECT * FROM formats WHERE fid = ? AND device_id = '1'";
		Cursor c = databaseHelper.query(sql, new String[]{"225"});
		String formats = "";
		if (c.moveToNext()) {
			formats = c.getString(0);
		}
		c.close();
		databaseHelper.close();
		return formats;
	}

	/**
	 * Returns all model rows for a fixed m_code and device id, opening and closing the catalog
	 * around the query.
	 */
	public List<Model> getModel() {
		databaseHelper.openDataBase();
		String sql = "SELECT * FROM model WHERE m_code = ? AND device_id = '1'";
		Cursor c = databaseHelper.query(sql, new String[]{"003"});
		List<Model> Model = new ArrayList<Model>();
		while (c.moveToNext()) {
			Model.add(fillModel(c));
		}
		c.close();
		databaseHelper.close();
		return Model;
	}
	/**
	 * Applies the same filter as getFormats1 but maps every matching row with fillFormats instead
	 * of returning one column.
	 */
	public List<Formats> getFormats() {
		databaseHelper.openDataBase();
		String sql = "SELECT * FROM formats WHERE fid = ? AND device_id = '1'";
		Cursor c = databaseHelper.query(sql, new String[]{"225"});
		List<Formats> Formats = new ArrayList<Formats>();

		while (c.moveToNext()) {
			Formats.add(fillFormats(c));
		}
		c.close();

		databaseHelper.close();
		return Formats;
	}

	/**
	 * device_id is an int written into the SQL text as a quoted literal, so an empty argument
	 * array is passed. Brands come back sorted by brandname ascending.
	 */
	public List<Brands> getBrandsByInfraredType(int device_id) {
		databaseHelper.openDataBase();
		String sql = "SELECT * FROM brands WHERE device_id = '"+device_id+"' order by brandname asc";
		Cursor c = databaseHelper.query(sql, new String[0]);
		List<Brands> brands = new ArrayList<Brands>();
		while (c.moveToNext()) {
			brands.add(fillBrands(c));
		}
		c.close();

		databaseHelper.close();
		return brands;
	}
	/**
	 * Matches brandname exactly within one device id. A name stored more than once yields one
	 * entry per row.
	 */
	public List<Brands> getBrandByBrandName(String brandname, int device_id){
		databaseHelper.openDataBase();
		String sql = "SELECT * FROM brands WHERE device_id = '"+device_id+"' AND brandname = ? ";
		Cursor c = databaseHelper.query(sql, new String[]{brandname});
		List<Brands> brands = new ArrayList<Brands>();
		while (c.moveToNext()) {
			brands.add(fillBrands(c));
		}
		c.close();

		databaseHelper.close();
		return brands;
	}
	/**
	 * Returns the models whose m_code equals the given string for one device id, sorted by
	 * m_label.
	 */
	public List<Model> getModelsBymodellistValues(String modellistValues, int device_id){
		databaseHelper.openDataBase();
		String sql = "SELECT * FROM model WHERE device_id = '"+device_id+"' AND m_code = ? order by m_label asc";
		Cursor c = databaseHelper.query(sql, new String[]{modellistValues});
		List<Model> Model = new ArrayList<Model>();
		while (c.moveToNext()) {
			Model.add(fillModel(c));
		}
		c.close();
		databaseHelper.close();
		return Model;
	}
	/**
	 * Returns the first format with this fid for the device id, or null when none exists.
	 */
	public Formats getFormatByFormatId(String m_format_id, int device_id){
		databaseHelper.openDataBase();
		String sql = "SELECT * FROM formats WHERE fid = ? AND device_id = '"+device_id+"'";
		Cursor c = databaseHelper.query(sql, new String[]{m_format_id});
		Formats formats = null;
		if (c.moveToFirst()) {
			formats = fillFormats(c);
		}
		c.close();
		return formats;
	}

	/**
	 * Returns the first model whose m_format_id matches for the device id, or null. Only one model
	 * is returned even when several share the format id.
	 */
	public Model getModelByFormatId(String m_format_id, int device_id){
		databaseHelper.openDataBase();
		String sql = "SELECT * FROM model WHERE m_format_id = ? AND device_id = '"+device_id+"'";
		Cursor c = databaseHelper.query(sql, new String[]{m_format_id});
		Model model = null;
		if (c.moveToFirst()) {
			model = fillModel(c);
		}
		c.close();
		return model;
	}


	/**
	 * Lists every format of the given device id, with no fid filter and no ORDER BY.
	 */
	public List<Formats> getAllFormat(int device_id) {
		databaseHelper.openDataBase();
		String sql = "SELECT * FROM formats WHERE  device_id = '"+device_id+"'";
		Cursor c = databaseHelper.query(sql, null);
		List<Formats> formatsList = new ArrayList<Formats>();
		while (c.moveToNext()) {
			formatsList.add(fillFormats(c));
		}
		c.close();
		return formatsList;
	}
}
