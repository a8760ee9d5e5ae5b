/*
 * Runs a two-step password reset: it checks the phone number and starts a background task that
 * asks for an SMS code, then sends the typed code and number for checking and, if they match,
 * opens the new-password screen with both. Background tasks report back through `handler` using
 * the integer codes declared below. `mHandler` drives a per-second countdown on the send button by
 * re-posting a message to itself. After a successful send, an SMS receiver is registered to fill
 * the code field, and it is unregistered when the screen is destroyed. `countdown` and
 * `verificationCodeIsSent` are shared by the click handler and both handlers.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.pelralia.sanxing.R;
import com.pelralia.sanxing.broadcastReceiver.SMSBroadcastReceiver;
import com.pelralia.sanxing.engine.GetVerificationCodeTask;
import com.pelralia.sanxing.engine.ValidationSecurityCodeTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordMainActivity extends Activity implements View.OnClickListener{
	private Button forget_reg_btn;
	private Button complete_btn;
	private EditText smscode_et;
	private TextView cancel_tv;
	private EditText forget_pwd_phone_et;
	
	/**
	 * Values that `handler` switches on: 0 to 2 set the state of the send button and the receiver
	 * after a code request, and 3 to 6 give the result of checking the code.
	 */
	public static final int SIGNUP_SUCCESS = 1;
	public static final int SIGNUP_FAIL  = 2;
	public static final int NET_ERROR = 0;
	
	public static final int NET_ERROR1 = 3;
	public static final int SIGNUP_SUCCESS1 = 4;//验证码验证成功
	public static final int SIGNUP_FAIL1 = 5;//验证码验证失败
	public static final int USER_INEXISTENCE = 6;//用户名不存在
	public static final int FORGET_PASSWORD_SUCCESS = 4369;
	public static final int FORGET_PASSWORD_FAIL = 8738;
	
	// 倒数计时
	private static final int CHECKCODE_SCHEDULER = 0x3333;
	/**
	 * Seconds left before another code may be requested; `mHandler` counts it down, and at 0 the
	 * send button becomes usable again.
	 */
	private int countdown;// 倒数计时器
	
	// 短信广播接收者
	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	/**
	 * SMS-received broadcast action that `onStarts` registers the receiver for.
	 */
	private final static String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	private static final String TAG = "ForgetPasswordMainActivity";
	
	private ProgressDialog forgetDialog;
	/**
	 * Set when `handler` gets SIGNUP_SUCCESS; while it is true, clicks on the send button do
	 * nothing. The end of the countdown, the failure codes and `onResume` clear it.
	 */
	private boolean verificationCodeIsSent = false;
	
	private String username;
	private String smscode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password_main);
		
		initView();
	}
	
	/**
	 * Called by `handler` on each successful send. It replaces any earlier receiver, so at most
	 * one is registered at a time, and it registers with the highest priority.
	 */
	protected void onStarts() {
		// 重新获取验证码时先注销之前注册的接收者
		if (mSMSBroadcastReceiver != null) {
			unregisterReceiver(mSMSBroadcastReceiver);
		}
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION);
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSMSBroadcastReceiver, intentFilter);
		
		// The listener writes whatever text the receiver passes straight into the code field,
		// replacing anything the user typed.
		mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
	
			@Override
			public void onReceived(String message) {
				smscode_et.setText(message);
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The receiver stays null until a send succeeds; the check avoids unregistering a receiver
		// that was never registered, which would throw IllegalArgumentException.
		if (mSMSBroadcastReceiver!=null) {
			unregisterReceiver(mSMSBroadcastReceiver);
		}
		
	}

	private void initView() {
		forget_reg_btn = (Button) findViewById(R.id.forget_reg_btn);
		forget_reg_btn.setOnClickListener(this);
		
		complete_btn = (Button) findViewById(R.id.complete_btn);
		complete_btn.setOnClickListener(this);
		
		smscode_et = (EditText) findViewById(R.id.smscode_et);
		//设置鼠标不聚焦，刚进入界面时
		smscode_et.setCursorVisible(false);
		smscode_et.setOnClickListener(this);
		
		cancel_tv = (TextView) findViewById(R.id.cancel_tv);
		cancel_tv.setOnClickListener(this);
		
		forget_pwd_phone_et = (EditText) findViewById(R.id.forget_pwd_phone_et);
		//设置鼠标不聚焦，刚进入界面时
		forget_pwd_phone_et.setCursorVisible(false);
		forget_pwd_phone_et.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_tv://返回
			finish();
			break;
		case R.id.forget_pwd_phone_et:
			//设置鼠标聚焦，点击时
			forget_pwd_phone_et.setCursorVisible(true);
			break;
		case R.id.smscode_et:
			//设置鼠标聚焦，点击时
			smscode_et.setCursorVisible(true);
			break;
		case R.id.forget_reg_btn:
			if(verificationCodeIsSent == false)
			{
				Resources res = getResources();
				username = forget_pwd_phone_et.getText().toString().trim();
				// Accepts exactly 11 digits that start with 13, 14, 15, 17 or 18. For example, 15
				// followed by nine digits matches, while 16 followed by nine digits or any
				// 12-digit input does not. The empty check runs first so it can show its own hint.
				Pattern regex = Pattern.compile("^(((13)|(14)|(15)|(17)|(18))\\d{9})$");
				Matcher matcher = regex.matcher(username);
				if(StringUtil.isEmpty(username)){
					new BuguDialog(this).hint(res.getString(R.string.tip_no_email));
				}else if(!matcher.matches()){
					new BuguDialog(this).hint(res.getString(R.string.tip_invalid_phone));
				}
				else {
					// The task runs off the main thread and posts its result to `handler`. The
					// countdown starts at once without waiting for that result, and NET_ERROR or
					// SIGNUP_FAIL cancels it.
					GetVerificationCodeTask task = new GetVerificationCodeTask(handler, username);
					new Thread(task).start();
					// 31 rather than 30 because the first tick subtracts one before anything is
					// shown, so the label first reads 30.
					countdown = 31;
					// Clearing pending ticks first keeps a single tick chain running.
					mHandler.removeMessages(CHECKCODE_SCHEDULER);
					mHandler.sendEmptyMessageDelayed(CHECKCODE_SCHEDULER, 1000);
				}
			}
			break;
		case R.id.complete_btn:
			// Kept in fields because SIGNUP_SUCCESS1 later forwards these exact values to the next
			// screen.
			smscode = smscode_et.getText().toString().trim();
			username = forget_pwd_phone_et.getText().toString().trim();
			// If either field is blank, the click does nothing and shows no message.
			if(smscode_et.getText().toString().trim().equals("")||forget_pwd_phone_et.getText().toString().trim().equals("")){
			}
			else {
				ValidationSecurityCodeTask task = new ValidationSecurityCodeTask
						(handler, smscode, username);
				new Thread(task).start();
				// At 1 the next tick drops the count to 0, which ends the countdown and lets the
				// user ask for a new code if this one is refused.
				countdown = 1;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交数据时显示的dialog
	 */
	private void showForgetDialog(){
		// Touching outside the dialog does not close it.
		forgetDialog = new ProgressDialog(this);
		forgetDialog.setMessage(getResources().getString(R.string.tip_forget_password_wait));
		forgetDialog.setCanceledOnTouchOutside(false);
		forgetDialog.show();
	}
	
	/**
	 * dimiss 
	 */
	private void dismissForgetDialog(){
		// Does nothing if the dialog was never created or is already hidden.
		if(forgetDialog!=null && forgetDialog.isShowing()){
			forgetDialog.dismiss();
		}
	}

	/**
	 * 返回上个页面
	 * @param v
	 */
	public void goBack(View v){
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Runs on every return to the foreground, including the first start. Pending countdown ticks
	 * are not removed, so a running countdown relabels the button on its next tick.
	 */
	@Override
	protected void onResume() {
		// 重置
		forget_reg_btn.setText("获取验证码");
		verificationCodeIsSent = false;
		super.onResume();
	}
	
	/**
	 * Receives results from the background tasks on the main thread. Both failure codes (0 and 2)
	 * restore the button, set `countdown` to 0 and drop the pending tick so the countdown stops.
	 * On success, the button keeps counting down and the SMS receiver is armed.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				forget_reg_btn.setText("获取验证码");
				forget_reg_btn.setClickable(true);
				verificationCodeIsSent = false;
				countdown = 0;
				mHandler.removeMessages(CHECKCODE_SCHEDULER);
				String tip_connect_server_fail = getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(ForgetPasswordMainActivity.this, tip_connect_server_fail, Toast.LENGTH_SHORT).show();
				break;
			case SIGNUP_SUCCESS:
				verificationCodeIsSent = true;
				onStarts();
				break;
			case SIGNUP_FAIL:
				forget_reg_btn.setText("获取验证码");//一开始应该是获取验证码
				forget_reg_btn.setClickable(true);
				verificationCodeIsSent = false;
				countdown = 0;
				mHandler.removeMessages(CHECKCODE_SCHEDULER);
				String tip_forget_password_fail = getResources().getString(R.string.tip_signup_fail_btn);
				Toast.makeText(ForgetPasswordMainActivity.this, tip_forget_password_fail, Toast.LENGTH_SHORT).show();
				break;
			case NET_ERROR1:
				String tip_connect_server_fail1 = getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(ForgetPasswordMainActivity.this, tip_connect_server_fail1, Toast.LENGTH_SHORT).show();
				break;
			case SIGNUP_SUCCESS1:
				// Passes the code and phone number read at the last click on the complete button,
				// then closes this screen so Back does not return here.
				Intent intent = new Intent(getApplicationContext(), SetNewPasswordAtivity.class);
				intent.putExtra("smsCode", smscode);
				intent.putExtra("username", username);
				startActivity(intent);
				finish();
				break;
			case SIGNUP_FAIL1:
				Toast.makeText(ForgetPasswordMainActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			case USER_INEXISTENCE:
				Toast.makeText(ForgetPasswordMainActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	// 定时器
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHECKCODE_SCHEDULER) {
				countdown--;
				if (countdown > 0) {
					// 验证码未输入倒数计时, 
					forget_reg_btn.setText(countdown + "秒后重新发送");
					mHandler.sendEmptyMessageDelayed(CHECKCODE_SCHEDULER, 1000);
					// Set again on every tick, so the button stays disabled for the whole
					// countdown.
					forget_reg_btn.setClickable(false);
				} else if (countdown == 0) {
					forget_reg_btn.setText("获取验证码");
					forget_reg_btn.setClickable(true);
					verificationCodeIsSent = false;
				}
			}
		}
	};
}
