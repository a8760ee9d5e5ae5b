/*
 * Lets the user change their password through three fields: old password, new password and new
 * password repeated. On confirm, the inputs are checked locally in order: each must be non-empty
 * and at least 6 characters after trimming, the MD5 of the old entry must equal the stored
 * password, and the two new entries must match. Only then is a progress dialog shown and a
 * ChangePasswordTask started on a new thread. Its reply reaches handler on the main thread, which
 * closes the progress dialog. On success it stores the new password and opens a confirmation
 * dialog whose OK button stores it again and closes the screen. All three fields share one click
 * listener that reveals the cursor of the tapped field.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.pelralia.sanxing.R;
import com.pelralia.sanxing.engine.ChangePasswordTask;
import com.pelralia.sanxing.storage.PreferenceStorage;

public class ModiftUserPassword extends Activity implements View.OnClickListener {
	private EditText et_old_password,et_password,et_password2;
	private Button btn_confirm;
	
	 /**
	  * These are the msg.what values the handler switches on; any other value falls to the empty
	  * default.
	  */
	 public static final int NET_ERROR = 0x0;//连接服务器失败
	    public static final int CHANGE_SUCCESS = 0x1111;//服务器成功修改了密码
	    public static final int CHANGE_FAIL = 0x2222;//服务器未成功修改密码
	
	private ProgressDialog changeDialog;
	/**
	 * The new password captured at confirm time; the OK button of the success dialog stores this
	 * value instead of rereading the field.
	 */
	private String password;
	 
	private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case NET_ERROR:
                    // Every handled reply closes the progress dialog first, so it does not stay on
                    // screen after any of the three outcomes.
                    dismissChangeDialog();
                    String tip_connect_server_fail = getResources().getString(R.string.tip_connect_server_fail);
                    Toast.makeText(ModiftUserPassword.this, tip_connect_server_fail, Toast.LENGTH_LONG).show();
                    break;
                case CHANGE_SUCCESS:
                    dismissChangeDialog();
                    //把新密码存入偏好文件中
                    PreferenceStorage ps = new PreferenceStorage(ModiftUserPassword.this);
                    // This reads the new-password field again at reply time instead of using the
                    // password field captured at confirm.
                    ps.setPassword(et_password.getText().toString().trim());
                    hintChangeSuccess();
                    break;
                case CHANGE_FAIL:
                    dismissChangeDialog();
                    String tip_change_password_fail = getResources().getString(R.string.tip_change_password_fail);
                    Toast.makeText(ModiftUserPassword.this, tip_change_password_fail, Toast.LENGTH_LONG).show();
                    break;
                default:break;
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        this.setContentView(R.layout.modify_user_passwordd);
        initView();
    }
	
    private void initView() {
		et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_old_password.setCursorVisible(false); //将光标隐藏
        et_old_password.setOnClickListener(this);
        
        et_password = (EditText) findViewById(R.id.et_password);
        et_password.setCursorVisible(false); //将光标隐藏
        et_password.setOnClickListener(this);
        
        et_password2 = (EditText) findViewById(R.id.et_password2);
        et_password2.setCursorVisible(false); //将光标隐藏
        et_password2.setOnClickListener(this);
        
        // All three fields get the default typeface, overriding whatever face the layout gave
        // them.
        et_old_password.setTypeface(Typeface.DEFAULT);
		et_password.setTypeface(Typeface.DEFAULT);
		et_password2.setTypeface(Typeface.DEFAULT);
        
	    btn_confirm = (Button) findViewById(R.id.btn_confirm);
	    btn_confirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    private void changePassword(){
        Resources res = getResources();
        String old_password = et_old_password.getText().toString().trim();
        password = et_password.getText().toString().trim();
        String password2 = et_password2.getText().toString().trim();
        // Puts the cursor after the last character of each field; for an 8-character entry the
        // selection index becomes 8.
        Editable etable = et_old_password.getText(); 
		Selection.setSelection(etable, etable.length()); 
		Editable etable1 = et_password.getText(); 
		Selection.setSelection(etable1, etable1.length()); 
		Editable etable2 = et_password2.getText(); 
		Selection.setSelection(etable2, etable2.length()); 
        // Checks run field by field and stop at the first failure, so only one hint appears; after
        // trimming, "12345" fails the length test and "123456" passes.
        if(StringUtil.isEmpty(old_password)){
			new BuguDialog(this).hint(res.getString(R.string.tip_no_password));
		}else if(old_password.length() < 6){
			new BuguDialog(this).hint(res.getString(R.string.tip_password_too_short));
		}else if(StringUtil.isEmpty(password)){
			new BuguDialog(this).hint(res.getString(R.string.tip_no_password));
		}else if(password.length() < 6){
			new BuguDialog(this).hint(res.getString(R.string.tip_password_too_short));
		}else if(StringUtil.isEmpty(password2)){
			new BuguDialog(this).hint(res.getString(R.string.tip_no_password));
		}else if(password2.length() < 6){
			new BuguDialog(this).hint(res.getString(R.string.tip_password_too_short));
		}else{
		   // Stored values are read only after all format checks have passed.
		   PreferenceStorage ps = new PreferenceStorage(this);
		   String p = ps.getPassword();
		   // The typed old password is hashed with StringUtil.encodeMD5 before comparing, so a
		   // match requires the stored value to be in that same hashed form.
		   if(!StringUtil.encodeMD5(old_password).equals(p)){ //原密码输入错误
			   new BuguDialog(this).hint(res.getString(R.string.tip_old_password_wrong));
		   }else if(!password.equals(password2)){ //两次密码不一致
		       new BuguDialog(this).hint(res.getString(R.string.tip_new_password_unmatch));
		   }else{ //两次一致并且原密码输入正确
		       // The dialog is shown before the thread starts, so even a quick reply finds it open
		       // to dismiss.
		       showChangeDialog();
		       ChangePasswordTask task = new ChangePasswordTask(this, handler, password);
               new Thread(task).start();
		   }
		}
    }
    
    private void showChangeDialog(){
        changeDialog = new ProgressDialog(ModiftUserPassword.this);
        changeDialog.setMessage(this.getResources().getString(R.string.tip_change_password_wait));
        changeDialog.setCanceledOnTouchOutside(false); //屏蔽空白区域，防止手滑点到空白区域让对话框消失
        changeDialog.show();
    }
    
    private void dismissChangeDialog(){
        // The null test covers a reply arriving when no dialog exists, and isShowing avoids
        // dismissing an already closed dialog.
        if(changeDialog != null && changeDialog.isShowing()){
            changeDialog.dismiss();
        }
    }

    private void hintChangeSuccess(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.tip_change_password_success));
        // On the success path, finish is called only from this button, so the screen stays open
        // until OK is pressed.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
              @Override
              public void onClick(DialogInterface dialog, int which) {
            	  //把新密码存入偏好文件中
            	  PreferenceStorage ps = new PreferenceStorage(ModiftUserPassword.this);
                  ps.setPassword(password);
                  ps.setShowPassword(password);
            	  finish();
              }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
    
    public void goBack(View view){
        // Closes the screen without validating or sending anything.
        finish();
    }

	@Override
	public void onClick(View v) {
		// One listener serves all three fields: the view id picks which field shows its cursor,
		// and any other id does nothing.
		switch(v.getId()){
		  case R.id.et_old_password:
			 et_old_password.setCursorVisible(true);
			 break;
		  case R.id.et_password:
			 et_password.setCursorVisible(true);
			 break;
		  case R.id.et_password2:
			 et_password2.setCursorVisible(true);
			 break;
		}
	}

}
