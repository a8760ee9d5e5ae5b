/*
 * Static helpers for launching another installed app and reading an app's package information.
 * Both launch methods start an activity from the given context. Any failure to start it is caught
 * and shown to the user as a short toast: a PadToast when the application reports a pad, and a
 * standard Toast otherwise. getPackageInfo logs a missing package and returns null instead of
 * throwing.
 */
package com.pelralia.droid.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.pelralia.droid.app.BuguApplication;
import com.pelralia.droid.ui.PadToast;

/**
 * App util
 */
public final class AppUtil {

	/**
	 * Opens another app
	 * @param context the current context
	 * @param packageName the name of package which will open
	 * @param className the name of class which will open
	 *  
	 */
	@Deprecated
	public static void openOtherApp(Context context, String packageName, String className) {
		// Targets an exact activity class inside the package, unlike the two-argument overload,
		// which lets the package manager pick the launch activity.
		ComponentName comp = new ComponentName(packageName, className);
		Intent intent = new Intent();
		intent.setComponent(comp);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// The application object must be a BuguApplication. Any other class throws
			// ClassCastException from inside the catch block, and that exception is not handled.
			BuguApplication app = (BuguApplication)context.getApplicationContext();
			if(app.isPad()){
				PadToast.makeText(context, "无法打开App！请检查是否已安装", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "无法打开App！请检查是否已安装", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Opens another app
	 * @param context the current context
	 * @param packageName the name of package which will open 
	 *  
	 */
	public static void openOtherApp(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();  
		// Returns null when the package has no launchable activity. The failure from startActivity
		// then lands in the catch below, and the same toast is shown.
		Intent intent = pm.getLaunchIntentForPackage(packageName);  
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			BuguApplication app = (BuguApplication)context.getApplicationContext();
			if(app.isPad()){
				PadToast.makeText(context, "无法打开App！请检查是否已安装", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "无法打开App！请检查是否已安装", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Get package info
	 * @param context the current context
	 * @param pkgName the name of package
	 * @return the information about package
	 * 
	 */
	public static PackageInfo getPackageInfo(Context context, String pkgName) {
		PackageInfo androidPackageInfo = null;
		try {
			androidPackageInfo = context.getPackageManager().getPackageInfo(
					pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("VersionUpdater", "package name not found", e);
		}
		// Null when the package is not installed, so callers must check for null before reading
		// fields.
		return androidPackageInfo;
	}
}
