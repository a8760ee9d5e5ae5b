/*
 * Lets the user edit their nickname: the stored nickname is loaded from PreferenceStorage into a
 * text field whose cursor stays hidden until the field is tapped. On confirm, the trimmed text
 * goes to a ChangeUserInfoTask on a new thread, together with the stored sex and photo. The task
 * reports back through handler on the main thread. Only a success reply saves the nickname and
 * closes the screen. The usernickName field links the two steps: the success branch saves the
 * value captured at the most recent confirm.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.R;
import com.pelralia.sanxing.engine.ChangeUserInfoTask;
import com.pelralia.sanxing.storage.PreferenceStorage;

public class ModiftUserName extends Activity {
    
	/**
	 * These are the msg.what values the handler tells apart; any other value matches no case and
	 * is ignored.
	 */
	public static final int NET_ERROR = 0x0;//连接服务器失败
    public static final int CHANGE_SUCCESS = 0x1111;//修改用户信息成功
    public static final int CHANGE_FAIL = 0x2222;//修改用户信息失败
    
    private EditText modify_user_name_et;
    private Button confirm_btn;
    private ProgressDialog changeDialog;
    private PreferenceStorage ps;
    /**
     * Holds the stored nickname after initView, then the trimmed text from each confirm; the
     * success branch saves whatever this field holds when the reply arrives.
     */
    private String usernickName;
    
    /**
     * Built during field initialisation without a Looper argument, so it is bound to the thread
     * creating the activity; this lets the worker thread's results run UI work such as toasts and
     * finish().
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case NET_ERROR:
                    String tip_connect_server_fail = getResources().getString(R.string.tip_connect_server_fail);
                    Toast.makeText(ModiftUserName.this, tip_connect_server_fail, Toast.LENGTH_LONG).show();
                    break;
                case CHANGE_SUCCESS:
                	// The nickname is written only here, so a failed or unreachable request leaves
                	// the stored value unchanged.
                	PreferenceStorage ps = new PreferenceStorage(ModiftUserName.this);
                	ps.setUsernickname(usernickName);
                	Toast.makeText(ModiftUserName.this, "修改成功", Toast.LENGTH_LONG).show();
                	finish();
                    break;
                case CHANGE_FAIL:
                	 Toast.makeText(ModiftUserName.this, "修改失败", Toast.LENGTH_LONG).show();
                    break;
                
            }
        }
    };
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.modify_user_name);
        initView();
    }

    private void initView() {
    	ps = new PreferenceStorage(this);
		modify_user_name_et = (EditText) findViewById(R.id.modify_user_name_et);
		modify_user_name_et.setCursorVisible(false); //将光标隐藏
		
		// When StringUtil.isEmpty reports the stored nickname empty, the field is cleared instead
		// of being given that value.
		usernickName = ps.getUsernickname();
        if(StringUtil.isEmpty(usernickName)){
        	modify_user_name_et.setText("");
        }else{
        	modify_user_name_et.setText(usernickName);
        }
		
		modify_user_name_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cursor appears on the first tap and stays visible afterwards; nothing hides
				// it again.
				modify_user_name_et.setCursorVisible(true);
			}
		});

		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyUserName();
			}
		});
	}

	private void modifyUserName() {
		// Surrounding spaces are removed, so an entry of " ab " is sent and later saved as "ab".
		usernickName = modify_user_name_et.getText().toString().trim();
		
		// Sex and photo are re-read from preferences and sent as stored, so the nickname is the
		// only value taken from this screen.
		ChangeUserInfoTask task = new ChangeUserInfoTask(this, handler, ps.getUserSex(), 
				usernickName, ps.getUserPhoto());
		// The request runs off the main thread, and its outcome returns only through handler.
		new Thread(task).start();
	}

	private void showChangeDialog(){
        changeDialog = new ProgressDialog(ModiftUserName.this);
        changeDialog.setMessage(this.getResources().getString(R.string.tip_change_password_wait));
        changeDialog.setCanceledOnTouchOutside(false); //屏蔽空白区域，防止手滑点到空白区域让对话框消失
        changeDialog.show();
    }
    
    private void dismissChangeDialog(){
        if(changeDialog != null && changeDialog.isShowing()){
            changeDialog.dismiss();
        }
    }
    
    /**
     * 返回上一级
     * @param v
     */
    public void goBack(View v){
        // Closes the screen without sending or saving what was typed.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
    }
    
}
