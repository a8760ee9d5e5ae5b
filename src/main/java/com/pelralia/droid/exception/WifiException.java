/*
 * Checked exception that Device.getDeviceID throws when Wi-Fi reports no MAC address.
 */
package com.pelralia.droid.exception;

public class WifiException extends Exception {

	public WifiException(String msg) {
		super(msg);
	}

}
