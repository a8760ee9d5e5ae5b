/*
 * Receives replies from the WeChat SDK: onCreate and onNewIntent hand the incoming intent to the
 * static wxApi of PhoneLoginMainActivity, which calls back onReq or onResp here. A successful
 * reply while PhoneLoginMainActivity.isWXLogin is set stores the authorization code in
 * PhoneLoginMainActivity.WX_CODE; other results only show a toast. Every reply clears isWXLogin
 * and closes this screen.
 */
package com.pelralia.sanxing.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelralia.sanxing.activity.PhoneLoginMainActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 *  微信登录回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PhoneLoginMainActivity.wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (PhoneLoginMainActivity.isWXLogin) {
				// The cast to SendAuth.Resp is made only when the login flag is set; successful
				// replies with the flag cleared take the toast branch instead.
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				PhoneLoginMainActivity.WX_CODE = sendResp.code;
				finish();
			} else {
				Toast.makeText(this, "成功!", Toast.LENGTH_LONG).show();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "取消!", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "被拒绝", Toast.LENGTH_LONG).show();
			break;
		default:
			Toast.makeText(this, "失败!", Toast.LENGTH_LONG).show();
			break;
		}
		// Resetting the shared flag after every reply means a later reply is treated as a login
		// only if the flag is set again.
		PhoneLoginMainActivity.isWXLogin = false;
		finish();
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent instead of the one that first
        // started the activity.
        setIntent(intent);
        PhoneLoginMainActivity.wxApi.handleIntent(intent, this);
        finish();
    }
}
