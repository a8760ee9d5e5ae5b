/*
 * Lets a user register with a mobile number, a password and an SMS verification code. Tapping the
 * code button checks the number, starts ForgetGetVerificationCodeTask on a background thread and
 * runs a one-second countdown through mHandler that locks the button. An SMSBroadcastReceiver
 * registered at creation can fill in the code field from an incoming message. Tapping register or
 * login checks the inputs and runs SignupTask on another thread behind a progress dialog. Both
 * tasks report back through handler, whose result codes dismiss the dialog and reset or keep the
 * send lock; on success they store the credentials and open PhoneLoginMainActivity.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.broadcastReceiver.SMSBroadcastReceiver;
import com.pelralia.sanxing.engine.ForgetGetVerificationCodeTask;
import com.pelralia.sanxing.engine.SignupTask;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机快捷注册
 */
public class PhoneRegisterMainActivity extends Activity implements
		View.OnClickListener {

	private final static String TAG = "PhoneRegisterMainActivity";
	/**
	 * Broadcast action for incoming SMS; the receiver built in onStarts listens only for this
	 * action.
	 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private Button reg_btn, forget_reg_btn;
	private EditText smscode_et;
	private EditText reg_phone_number, reg_phone_pwd;
	private TextView login_tv, cancel_tv;

	// 重新获取验证码的倒计时秒数
	private int countdown;
	/**
	 * The what value of mHandler's countdown ticks; the removeMessages calls in onClick and in the
	 * USER_EXISTENCE branch depend on every tick using it.
	 */
	private final static int CHECKCODE_SCHEDULER = 13107;

	private ProgressDialog signupDialog;
	GestureDetector mGestureDetector;
	private SMSBroadcastReceiver mSMSBroadcastReceiver;

	/**
	 * These are refilled from the input fields on each request, so hintSignupSuccess saves the
	 * values from the last signup call.
	 */
	private String username, password, smscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.phone_register_mian);
		initView();
		onStarts();
	}

	/**
	 * Registers the SMS receiver at the highest priority an int allows, so it is offered the
	 * broadcast before receivers of lower priority; onDestroy unregisters it.
	 */
	protected void onStarts() {
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION);
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSMSBroadcastReceiver, intentFilter);

		// 短信是否取到的回调
		mSMSBroadcastReceiver
				.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

					@Override
					public void onReceived(String message) {
						// Replaces the code field with whatever text the receiver passes,
						// overwriting anything typed.
						smscode_et.setText(message);
					}

				});
	}

	/**
	 * 初始化
	 */
	private void initView() {
		reg_btn = (Button) findViewById(R.id.reg_btn);
		reg_btn.setOnClickListener(this);
		forget_reg_btn = (Button) findViewById(R.id.forget_reg_btn);
		forget_reg_btn.setOnClickListener(this);
		forget_reg_btn.setClickable(true);
		smscode_et = (EditText) findViewById(R.id.smscode_et);
		// Each field starts with a hidden cursor; onClick shows it on the field's first tap.
		smscode_et.setCursorVisible(false);
		smscode_et.setOnClickListener(this);
		reg_phone_number = (EditText) findViewById(R.id.reg_phone_number);
		reg_phone_number.setCursorVisible(false);
		reg_phone_number.setOnClickListener(this);
		reg_phone_pwd = (EditText) findViewById(R.id.reg_phone_pwd);
		reg_phone_pwd.setCursorVisible(false);
		reg_phone_pwd.setOnClickListener(this);
		cancel_tv = (TextView) findViewById(R.id.cancel_tv);
		cancel_tv.setOnClickListener(this);
		login_tv = (TextView) findViewById(R.id.login_tv);
		login_tv.setOnClickListener(this);

		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// 上下滑动、速度过慢或向左滑动时不处理
						if (Math.abs(e1.getRawY() - e2.getRawY()) > 100
								|| Math.abs(velocityX) < 150
								|| (e1.getRawX() - e2.getRawX() > 200)) {
							return true;
						}

						// This point is reached only with vertical drift of at most 100,
						// horizontal speed of at least 150 and no leftward move beyond 200. For
						// example, x going from 100 to 350 is 250 to the right, so the page
						// closes, while a 50-pixel move falls through to the default handling.
						if (e2.getRawX() - e1.getRawX() > 200) {
							// 向右滑动关闭页面
							finish();
						} else {
							return super.onFling(e1, e2, velocityX, velocityY);
						}
						return true;
					}
				});
	}

	/**
	 * 滑动页面
	 */
	public void pre(View view) {

	}

	public void next(View view) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 注册手势
		mGestureDetector.onTouchEvent(event);
		// Only touches that no child view consumed reach this method, so flings that start on the
		// input fields do not close the page.
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_tv:
			finish();
			break;

		case R.id.forget_reg_btn: {
			// send is true from a successful code request until the countdown ends, onResume runs
			// or a failure code arrives; while it is true a tap does nothing.
			if (!send) {
				Resources res = getResources();
				username = reg_phone_number.getText().toString().trim();

				// 匹配手机号码
				Pattern regex = Pattern
						.compile("^(((13)|(14)|(15)|(17)|(18))\\d{9})$");
				// The pattern accepts exactly 11 digits beginning with 13, 14, 15, 17 or 18; a
				// 10-digit number, or one beginning with 16, is refused.
				Matcher matcher = regex.matcher(username);

				if (StringUtil.isEmpty(username)) {
					new BuguDialog(PhoneRegisterMainActivity.this)
							.hint(res.getString(R.string.tip_no_email));
				} else if (matcher.matches() == false) {
					new BuguDialog(PhoneRegisterMainActivity.this)
							.hint(res.getString(R.string.tip_invalid_phone));
				} else {
					ForgetGetVerificationCodeTask task = new ForgetGetVerificationCodeTask(
							handler, username);
					new Thread(task).start();
					// Set to 31 because each tick decrements before it displays. After one second
					// the button reads 30, it counts down to 1, and it resets at 0.
					countdown = 31;

					// Dropping pending ticks first keeps a repeated request from running two
					// countdowns at once.
					mHandler.removeMessages(CHECKCODE_SCHEDULER);
					mHandler.sendEmptyMessageDelayed(CHECKCODE_SCHEDULER, 1000);
				}
			}
		}
			break;

		case R.id.login_tv: {
			signup();
		}
			break;

		case R.id.reg_phone_number:
			reg_phone_number.setCursorVisible(true);
			break;

		case R.id.reg_phone_pwd:
			reg_phone_pwd.setCursorVisible(true);
			break;

		case R.id.reg_btn: {
			// 请求点击
			signup();
		}
			break;

		default:
			break;
		}
	}

	/**
	 * 注册
	 */
	private void signup() {
		Resources res = getResources();
		username = reg_phone_number.getText().toString().trim();
		password = reg_phone_pwd.getText().toString().trim();
		smscode = smscode_et.getText().toString().trim();

		// 匹配手机号码
		Pattern regex = Pattern
				.compile("^(((13)|(14)|(15)|(17)|(18))\\d{9})$");
		Matcher matcher = regex.matcher(username);
		// The checks run in order and stop at the first failure, each showing a hint dialog; the
		// SMS code is passed on as typed.
		if (StringUtil.isEmpty(username)) {
			new BuguDialog(PhoneRegisterMainActivity.this).hint(res
					.getString(R.string.tip_no_email));
		} else if (matcher.matches() == false) {
			new BuguDialog(PhoneRegisterMainActivity.this).hint(res
					.getString(R.string.tip_invalid_phone));
		} else if (StringUtil.isEmpty(password)) {
			new BuguDialog(PhoneRegisterMainActivity.this).hint(res
					.getString(R.string.tip_no_password));
		} else if (password.length() < 6) {
			new BuguDialog(PhoneRegisterMainActivity.this).hint(res
					.getString(R.string.tip_password_too_short));
		} else {
			// The dialog is shown before the thread starts so that whichever result handler
			// receives, there is a dialog to dismiss.
			showSignupDialog();
			// The task receives the MD5 digest of the password, not the typed text, and reports
			// through handler.
			SignupTask task = new SignupTask(handler, username,
					StringUtil.encodeMD5(password), smscode);
			new Thread(task).start();
		}
	}

	/**
	 * 请稍候
	 */
	private void showSignupDialog() {
		signupDialog = new ProgressDialog(this);
		signupDialog.setMessage(getResources().getString(
				R.string.tip_signup_wait));
		signupDialog.setCanceledOnTouchOutside(false);
		signupDialog.show();
	}

	private void dismissSignupDialog() {
		// Does nothing when no dialog was created or it is already closed, since code-request
		// results call it too.
		if (signupDialog != null && signupDialog.isShowing()) {
			signupDialog.dismiss();
		}
	}

	/**
	 * 返回信息 跳转到登陆页面
	 */
	private void hintSignupSuccess() {
		// Stores the typed password rather than the digest sent with SignupTask, and sets the
		// register-success-login flag.
		PreferenceStorage ps = new PreferenceStorage(this);
		ps.setUsername(username);
		ps.setPassword(password);
		ps.setRegisterSuccessLogin(true);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(
				R.string.tip_signup_success));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(),
						PhoneLoginMainActivity.class);
				startActivity(intent);
				// finish follows startActivity, so this form is not left beneath the login page.
				finish();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	// 注册及获取验证码的结果
	public static final int SIGNUP_SUCCESS = 0x1111;
	public static final int SIGNUP_FAIL = 0x2222;
	public static final int REGISTER_SUCCESS = 0x4444;
	public static final int REGISTER_FAIL = 0x5555;
	public static final int USER_EXISTENCE = 0x6666;
	public static final int NET_ERROR = 0;
	/**
	 * Send lock for the code button, shared by onClick, both handlers and onResume.
	 */
	private boolean send = false;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECKCODE_SCHEDULER:
				// 计时没有到0，就一直刷新button的显示值
				countdown--;
				// Each tick schedules the next one a second later until countdown reaches 0, and
				// setClickable(false) keeps the button locked in the meantime.
				if (countdown > 0) {
					forget_reg_btn.setText(countdown + "秒后重新发送");
					mHandler.sendEmptyMessageDelayed(CHECKCODE_SCHEDULER, 1000);
					forget_reg_btn.setClickable(false);
				} else if (countdown == 0) {
					forget_reg_btn.setText("获取验证码");
					send = false;
					forget_reg_btn.setClickable(true);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 处理注册和获取验证码的结果
	 */
	private final Handler handler = new Handler() {
		// Runs on the main thread because the Handler is built while the activity is constructed,
		// so task threads can post results here that touch views.
		public void handleMessage(Message msg) {
			// 处理msg
			switch (msg.what) {
			case REGISTER_SUCCESS:
				// Keeps taps on the code button ignored; the countdown started in onClick releases
				// it when it reaches 0.
				send = true;

				dismissSignupDialog();

				break;
			case REGISTER_FAIL:

				// Restores the button label and clears the lock so the user can request a code
				// again.
				forget_reg_btn.setText("获取验证码");
				send = false;
				forget_reg_btn.setClickable(true);
				dismissSignupDialog();
				String tip_forget_password_fail = getResources().getString(
						R.string.tip_signup_fail_btn);
				Toast.makeText(PhoneRegisterMainActivity.this,
						tip_forget_password_fail, Toast.LENGTH_SHORT).show();
				break;

			case SIGNUP_SUCCESS:

				dismissSignupDialog();

				hintSignupSuccess();

				break;

			case SIGNUP_FAIL:

				dismissSignupDialog();

				String tip_signup_fail = getResources().getString(
						R.string.tip_signup_fail);
				Toast.makeText(PhoneRegisterMainActivity.this, tip_signup_fail,
						Toast.LENGTH_LONG).show();
				break;

			case USER_EXISTENCE:

				dismissSignupDialog();

				forget_reg_btn.setText("获取验证码");
				send = false;
				forget_reg_btn.setClickable(true);
				// Also stops the countdown so that the next tick does not overwrite the restored
				// label.
				mHandler.removeMessages(CHECKCODE_SCHEDULER);

				Toast.makeText(PhoneRegisterMainActivity.this, "用户名已存在",
						Toast.LENGTH_SHORT).show();
				break;

			case NET_ERROR:

				dismissSignupDialog();

				String tip_connect_server_fail = getResources().getString(
						R.string.tip_connect_server_fail);
				Toast.makeText(PhoneRegisterMainActivity.this,
						tip_connect_server_fail, Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that comes before onStarts has registered the receiver.
		if (mSMSBroadcastReceiver != null)
			unregisterReceiver(mSMSBroadcastReceiver);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Unlocks the code button whenever the page comes back to the front.
		forget_reg_btn.setText("获取验证码");
		send = false;
		super.onResume();
	}

}
