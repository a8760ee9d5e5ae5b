/*
 * Callback through which first-time configuration reports success, error or timeout, together with
 * an exception when one applies.
 */
package com.calderio.android;

/**
 * 首次配网结果的回调
 */
public interface FirstTimeConfigListener {

	enum FtcEvent {
		FTC_SUCCESS, FTC_ERROR, FTC_TIMEOUT
	}

	void onFirstTimeConfigEvent(FtcEvent event, Exception exception);
}
