/*
 * Stand-in for the WeChat open SDK's SendAuth (sign-in request and answer): only the members this app uses.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		/** the sign-in code, set when errCode is ERR_OK */
		public String code;
	}
}
