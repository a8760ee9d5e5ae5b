/*
 * Shows and edits the signed-in user's profile: nickname, account name, round avatar and sex, all
 * read from PreferenceStorage. Tapping the avatar opens a bottom dialog whose buttons start the
 * camera or the gallery. Either result goes to a square crop, whose returned bitmap is written as
 * a PNG in the icon directory, queued through ImageQueueDao and stored as the new photo name. Sex
 * and photo changes each start a ChangeUserInfoTask on a new thread, and its replies arrive on
 * handler, which shows a toast and, for 4369, redraws the avatar. initView must run before the
 * clicks and results use the views, res and ps.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.utils.StreamUtil;
import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.db.ImageQueueDao;
import com.pelralia.sanxing.domain.ImageQueue;
import com.pelralia.sanxing.engine.ChangeUserInfoTask;
import com.pelralia.sanxing.storage.FileStorage;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.pelralia.sanxing.utils.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.UUID;

public class PersonalData extends Activity implements View.OnClickListener{
	
	private Dialog dialog;
	
	/**
	 * The request codes tell apart the three results that onActivityResult handles; the password
	 * screen uses 4, which falls to the last branch there.
	 */
	private static final int REQUEST_CAPTURE = 2;
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_PICTURE_CUT = 3;
	/**
	 * tempFile keeps the camera output file between the camera request and its result, because the
	 * result intent is not read for REQUEST_CAPTURE.
	 */
	protected File tempFile;
	protected Resources res;
	
	private ImageView user_head_icon_iv;
	private TextView user_nickname_tv;
	private TextView user_account_tv;
	
	private RelativeLayout modify_nickname_rl;
	private RelativeLayout modify_password_rl;
	private RelativeLayout user_sex_man_rl;
	private RelativeLayout user_sex_women_rl;
	
	private ImageButton user_sex_man_btn;
	private ImageButton user_sex_women_btn;
	
	private PreferenceStorage ps;
	private String usernickName;
	private String nameString;
	private int userSex;
	
	private Button taking_pictures_btn;
	private Button from_the_album_to_choose_btn;
	private Button cancel_btn;
	/**
	 * avatar holds the cropped bitmap; saveImage compresses it, so it must be set before save is
	 * called.
	 */
	private Bitmap avatar;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage can touch views even though the tasks it is passed to run on worker
	 * threads.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(PersonalData.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			case 4369:
				// On 4369 the avatar is reloaded from the photo name now in preferences, which
				// save stores before the task starts, and clipped using half the width as radius,
				// e.g. a 120 px icon gets radius 60, a full circle.
				Bitmap bitmap=BitmapUtil.getBitmapIcon(getApplicationContext(), ps.getUserPhoto());
				Bitmap cutCircle=BitmapUtil.getRoundedCornerBitmap(bitmap,
						bitmap.getWidth()/2);
				user_head_icon_iv.setImageBitmap(cutCircle);
				Toast.makeText(PersonalData.this, "修改成功", Toast.LENGTH_SHORT).show();
				break;
			case 8738:
				Toast.makeText(PersonalData.this, "修改失败",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_data);
		// initView runs here, before onResume, so user_nickname_tv exists when onResume first sets
		// it.
		initView();
	}
	//每次回到该界面，重新从偏好读取昵称并显示到界面
	@Override
	protected void onResume() {
		super.onResume();
		ps = new PreferenceStorage(this);
		usernickName = ps.getUsernickname();
		if (StringUtil.isEmpty(usernickName)){
			user_nickname_tv.setText("");
		} else {
			user_nickname_tv.setText(usernickName);
		}
	}

	private void initView(){
		res = getResources(); 
		
		ps = new PreferenceStorage(this);
		usernickName = ps.getUsernickname();
		nameString = ps.getUsername();
		userSex = ps.getUserSex();
        
		user_nickname_tv = (TextView) findViewById(R.id.user_name);
		// When StringUtil.isEmpty reports the nickname empty, the label is set to blank text
		// instead.
		if (StringUtil.isEmpty(usernickName)){
			user_nickname_tv.setText("");
		} else {
			user_nickname_tv.setText(usernickName);
		}
		user_account_tv = (TextView) findViewById(R.id.now_account);
        user_account_tv.setText(nameString);
        
        user_head_icon_iv = (ImageView) findViewById(R.id.persion_ico_iv);
        user_head_icon_iv.setOnClickListener(this);
        
		// Same decode-and-clip as the 4369 handler branch, so the first avatar matches one drawn
		// after an upload.
		Bitmap bitmap=BitmapUtil.getBitmapIcon(this, ps.getUserPhoto());
		Bitmap cutCircle=BitmapUtil.getRoundedCornerBitmap(bitmap,
				bitmap.getWidth()/2);
		user_head_icon_iv.setImageBitmap(cutCircle);

		modify_nickname_rl=(RelativeLayout) findViewById(R.id.modify_name_rl); 
		modify_nickname_rl.setOnClickListener(this);
		
		modify_password_rl = (RelativeLayout) findViewById(R.id.modify_pwd_rl);
		modify_password_rl.setOnClickListener(this);
		

		user_sex_man_rl = (RelativeLayout) findViewById(R.id.sex_man_rl);
		user_sex_man_rl.setOnClickListener(this);
		
		user_sex_women_rl = (RelativeLayout) findViewById(R.id.sex_women_rl);
		user_sex_women_rl.setOnClickListener(this);
		
		user_sex_man_btn = (ImageButton) findViewById(R.id.sex_man_btn);
		user_sex_women_btn = (ImageButton) findViewById(R.id.sex_women_btn);
		
		// Only 1 and 2 change the markers; any other stored value leaves both buttons as the
		// layout declares them.
		if(userSex == 1){
			user_sex_man_btn.setVisibility(View.VISIBLE);
			user_sex_women_btn.setVisibility(View.INVISIBLE);
		}else if(userSex == 2){
			user_sex_man_btn.setVisibility(View.INVISIBLE);
			user_sex_women_btn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.persion_ico_iv:
			dialog = new Dialog(PersonalData.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater=LayoutInflater.from(this);
			View dialogView=inflater.inflate(R.layout.camero_icon_dailog, null);
			dialog.setContentView(dialogView);
			Window win = dialog.getWindow();
	        WindowManager.LayoutParams params = win.getAttributes();
	        win.setGravity(Gravity.BOTTOM);
	        win.setAttributes(params);
			 dialog.show();

			// The buttons are looked up in dialogView, not the activity layout; each avatar tap
			// builds a new dialog and listeners, and dialog points at the latest one, which
			// cameroOnClickListener dismisses.
			taking_pictures_btn = (Button) dialogView.findViewById(R.id.taking_pictures_btn);
			taking_pictures_btn.setOnClickListener(new cameroOnClickListener());
			from_the_album_to_choose_btn = (Button) dialogView
					.findViewById(R.id.from_the_album_to_choose_btn);
			from_the_album_to_choose_btn.setOnClickListener(new cameroOnClickListener());
			cancel_btn = (Button) dialogView.findViewById(R.id.cancel_btn);
			cancel_btn.setOnClickListener(new cameroOnClickListener());
			break;
		case R.id.modify_name_rl:
			Intent intent1 = new Intent(PersonalData.this, ModiftUserName.class);
			startActivity(intent1);
			break;
		case R.id.modify_pwd_rl:
			Intent intent2 = new Intent(PersonalData.this, ModiftUserPassword.class);
			// Code 4 has no branch of its own in onActivityResult, so a RESULT_OK reply from the
			// password screen also closes this screen with RESULT_OK.
			startActivityForResult(intent2, 4);
			break;
		case R.id.sex_man_rl:
			user_sex_man_btn.setVisibility(View.VISIBLE);
			user_sex_women_btn.setVisibility(View.INVISIBLE);
			// The marker and stored sex change before the task runs and stay as they are whatever
			// the handler later receives.
			ps.setUserSex(1);
			userSex = 1;
			modifyUserSex(userSex);
			break;
		case R.id.sex_women_rl:
			user_sex_man_btn.setVisibility(View.INVISIBLE);
			user_sex_women_btn.setVisibility(View.VISIBLE);
			ps.setUserSex(2);
			userSex = 2;
			modifyUserSex(userSex);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the new sex along with the nickname and photo name currently in preferences, so the
	 * task gets every field each time.
	 */
	private void modifyUserSex(int sex){
		ChangeUserInfoTask modifyTask = new ChangeUserInfoTask(this, handler, sex,
				ps.getUsernickname(), ps.getUserPhoto());
		new Thread(modifyTask).start();
	}
	
	class cameroOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.taking_pictures_btn:
							//用户点击了从照相机获取
				tempFile = new FileStorage().createTempFile();
				// If createTempFile returns null, no camera starts and the dialog stays open.
				if (tempFile != null) {
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent2, REQUEST_CAPTURE);
					dialog.dismiss();
				}
				break;
			case R.id.from_the_album_to_choose_btn:
					//用户点击了从图库选择图片。
				Intent intent3 = new Intent(Intent.ACTION_PICK);
				// The chosen image's Uri comes back in data.getData and goes straight to the crop.
				intent3.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent3, REQUEST_PICK_IMAGE);
				dialog.dismiss();
				break;
			case R.id.cancel_btn:
					//用户点击了取消
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	protected String saveImage() {
		File root, file;
		root = new FileStorage().getIconDir();
		// A random UUID name gives each saved crop its own file instead of overwriting the
		// previous one.
		String imageName = UUID.randomUUID().toString() + ".png";
		file = new File(root, imageName);
		if (!file.exists()) {
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(file);
				// PNG is lossless, so the quality argument 100 does not change the output.
				avatar.compress(Bitmap.CompressFormat.PNG, 100, os);
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				StreamUtil.safeClose(os);
			}
		}
		return imageName;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAPTURE) {
			if (tempFile != null && resultCode == Activity.RESULT_OK) {
				// The camera was told to write into tempFile through EXTRA_OUTPUT, so the crop
				// reads that file and does not look at data. A cancelled camera wrote nothing.
				startPhotoZoom(Uri.fromFile(tempFile));
			}
		} else if (requestCode == REQUEST_PICK_IMAGE) {
			// Null data, as on a cancelled pick, skips the crop.
			if (data != null) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
		} else if (requestCode == REQUEST_PICTURE_CUT) {
			// Because startPhotoZoom sets return-data, the crop hands back a Bitmap under the
			// extra "data" instead of a file.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap bmp = (Bitmap) bundle.getParcelable("data");
					if (bmp != null) {
						avatar = bmp;
						save();
					}
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// Any other request code reaches this branch; only RESULT_OK closes the screen and
			// passes RESULT_OK on to the caller.
			setResult(Activity.RESULT_OK);
			finish();
		}
		// super runs after whichever branch ran.
		super.onActivityResult(requestCode, resultCode, data);
	}
	private static final String TAG = "PersonalData";
	
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		int mIconSize = res.getDimensionPixelSize(R.dimen.icon_size);
		intent.putExtra("outputX", mIconSize);
		intent.putExtra("outputY", mIconSize);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_PICTURE_CUT);
	}
	
	public void save() {
		String imageName = saveImage();
		if (imageName != null) {
			if (!imageName.equals(ps.getUserPhoto())) {   //新图片名与原来的不同时，把新图片名加入图片队列
				ImageQueue iq = new ImageQueue();
				iq.setImageName(imageName);
				ImageQueueDao dao = new ImageQueueDao();
				dao.addImage(iq);
			}
			// The photo name is stored before the upload task starts, so the 4369 handler branch
			// loads the new image.
			ps.setUserPhoto(imageName);
			modifyUserPhoto(imageName);
			
		}
	}
	/**
	 * Builds the task from the stored sex and nickname plus the new photo name and runs it on its
	 * own thread, like modifyUserSex.
	 */
	private void modifyUserPhoto(String userPhoto) {
		// 添加修改头像的任务
		ChangeUserInfoTask modifyTask = new ChangeUserInfoTask(this, handler, ps.getUserSex(),
				ps.getUsernickname(), userPhoto);
		new Thread(modifyTask).start();
	}
	
	/**
	 * Public with a single View parameter, the form Android requires for a layout onClick handler.
	 */
	public void goBack(View v){
		this.finish();
	}
	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}
}
