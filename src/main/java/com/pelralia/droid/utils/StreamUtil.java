/*
 * Closes any Closeable, doing nothing for null and swallowing an IOException from close.
 */
package com.pelralia.droid.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具
 */
public final class StreamUtil {

	/**
	 * 关闭流，可为null，忽略异常
	 */
	public static void safeClose(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

}
