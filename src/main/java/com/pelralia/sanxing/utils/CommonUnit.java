/*
 * Reads the current hour and minute from the phone clock in its default time zone, and formats
 * floats to two decimals, so 12 becomes "12.00".
 */
package com.pelralia.sanxing.utils;

import java.text.DecimalFormat;
import java.util.Calendar;

public final class CommonUnit {

	/**
	 * 手机当前的小时(0-23)
	 */
	public static int getPhoneHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 手机当前的分钟
	 */
	public static int getPhoneMin() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	/**
	 * 保留两位小数，如 1.5 -> "1.50"
	 */
	public static String decimalFormat(float f) {
		return new DecimalFormat("0.00").format(f);
	}

}
