/*
 * Phone-number login. The account lives in PreferenceStorage: login() checks the form and saves
 * it, then startLogin shows a progress dialog and runs LoginTask on a new thread, whose result
 * reaches handler. Success chains SynchDownDataTask, and its finish marks the user logged in,
 * loads DeviceHolder, starts both services, opens MainActivity and finishes. Failures toast and,
 * during an automatic login, go back to LoginMainActivity. WeChat login only yields a code that
 * onResume answers with a notice.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.LoginTask;
import com.pelralia.sanxing.engine.SynchDownDataTask;
import com.pelralia.sanxing.service.NetworkService;
import com.pelralia.sanxing.service.SynchUpService;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.regex.Pattern;

/**
 * 手机号登录。Started plainly (auto-forward from LoginMainActivity, or after a signup) it logs in
 * at once with the stored account; started for a result it waits for the login button.
 */
public class PhoneLoginMainActivity extends Activity implements View.OnClickListener {

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	// 微信登录：WXEntryActivity reads and writes these
	public static IWXAPI wxApi;
	public static boolean isWXLogin = false;
	public static String WX_CODE;

	// LoginTask and SynchDownDataTask results
	public static final int NET_ERROR = 0;
	/**
	 * The codes are distinct so one handler can serve both tasks; a message sent without setting
	 * what has 0 and is treated as NET_ERROR.
	 */
	public static final int LOGIN_SUCCESS = 0x1111;
	public static final int LOGIN_FAIL = 0x2222;
	public static final int USERNAME_ERROR = 0x4444;
	public static final int PASSWORD_ERROR = 0x5555;
	public static final int SYNCH_DOWN_FINISH = 0x3333;

