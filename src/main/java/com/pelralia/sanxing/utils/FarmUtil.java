/*
 * Turns a raw 4-byte address into dotted text.
 */
package com.pelralia.sanxing.utils;

/**
 * 设备数据转换
 */
public final class FarmUtil {

	/**
	 * 4字节IPv4地址转"a.b.c.d"(字节按无符号数)
	 */
	public static String getIpAddress(byte[] ip) {
		// Masking with 0xff turns the signed byte -64 into 192; at least four bytes are required,
		// and any extra bytes are ignored.
		return (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
	}

}
