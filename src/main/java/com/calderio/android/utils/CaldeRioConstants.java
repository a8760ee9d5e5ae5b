/*
 * Two static maps keyed by device name hold each configured device's JSON reply and its Socket; as
 * ConcurrentHashMaps they allow reads during writes and throw on null keys or values.
 */
package com.calderio.android.utils;

import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配网过程中找到的设备：设备名 -> 设备发回的JSON / 设备连进来的Socket
 */
public class CaldeRioConstants {

	public static Map<String, String> findedDevicesList = new ConcurrentHashMap<String, String>();

	public static Map<String, Socket> findedDevicesSocketList = new ConcurrentHashMap<String, Socket>();
}
