/*
 * Application subclass that exposes itself through a static accessor and holds app-wide flags. The
 * flags record login state, whether the next bind is the first one, and whether a device-data or
 * image upload is in progress. Callers read and set these plain booleans themselves, and no
 * locking is applied.
 */
package com.pelralia.sanxing;

import com.pelralia.droid.app.BuguApplication;

public class MyApplication extends BuguApplication {
	
	private static MyApplication instance;

	private boolean alreadyLogin = false;
	
	/**
	 * Starts as true, so code that asks isFirstBind before any setFirstBind call sees a first
	 * bind.
	 */
	private boolean firstBind = true;
	
	//用于标记正在上传数据，防止上传冲突。
	private boolean uploadingDevice = false;
	
	//用于标记正在上传图片，防止上传冲突。
	private boolean uploadingImage = false;
	
	public static MyApplication getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs, so it must not be used before the application
		// has been created.
		instance = this;
	}

	public boolean isFirstBind() {
		return firstBind;
	}

	public void setFirstBind(boolean firstBind) {
		this.firstBind = firstBind;
	}

	
	public boolean isUploadingDevice() {
		return uploadingDevice;
	}

	public void setUploadingDevice(boolean uploadingDevice) {
		this.uploadingDevice = uploadingDevice;
	}

	
	public boolean isAlreadyLogin() {
		return alreadyLogin;
	}

	public void setAlreadyLogin(boolean alreadyLogin) {
		this.alreadyLogin = alreadyLogin;
	}

	public boolean isUploadingImage() {
		return uploadingImage;
	}

	public void setUploadingImage(boolean uploadingImage) {
		this.uploadingImage = uploadingImage;
	}

}
