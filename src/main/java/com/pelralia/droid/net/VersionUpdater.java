/*
 * Performs the same version check as the service, driven by an object the caller holds. check()
 * stores the package name, URL and hint flag, then starts a plain thread running CheckVersionTask
 * and returns at once. That thread reads the local versionCode and the remote JSON. It then sends
 * message 0 to the handler when the remote code is higher. It sends message 1 when the app is up
 * to date, but only if hint is set. The handler shows the upgrade dialog or a toast, and the
 * dialog's positive button starts downloadService with remoteVersion.
 */
package com.pelralia.droid.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Check version through the version.json on the server.
 */
@Deprecated
public class VersionUpdater {
	
	private Context ctx;
	private String remoteVersion;
	private String url;
	private String packageName;
	private boolean hint;
	private Class downloadService;
	
	public VersionUpdater(Context ctx, Class downloadService){
		this.ctx = ctx;
		this.downloadService = downloadService;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * the dialog and toast run there. That thread must have a Looper.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showConfirmDialog();
			} else if (msg.what == 1) {
				Toast.makeText(ctx, "当前的版本是最新的", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("软件升级").setMessage("检测到软件有新版本，是否需要升级？");
		builder.setPositiveButton("立刻升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(ctx, downloadService);
				i.putExtra("remoteVersion", remoteVersion);
				ctx.startService(i);
			}
		});
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//do nothing
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 检查更新，不需要用户介入。已经是最新版本时，也不会给出提示
	 * @param packageName 
	 * @param url
	 */
	public void check(String packageName , String url){
		this.check(packageName, url, false);
	}
	
	/**
	 * 检查更新，可控是否提示用户。
	 * @param packageName 
	 * @param url
	 * @param hint 当已经是当前最新版本时，是否给出Toast提示该信息。
	 */
	public void check(String packageName , String url, boolean hint){
		this.packageName = packageName;
		this.url = url;
		this.hint = hint;
		CheckVersionTask task = new CheckVersionTask(); 
		new Thread(task).start();
	}
	
	class CheckVersionTask implements Runnable{

		@Override
		public void run() {
			PackageInfo pi = null;
			try {
				pi = ctx.getPackageManager().getPackageInfo(packageName , 0);
			} catch (PackageManager.NameNotFoundException ex) {
				//ignore
				Log.e("VersionUpdater", "package name not found", ex);
			}
			
			if(pi != null){
				int localCode = pi.versionCode;
				
				// remoteCode starts at 0, so a failed fetch or parse makes local < remote false.
				// For example, local 3 against remote 0 takes the up-to-date branch.
				int remoteCode = 0;
				try {
					HttpBroker broker = new HttpBroker();
					String s = broker.get(url);
					JSONObject result = new JSONObject(s);
					remoteCode = Integer.parseInt(result.getString("versionCode"));
					remoteVersion = result.getString("versionName");
				} catch (Exception e) {
					Log.e("VersionUpdater", "error", e);
				}
				
				if (localCode < remoteCode) {
					handler.sendEmptyMessage(0);
				} else {
					// Failures also reach this branch, so with hint set the up-to-date toast
					// appears even when the server could not be read.
					if (hint) {
						handler.sendEmptyMessage(1);
					}
				}
			}
		}
		
	}
	
}
