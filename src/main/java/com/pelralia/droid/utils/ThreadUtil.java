/*
 * shutdown lets already queued tasks finish and returns without waiting for them; null is ignored.
 */
package com.pelralia.droid.utils;

import java.util.concurrent.ExecutorService;

/**
 * 线程工具
 */
public final class ThreadUtil {

	/**
	 * 关闭线程池，可为null
	 */
	public static void safeClose(ExecutorService executor) {
		if (executor != null) {
			executor.shutdown();
		}
	}

}
