/*
 * Reads a download service class name, a package name, a URL, a notify flag and a dialog theme
 * from the start intent. It then loads that class and the installed package's versionCode before
 * starting CheckVersionTask. The task fetches JSON from the URL off the main thread and compares
 * its versionCode with the local one. If the remote code is higher, a system-alert dialog offers
 * to start the download service. Otherwise a toast is shown, but only when the notify flag is set.
 * The local code is stored before the task runs; the task writes the remote code and name, which
 * the dialog later reads.
 */
package com.pelralia.droid.net;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelralia.droid.R;

import org.json.JSONObject;

/**
 * Check version through the version.json on the server.
 */
public class VersionCheckService extends Service {
	
	private static final String TAG = "VersionCheckService";
	
	public static final String CLASS_DOWNLOAD = "download";
	public static final String TARGET_PACKAGE = "package";
	public static final String URL_STRING = "urlString";
	public static final String NOTIFICATION = "notification";
	public static final String THEME = "theme";
	
	private Class<?> mDownloadClass;
	//android:versionCode in AndroidManifest.xml
	private int mLocalCode;
	//versionCode in version.json
	private int mRemoteCode;
	//versionName in version.json
	private String mRemoteVersion;
	//display hint message about the version or not
	private boolean isNotify;
	//theme of the confirmation dialog. set 0 to use default
	private int mDialogTheme;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the class cannot be loaded, mDownloadClass stays null and the service does nothing
		// more for this start.
		String className = intent.getStringExtra(CLASS_DOWNLOAD);
		try {
			mDownloadClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		if (mDownloadClass != null) {
			String packageName = intent.getStringExtra(TARGET_PACKAGE);
			String url = intent.getStringExtra(URL_STRING);
			isNotify = intent.getBooleanExtra(NOTIFICATION, false);
			mDialogTheme = intent.getIntExtra(THEME, 0);
			PackageInfo info = null;
			try {
				info = getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			// Without package info, for example when the package is not installed, no check is
			// started.
			if (info != null) {
				mLocalCode = info.versionCode;
				// AsyncTask must be started on the main thread, which is the thread onStartCommand
				// runs on.
				new CheckVersionTask().execute(url);
			}
		}
		//not restart when killed
		return START_NOT_STICKY;
	}
	
	class CheckVersionTask extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				HttpBroker broker = new HttpBroker();
				String s = broker.get(urls[0]);
				JSONObject json = new JSONObject(s);
				// versionCode is read as a string and parsed. If the fetch or parse fails,
				// mRemoteCode keeps its earlier value (0 on the first run). With local 5 and
				// remote still 0, the check then takes the no-update path.
				mRemoteCode = Integer.parseInt(json.getString("versionCode"));
				mRemoteVersion = json.getString("versionName");
			} catch (Exception e) {
				//just ignore
				Log.e(TAG, e.getMessage(), e);
			}
			// The comparison is strict, so equal codes count as up to date: local 12 and remote 12
			// give false.
			if (mLocalCode < mRemoteCode) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// This runs on the main thread, where the dialog and toast can be created.
			if (result) {
				showConfirmDialog();
			} else {
				if (isNotify) {
					Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.bugu_version_no_new), 
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	@SuppressLint("NewApi")
	private void showConfirmDialog() {
		AlertDialog.Builder builder;
		// The Builder constructor that takes a theme exists only from API 11. A theme of 0 falls
		// back to the default constructor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDialogTheme != 0) {
			builder = new AlertDialog.Builder(getApplicationContext(), mDialogTheme);
		} else {
			builder = new AlertDialog.Builder(getApplicationContext());
		}
		builder.setMessage(getResources().getString(R.string.bugu_version_found_new));
		builder.setPositiveButton(getResources().getString(R.string.bugu_version_upgrade_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen download service receives the remote versionName under the key
				// "remoteVersion".
				Intent intent = new Intent(getApplicationContext(), mDownloadClass);
				intent.putExtra("remoteVersion", mRemoteVersion);
				startService(intent);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.bugu_version_next_time), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//do nothing
			}
		});
		Dialog dialog = builder.create();
		//a service has no activity window, so show the dialog as a system alert window
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
}