	private EditText phone_number1, phone_pwd;
	private ProgressDialog loginDialog;
	private PreferenceStorage ps;
	// true while an automatic login runs: a failure then goes back to the entry screen
	private boolean autoLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_login_main);
		ps = new PreferenceStorage(this);
		phone_number1 = (EditText) findViewById(R.id.phone_number1);
		phone_pwd = (EditText) findViewById(R.id.phone_pwd);
		phone_number1.setText(ps.getUsername());
		phone_pwd.setText(ps.getShowPassword());
		((Button) findViewById(R.id.login_btn1)).setOnClickListener(this);
		((TextView) findViewById(R.id.forgot_password_tv)).setOnClickListener(this);
		((TextView) findViewById(R.id.login_main_reg_btn1)).setOnClickListener(this);

		// A plain start (no caller waiting for a result) or a fresh signup logs in straight away.
		boolean registered = ps.getRegisterSuccessLogin();
		// Cleared at once so a signup triggers only one automatic login.
		ps.setRegisterSuccessLogin(false);
		// getCallingActivity is null for a plain startActivity. After a username or password error
		// the handler clears the password, so this test fails next time and no login loop starts.
		if ((registered || getCallingActivity() == null)
				&& !StringUtil.isEmpty(ps.getUsername()) && !StringUtil.isEmpty(ps.getPassword())) {
			autoLogin = true;
			startLogin();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WXEntryActivity leaves the code here; no server call takes a WeChat code.
		if (!StringUtil.isEmpty(WX_CODE)) {
			// Cleared before the toast so each code gives one notice; being static, it outlives
			// this activity.
			WX_CODE = null;
			Toast.makeText(this, "暂不支持微信登录，请用手机号登录", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn1:
			login();
			break;
		case R.id.forgot_password_tv:
			startActivity(new Intent(this, ForgetPasswordMainActivity.class));
			break;
		case R.id.login_main_reg_btn1:
			startActivity(new Intent(this, PhoneRegisterMainActivity.class));
			break;
		default:
			break;
		}
	}

	/** layout onClick of the WeChat button */
	public void weixinLogin(View v) {
		// The app ID is registered before the authorization request is sent; isWXLogin marks that
		// a WeChat flow has started.
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		wxApi.registerApp(WX_APP_ID);
		isWXLogin = true;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "sanxing_login";
		wxApi.sendReq(req);
	}

	/**
	 * Checks the form like the signup screen, then stores the account: LoginTask reads it from
	 * PreferenceStorage only.
	 */
	private void login() {
		Resources res = getResources();
		// Both values are trimmed, so surrounding spaces are dropped before the checks and before
		// storing.
		String username = phone_number1.getText().toString().trim();
		String password = phone_pwd.getText().toString().trim();
		if (StringUtil.isEmpty(username)) {
			new BuguDialog(this).hint(res.getString(R.string.tip_no_email));
		} else if (!Pattern.matches("^(((13)|(14)|(15)|(17)|(18))\\d{9})$", username)) {
			new BuguDialog(this).hint(res.getString(R.string.tip_invalid_phone));
		} else if (StringUtil.isEmpty(password)) {
			new BuguDialog(this).hint(res.getString(R.string.tip_no_password));
		} else if (password.length() < 6) {
			new BuguDialog(this).hint(res.getString(R.string.tip_password_too_short));
		} else {
			// Saved before the outcome is known; only USERNAME_ERROR and PASSWORD_ERROR clear the
			// password again.
			ps.setUsername(username);
			ps.setPassword(password);
			ps.setShowPassword(password);
			// A manual attempt never redirects on failure, even if this screen was opened for an
			// automatic login.
			autoLogin = false;
			startLogin();
		}
	}

	private void startLogin() {
		// Outside touches cannot close the dialog, but the back key still can.
		loginDialog = new ProgressDialog(this);
		loginDialog.setMessage(getResources().getString(R.string.tip_login_wait));
		loginDialog.setCanceledOnTouchOutside(false);
		loginDialog.show();
		// The handler was created on the main thread, so LoginTask's result message is handled
		// there.
		new Thread(new LoginTask(this, handler)).start();
	}

	private void dismissLoginDialog() {
		// dismissLoginDialog runs on every failure path, so it tolerates a dialog that was never
		// made or is already closed.
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}

	/** Toasts the failure; after an automatic login the entry screen takes over again. */
	private void loginFailed(int tip) {
		dismissLoginDialog();
		Toast.makeText(this, getResources().getString(tip), Toast.LENGTH_SHORT).show();
		if (autoLogin) {
			Intent intent = new Intent(this, LoginMainActivity.class);
			// The extra tells the entry screen that the stored account failed.
			intent.putExtra("isUserOrPasswordError", true);
			startActivity(intent);
			finish();
		}
	}

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
			// These keep the stored password, so a later plain start tries to log in automatically
			// again.
			case LOGIN_FAIL:
				loginFailed(R.string.tip_connect_server_fail);
				break;
			case USERNAME_ERROR:
				ps.setPassword(null);
				loginFailed(R.string.tip_login_username_error);
				break;
			case PASSWORD_ERROR:
				ps.setPassword(null);
				loginFailed(R.string.tip_login_fail);
				break;
			case LOGIN_SUCCESS:
				// 登录成功，下载设备数据
				new Thread(new SynchDownDataTask(PhoneLoginMainActivity.this, handler)).start();
				break;
			case SYNCH_DOWN_FINISH:
				dismissLoginDialog();
				// The flag is set and DeviceHolder loaded before MainActivity starts, because
				// MainActivity reads the holder's list in onCreate.
				MyApplication.getInstance().setAlreadyLogin(true);
				DeviceHolder.getInstance().load();
				startService(new Intent(PhoneLoginMainActivity.this, NetworkService.class));
				startService(new Intent(PhoneLoginMainActivity.this, SynchUpService.class));
				startActivity(new Intent(PhoneLoginMainActivity.this, MainActivity.class));
				// Only a caller that used startActivityForResult sees RESULT_OK; a plain start
				// ignores it.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
