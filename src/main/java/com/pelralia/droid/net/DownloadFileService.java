/*
 * Abstract Service that downloads one file to external storage while showing progress in a
 * notification. onStartCommand builds the notification and its RemoteViews, then starts
 * DownloadFileTask on a worker thread. The worker writes the file and posts messages to handler,
 * which runs on the main thread and updates progress (what 1), finishes (what 0) or reports
 * failure (what 2). fileUrl and fileDir must be set, and optionally fileName, apkFile and
 * smallLogoResource, before the task reads them. On success an APK goes to the package installer
 * and any other file gets a toast; either way the service stops itself.
 */
package com.pelralia.droid.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelralia.droid.R;
import com.pelralia.droid.app.BuguApplication;
import com.pelralia.droid.ui.PadToast;
import com.pelralia.droid.utils.StreamUtil;
import com.pelralia.droid.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 文件下载的Service
 */
public abstract class DownloadFileService extends Service {

	/** Log日志标记 */
	private static final String TAG = "DownloadFileService";
	/** 通知对象的ID */
	private static final int NOTIFICATION_ID = 1415926;
	/** 下载的进度百分比 */
	private int finishPercent = 0;
	/** 消息响应处理器 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				// The what values: 0 carries the finished File in obj, 1 only signals that
				// finishPercent changed, and 2 carries the failure text in obj.
				switch (msg.what) {
				case 0:
					// 下载完成消息
					nm.cancel(NOTIFICATION_ID);
					if (isApkFile()) {
						installApk((File) msg.obj, DownloadFileService.this);
					} else {
						BuguApplication app = (BuguApplication) getApplicationContext();
						if (app.isPad()) {
							PadToast.makeText(
									DownloadFileService.this,
									getResources().getString(
											R.string.bugu_download_finish),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									DownloadFileService.this,
									getResources().getString(
											R.string.bugu_download_finish),
									Toast.LENGTH_SHORT).show();
						}
					}
					// The service stops only after the notification is cancelled and the result is
					// shown.
					stopSelf();
					break;
				// Reads finishPercent written by the worker thread. The layout is refilled and
				// re-posted under the same NOTIFICATION_ID, which replaces the notification
				// already shown.
				case 1:
					// 更新进度百分比消息
					views.setImageViewResource(R.id.bugu_download_image,
							getSmallLogoResource());
					views.setTextViewText(
							R.id.bugu_download_text,
							getResources().getString(
									R.string.bugu_download_percent)
									+ finishPercent + "%");
					// A max of 100 with indeterminate false makes the bar show finishPercent
					// directly as a percentage.
					views.setProgressBar(R.id.bugu_download_progress, 100,
							finishPercent, false);
					notification.contentView = views;
					nm.notify(NOTIFICATION_ID, notification);
					break;
				// Failure uses the platform Toast even on pads, then removes the notification and
				// stops the service.
				case 2:
					// 下载失败消息
					Toast.makeText(DownloadFileService.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
					nm.cancel(NOTIFICATION_ID);
					stopSelf();
					break;
				}
			}
		}
	};
	/** 下载的源URL地址 */
	private String fileUrl;
	/** 下载的文件所保存的目录名 */
	private String fileDir;
	/** 文件名称 */
	private String fileName;
	/** 是否是更新Apk文件 */
	private boolean apkFile;
	/** 通知栏中显示的小图标 */
	private int smallLogoResource;
	/** 远程视图对象 */
	private RemoteViews views;
	/** 通知对象 */
	private Notification notification;
	/** 通知服务管理器 */
	private NotificationManager nm;

	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		views = new RemoteViews(this.getPackageName(), R.layout.bugu_download);
		// 创建Notification对象
		notification = new Notification();
		// The system download icon is the status-bar icon; smallLogoResource is used only inside
		// the custom layout.
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = getResources().getString(
				R.string.bugu_download_ticker);
		notification.when = System.currentTimeMillis();
		notification.contentView = views;
		// 得到通知管理器对象
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 将Notification显示在通知栏中
		nm.notify(NOTIFICATION_ID, notification);
		// 调用下载文件的方法
		handler.sendEmptyMessage(1);
		// The what-1 message just sent fills the layout with 0% before any bytes arrive. The
		// download then runs on its own thread because network I/O is not allowed on the main
		// thread.
		DownloadFileTask downloading = new DownloadFileTask();
		new Thread(downloading).start();

