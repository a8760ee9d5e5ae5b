/*
 * Runs the device upload task and then the image upload task on one background thread, both from a
 * fixed-delay schedule and on each start request. The single-thread executor means an immediate
 * run and a scheduled run never overlap.
 */
package com.pelralia.sanxing.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelralia.droid.utils.ThreadUtil;
import com.pelralia.sanxing.engine.SynchUpDeviceTask;
import com.pelralia.sanxing.engine.SynchUpImageTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 把本地修改过的设备、红外设备和头像上传到服务器。每次 startService 立即上传一次，之后每 30 秒一次，直到 stopService。
 */
public class SynchUpService extends Service {

	private static final String TAG = "SynchUpService";

	private static final int PERIOD_SECONDS = 30;

	private ScheduledExecutorService executor;

	private final Runnable synchUp = new Runnable() {
		@Override
		public void run() {
			// 出错的一次不能让后面的定时上传停掉
			try {
				new SynchUpDeviceTask(SynchUpService.this).run();
				new SynchUpImageTask(SynchUpService.this).run();
			} catch (RuntimeException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newSingleThreadScheduledExecutor();
		// The first scheduled run comes 30 seconds after creation, and each delay counts from the
		// end of the previous run, so slow uploads push later runs back.
		executor.scheduleWithFixedDelay(synchUp, PERIOD_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		executor.execute(synchUp);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		ThreadUtil.safeClose(executor);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
