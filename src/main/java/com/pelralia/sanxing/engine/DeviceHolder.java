/*
 * Keeps the single in-memory list of Device objects that mirrors the stored valid devices, so
 * every thread sees and updates the same instances. Mutating methods synchronize on the singleton,
 * while reads iterate the copy-on-write list without locking and see a snapshot. load rebuilds the
 * list from the database but reuses objects already present, so runtime state such as online
 * status survives a reload.
 */
package com.pelralia.sanxing.engine;

import com.pelralia.sanxing.db.DeviceDao;
import com.pelralia.sanxing.domain.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 内存中的设备列表，各线程共用同一组Device对象
 */
public class DeviceHolder {

	private static final DeviceHolder instance = new DeviceHolder();

	/**
	 * Copy-on-write lets getDevice and markAllOffline iterate while another thread adds or removes
	 * devices, without a ConcurrentModificationException.
	 */
	private final List<Device> deviceList = new CopyOnWriteArrayList<Device>();

	private DeviceHolder() {
	}

	public static DeviceHolder getInstance() {
		return instance;
	}

	/**
	 * 不存在时返回null
	 */
	public Device getDevice(String mac) {
		if (mac == null) {
			return null;
		}
		for (Device d : deviceList) {
			if (mac.equalsIgnoreCase(d.getMac())) {
				return d;
			}
		}
		return null;
	}

	/**
	 * 从不为null
	 */
	public List<Device> getDeviceList() {
		return deviceList;
	}

	/**
	 * 搜索到的新设备：加入列表并写入数据库(之前删除过的恢复)
	 */
	public synchronized void addNewDevice(Device device) {
		if (getDevice(device.getMac()) != null) {
			return;
		}
		DeviceDao dao = new DeviceDao();
		if (dao.getByMac(device.getMac()) == null) {
			dao.addDevice(device, false);
		} else {
			dao.updateDevice(device, true);
		}
		deviceList.add(device);
	}

	/**
	 * Removes the device from memory only and leaves its database row untouched, so a later load
	 * brings it back unless it is marked deleted.
	 */
	public synchronized void removeDevice(Device device) {
		deviceList.remove(device);
	}

	/**
	 * 从数据库重建列表，跳过已删除的；已有的设备保留同一对象和运行状态
	 */
	public synchronized void load() {
		List<Device> list = new ArrayList<Device>();
		for (Device d : new DeviceDao().getValidList()) {
			if (d.getIsDeleted() == 1) {
				continue;
			}
			Device old = getDevice(d.getMac());
			if (old != null) {
				old.setId(d.getId());
				old.setName(d.getName());
				old.setImageName(d.getImageName());
				old.setAddressCode(d.getAddressCode());
				old.setDeviceLocation(d.getDeviceLocation());
				old.setType(d.getType());
				old.setOrderNumber(d.getOrderNumber());
				d = old;
			}
			list.add(d);
		}
		deviceList.clear();
		deviceList.addAll(list);
	}

	public void markAllOffline() {
		for (Device d : deviceList) {
			d.setOnline(false);
		}
	}

}
