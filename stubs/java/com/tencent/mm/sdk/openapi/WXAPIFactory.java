/*
 * Stand-in for the WeChat open SDK's WXAPIFactory: only the members this app calls.
 * No sign-in service stands behind it. sendReq starts the app's <package>.wxapi.WXEntryActivity at
 * once, the way the WeChat app would, with the answer in answerErrCode / answerCode: a user who
 * cancelled (ERR_USER_CANCEL, no code) unless a test sets them otherwise.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	public static int answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
	public static String answerCode;

	private static final String EXTRA_ERR_CODE = "_wxapi_errcode";
	private static final String EXTRA_CODE = "_wxapi_code";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// This stub always answers true and ignores the id; the real SDK returns false
				// when registration fails, such as when WeChat is not installed.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERR_CODE, answerErrCode);
				intent.putExtra(EXTRA_CODE, answerCode);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
