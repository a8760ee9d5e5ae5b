/*
 * Stand-in for the WeChat open SDK's IWXAPI: only the members this app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** hands the answer carried by intent to handler.onResp; false when the intent carries none */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
