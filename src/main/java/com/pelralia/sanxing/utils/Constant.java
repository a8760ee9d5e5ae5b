package com.pelralia.sanxing.utils;

/**
 * 通讯协议常量
 */
public final class Constant {

	/** 手机发往服务器的帧的授权码(2字节) */
	public static final byte[] PRO_APP_AUTH_CODE = { (byte) 0xAA, (byte) 0x55 };

	/** 搜索新设备的帧的授权码(2字节) */
	public static final byte[] PRO_DEVICE_AUTH_CODE = { (byte) 0xFA, (byte) 0x5A };

	/** 登录服务器(0x82)的接入码 */
	public static final byte[] PRO_JoinCod = { 'S', 'X', '0', '1' };

	/** 开关命令(0x01)：打开 */
	public static final int VAL_GPIO_OPEN = 0xFF;

	/** 开关命令(0x01)：关闭 */
	public static final int VAL_GPIO_CLOSE = 0x00;

}
