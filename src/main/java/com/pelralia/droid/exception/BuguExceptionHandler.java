/*
 * Uncaught-exception handler that only logs the throwable with its message; it neither ends the
 * process nor passes the exception on.
 */
package com.pelralia.droid.exception;

import android.util.Log;

/**
 * 异常处理器
 */
public class BuguExceptionHandler implements Thread.UncaughtExceptionHandler {

	public void uncaughtException(Thread thread, Throwable ex) {
		String msg = ex.getMessage();
		Log.e("BuguExceptionHandler", msg, ex);
	}

}
