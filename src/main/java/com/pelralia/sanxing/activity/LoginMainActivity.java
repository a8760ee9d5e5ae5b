/*
 * Plays a looping background video on a SurfaceView and offers buttons that open the phone login
 * screen and the registration screen. If the intent does not flag a username or password error and
 * both stored credentials are non-empty, the activity skips straight to the phone login screen and
 * closes. A second back press within 2000 ms exits the app: with the reLogin extra it first stops
 * both services and closes the database, then kills the process 300 ms later. The MediaPlayer
 * exists only between surfaceCreated and surfaceDestroyed, and onDestroy releases it if it is
 * still held.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.db.DBHelper;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.service.NetworkService;
import com.pelralia.sanxing.service.SynchUpService;
import com.pelralia.sanxing.storage.PreferenceStorage;

public class LoginMainActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

	/**
	 * Starting at 0 makes the first back press always show the exit tip, because the current time
	 * minus 0 is far above 2000.
	 */
	private long mLastPressTime = 0;
	private static final int IS_LOGIN_SUCCESS = 0;
	private Button login_main_reg_btn;
	private InfraredDeviceDao dao; 

	 private boolean isUserOrPasswordError = false;
	 private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_main);
		initDb();
		initView();
	}
	private void initDb(){
		dao = new InfraredDeviceDao(LoginMainActivity.this);
	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean consumed = false;
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            // Example: a press at 10000 ms shows the tip and is recorded, a press at 11500 ms
	            // is 1500 apart and exits, and a press at 12500 ms is 2500 apart and shows the tip
	            // again.
	            if (System.currentTimeMillis() - mLastPressTime > 2000) {
	                Toast.makeText(this, getResources().getString(R.string.tip_exit), Toast.LENGTH_SHORT).show();
	                mLastPressTime = System.currentTimeMillis();
	            } else {
	                exitApp();
	                onBackPressed();
	            }
	            consumed = true;
	        } else consumed = super.onKeyDown(keyCode, event);
	        return consumed;
	    }
	
	private void exitApp(){
		// The services are stopped and the database closed only when the activity was started with
		// reLogin true; otherwise the process is killed with them still running.
		boolean reLogin = getIntent().getBooleanExtra("reLogin", false);
		if(reLogin){
			stopService(new Intent(this, SynchUpService.class));
			stopService(new Intent(this, NetworkService.class));
			DBHelper.getInstance().closeDB();
		}
		// Posting with a delay lets the onBackPressed call that follows exitApp run before the
		// process is killed.
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		    	android.os.Process.killProcess(android.os.Process.myPid());
		    }
		}, 300);
	}
	private void initView() {
		intent = this.getIntent();
		if (intent != null) {
			isUserOrPasswordError = intent.getBooleanExtra("isUserOrPasswordError", false);
		}
		surface = (SurfaceView) findViewById(R.id.surface);
		surfaceHolder = surface.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		login_mian_btn = (Button) findViewById(R.id.login_mian_btn);
		login_mian_btn.setOnClickListener(this);
		login_main_reg_btn = (Button) findViewById(R.id.login_main_reg_btn1);
		login_main_reg_btn.setOnClickListener(this);
		 
		// When the caller sets isUserOrPasswordError, the stored credentials are ignored and the
		// user stays on this screen.
		if (!isUserOrPasswordError) {
			autoLogin();
		}
	}

	private void autoLogin() {
			PreferenceStorage ps = new PreferenceStorage(this);
			String username = ps.getUsername();
			String password = ps.getPassword();

			// The credentials are only checked here, not passed on, and finish removes this screen
			// so back does not return to it.
			if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)) {
				Intent intent = new Intent(getApplicationContext(), PhoneLoginMainActivity.class);
				ActivityOptions opts = ActivityOptions.makeCustomAnimation(LoginMainActivity.this,
			            R.anim.hold, R.anim.hold);
				startActivity(intent,opts.toBundle());
				finish();
			}
	}

	private Button login_mian_btn;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_mian_btn:
			Intent intent = new Intent(this, PhoneLoginMainActivity.class);
			// The request code is never checked in onActivityResult; only the result code matters.
			startActivityForResult(intent, IS_LOGIN_SUCCESS);
			break;
		case R.id.login_main_reg_btn1:
			Intent intents = new Intent(this, PhoneRegisterMainActivity.class);
			startActivity(intents);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Any RESULT_OK closes this screen, whatever the request code; other results leave it
		// open.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;
		default:
			break;
		}
	}

	 private SurfaceView surface;
	 private MediaPlayer player;
	 private SurfaceHolder surfaceHolder;

	 @Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// 创建一个资源文件player对象
			player = MediaPlayer.create(this, R.raw.voide4);  
			// 设置多媒体流的类型
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 设置播放画面
			player.setDisplay(surfaceHolder);
			try {
				player.start();
				// Looping is set after start, so the clip repeats from its first run.
				player.setLooping(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The player shows on this surface; surfaceCreated makes a new one when it comes back.
			player.release();
			player = null;
		}
		
		@Override
			protected void onDestroy() {
				super.onDestroy();
				// The player is null if the surface was never created or is gone.
				if (player != null) {
					// The player is stopped only while it is playing, and it is released in either
					// case.
					if(player.isPlaying()){
						player.stop();
					}
					player.release();
				}
			}

}
