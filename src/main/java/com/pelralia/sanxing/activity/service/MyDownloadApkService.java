/*
 * Downloads the APK for the version named by the "remoteVersion" extra. It sets the file URL built
 * from that version, the APK flag and the /sanxing/apk folder on the inherited
 * DownloadFileService, then delegates to that service's onStartCommand.
 */
package com.pelralia.sanxing.activity.service;

import android.content.Intent;
import android.os.Bundle;

import com.pelralia.droid.net.DownloadFileService;

public class MyDownloadApkService extends DownloadFileService {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle bundle = intent.getExtras();
		String version = bundle.getString("remoteVersion");
		String fileUrl = "https://downloads.example/files/sanxing-" + version + ".apk";
		// 设置参数
		setApkFile(true);
		setFileUrl(fileUrl);
		setFileDir("/sanxing/apk");
		return super.onStartCommand(intent, flags, startId);
	}

}