		// START_REDELIVER_INTENT makes the system restart the service with the same intent if it
		// is killed, which runs onStartCommand and a new download again.
		return Service.START_REDELIVER_INTENT;
	}

	/**
	 * 安装相应的Apk程序
	 * 
	 * @param file
	 *            apk文件
	 * @param context
	 *            Android上下文
	 */
	private void installApk(File file, Context context) {
		// ACTION_VIEW on a file URI with the package-archive MIME type opens the system installer.
		// NEW_TASK is needed because the caller passes the Service as context, not an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}

	/**
	 * 获取下载的源URL地址
	 * 
	 * @return 下载的源URL地址
	 */
	public String getFileUrl() {
		return fileUrl;
	}

	/**
	 * 设置下载的源URL地址
	 * 
	 * @param fileUrl
	 *            下载的源URL地址
	 */
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	/**
	 * 获取下载的文件所保存的目录名称
	 * 
	 * @return 下载的文件所保存的目录名称
	 */
	public String getFileDir() {
		return fileDir;
	}

	/**
	 * 设置下载的文件所保存的目录名称
	 * 
	 * @param fileDir
	 *            下载的文件所保存的目录名称
	 */
	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	/**
	 * 获取下载的文件名
	 * 
	 * @return 下载的文件名
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 设置下载的文件名
	 * 
	 * @param fileName
	 *            下载的文件名
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 是否等于Apk文件
	 * 
	 * @return 是Apk文件则返回true,否则返回false
	 */
	public boolean isApkFile() {
		return apkFile;
	}

	/**
	 * 设置是否是Apk文件
	 * 
	 * @param apkFile
	 *            是Apk文件设置true,否则设置为false
	 */
	public void setApkFile(boolean apkFile) {
		this.apkFile = apkFile;
	}

	/**
	 * 获取通知中显示的小图片资源
	 * 
	 * @return 小图片资源ID
	 */
	public int getSmallLogoResource() {
		// Zero means unset, since resource IDs are never 0, so the system download icon is
		// substituted and remembered.
		if (smallLogoResource == 0) {
			smallLogoResource = android.R.drawable.stat_sys_download;
		}
		return smallLogoResource;
	}

	/**
	 * 设置通知中显示的小图片资源
	 * 
	 * @param smallLogoResource
	 *            小图片资源ID
	 */
	public void setSmallLogoResource(int smallLogoResource) {
		this.smallLogoResource = smallLogoResource;
	}

	/**
	 * 下载文件的异步任务类
	 */
	class DownloadFileTask implements Runnable {

		public void run() {
			// Files go under the external storage root in fileDir, which is created together with
			// its parents if missing.
			File baseDir = Environment.getExternalStorageDirectory();
			File dir = new File(baseDir, fileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// With no fileName set, the name is derived from the URL by StringUtil.getFilename and
			// stored back into the field.
			if (StringUtil.isEmpty(fileName)) {
				fileName = StringUtil.getFilename(fileUrl);
			}
			File retFile = new File(baseDir, fileDir + "/" + fileName);
			// An earlier file with the same name is removed so the download starts from an empty
			// file.
			if (retFile.exists()) {
				retFile.delete();
			}
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(fileUrl);
			InputStream in = null;
			FileOutputStream fout = null;
			try {
				HttpResponse resp = client.execute(get);
				HttpEntity entity = resp.getEntity();
				// getContentLength returns -1 when the server sends no length. The percent is then
				// negative, so no progress message is sent until the end.
				long totalSize = entity.getContentLength();
				in = entity.getContent();
				retFile.createNewFile();
				fout = new FileOutputStream(retFile);
				long finish = 0;
				byte[] b = new byte[1024];
				int ch = -1;
				while ((ch = in.read(b)) != -1) {
					fout.write(b, 0, ch);
					finish += ch;
					// For example, 52,000 of 1,000,000 bytes gives 5 percent. A message is posted
					// only when the percent rises at least 5 above the last posted value, which
					// keeps updates to about 20.
					int percent = (int) ((finish / (double) totalSize) * 100);
					if (percent - finishPercent >= 5) {
						finishPercent = percent;
						handler.sendEmptyMessage(1);
					}
				}
				fout.flush();
				fout.close();
				in.close();
				// obtainMessage puts retFile in obj for the what-0 branch, which needs it for
				// installation.
				Message msg = handler.obtainMessage(0, retFile);
				handler.sendMessage(msg);
			} catch (IOException ex) {
				// Only IOException is caught here; the failure text comes from resources and goes
				// to the what-2 branch.
				Log.e(TAG, ex.getMessage(), ex);
				Message msg = handler.obtainMessage(2, getResources()
						.getString(R.string.bugu_download_fail));
				handler.sendMessage(msg);
			} finally {
				// safeClose repeats the closes done on success and covers the failure path.
				// Shutting down the connection manager releases this task's own client.
				StreamUtil.safeClose(fout);
				StreamUtil.safeClose(in);
				client.getConnectionManager().shutdown();
			}
		}

	}

}
