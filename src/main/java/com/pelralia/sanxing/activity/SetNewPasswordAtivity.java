/*
 * Sets a new password for a user who has passed SMS verification. The SMS code and username arrive
 * as intent extras and go, with the new password, to SetNewPasswordTask, which runs on its own
 * thread behind a progress dialog. The task posts CHANGE_SUCCESS, CHANGE_FAIL or NET_ERROR to
 * handler. On success the new password is stored in preferences and a dialog appears; its OK
 * button sets the first-bind flag, calls setPassword(null) and closes the page.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelralia.droid.ui.BuguDialog;
import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.engine.SetNewPasswordTask;
import com.pelralia.sanxing.storage.PreferenceStorage;

/**
 * 重置密码
 */
public class SetNewPasswordAtivity extends Activity implements View.OnClickListener{

	private Intent intent;
	private Button btn_confirm;
	private EditText et_password,et_password2;
	private ProgressDialog changeDialog;
	private String smsCode,username;	//获取得到的验证码
	
	/**
	 * 网络错误
	 */
	public static final int NET_ERROR = 0;
	/**
	 * 修改成功
	 */
	public static final int CHANGE_SUCCESS = 0x1111;	

	/**
	 * 修改失败
	 */
	public static final int CHANGE_FAIL = 0x2222;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.set_new_passwordd);
		
		intent = getIntent();
		// If the extras are missing, smsCode and username stay null and reach the task as null.
		if(intent != null){
			smsCode = intent.getStringExtra("smsCode");
			username = intent.getStringExtra("username");
		}
		
		initView();
	}
	/**
	 * 初始化ui
	 */
	private void initView(){
		et_password = (EditText)findViewById(R.id.et_password);
		et_password.setCursorVisible(false);
		et_password.setOnClickListener(this);
		
		et_password2 = (EditText)findViewById(R.id.et_password2);
		et_password2.setCursorVisible(false);
		et_password2.setOnClickListener(this);
		
		et_password.setTypeface(Typeface.DEFAULT);
		et_password2.setTypeface(Typeface.DEFAULT);
		
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
		
		
	}
	/**
	 * 更改密码
	 */
	private void changePassword(){
		Resources res = getResources();
		String password = et_password.getText().toString().trim();
		String password2 = et_password2.getText().toString().trim();
		
		// 设置光标在最后
	      Editable etext = et_password.getText(); 
	      // The caret is moved to the end of both fields before the checks, so this happens even
	      // when a hint dialog follows.
	      Selection.setSelection(etext, etext.length()); 
	      // 设置光标在最后
	      Editable etext2 = et_password2.getText(); 
	      Selection.setSelection(etext2, etext2.length());
		
		// Both entries must be non-blank, at least 6 characters after trimming, and equal. For
		// example, abc123 and abc124 pass the length checks but fail the match and show the
		// mismatch hint.
		if (StringUtil.isEmpty(password)) {
			new BuguDialog(SetNewPasswordAtivity.this).hint(res
					.getString(R.string.tip_no_password));
		} else if (password.length() < 6) {
			new BuguDialog(SetNewPasswordAtivity.this).hint(res
					.getString(R.string.tip_password_too_short));
		}else if(StringUtil.isEmpty(password2)){
			new BuguDialog(SetNewPasswordAtivity.this).hint(res
					.getString(R.string.tip_no_password));
		}else if(password2.length()<6){
			new BuguDialog(SetNewPasswordAtivity.this).hint(res
					.getString(R.string.tip_password_too_short));
		}else if(!password.equals(password2)){
			new BuguDialog(SetNewPasswordAtivity.this).hint(res
					.getString(R.string.tip_new_password_unmatch));
		}else{
			// The progress dialog is shown before the thread starts so that every handler branch
			// has one to dismiss.
			showChangeDialog();
			// The task gets the trimmed password text, not a digest, along with this activity and
			// the two intent extras.
			SetNewPasswordTask task = new SetNewPasswordTask(this, handler, password,smsCode,username);
			new Thread(task).start();
		}
		
	}
	
	/**
	 * 正在提交
	 */
	private void showChangeDialog(){
		changeDialog = new ProgressDialog(this);
		changeDialog.setMessage(getResources().getString(R.string.tip_change_password_wait));
		changeDialog.setCanceledOnTouchOutside(false);
		changeDialog.show();
	}
	
	private void dismissChangeDialog(){
		// Does nothing if the dialog was never created or is already closed.
		if(changeDialog != null && changeDialog.isShowing()){
			changeDialog.dismiss();
		}
	}
	
	private void hintChangeSuccess(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.tip_change_password_success));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Runs only when OK is tapped; until then, the password saved in the
				// CHANGE_SUCCESS branch stays in preferences.
				MyApplication.getInstance().setFirstBind(true);
				new PreferenceStorage(SetNewPasswordAtivity.this).setPassword(null);		//清除保存的密码
				finish();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 处理重置密码的结果
	 */
	private final Handler handler = new Handler() {

		// Runs on the main thread because the handler is created while the activity is
		// constructed, so results posted from the task thread can update the UI here.
		public void handleMessage(Message msg) {
			// 处理msg
			switch (msg.what) {
	
			case CHANGE_SUCCESS:
				dismissChangeDialog();
				PreferenceStorage ps = new PreferenceStorage(SetNewPasswordAtivity.this);
				// The field is read again when the result arrives, so the stored value is whatever
				// the field holds at that moment.
				ps.setPassword(et_password.getText().toString().trim());	//保存新设置的密码
				hintChangeSuccess();
				break;
				
			case CHANGE_FAIL:
				dismissChangeDialog();
				String change_gprs_setting_fail = getResources().getString(
						R.string.tip_change_password_fail);
				Toast.makeText(SetNewPasswordAtivity.this, change_gprs_setting_fail,
						Toast.LENGTH_LONG).show();
				break;

			case NET_ERROR:
				dismissChangeDialog();
				String tip_connect_server_fail = getResources().getString(
						R.string.tip_connect_server_fail);
				Toast.makeText(SetNewPasswordAtivity.this, tip_connect_server_fail,
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};
	
	public void goBack(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each field shows its cursor after its first tap; initView starts them hidden.
		case R.id.et_password:
			et_password.setCursorVisible(true);
			break;
		case R.id.et_password2:
			et_password2.setCursorVisible(true);
			break;

		default:
			break;
		}
	}
}
