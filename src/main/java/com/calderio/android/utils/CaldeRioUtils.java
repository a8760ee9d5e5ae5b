/*
 * Screen helpers: one pins an activity to portrait, the other tests whether the screen-size class
 * is extra large.
 */
package com.calderio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * 屏幕相关工具
 */
public class CaldeRioUtils {

	public static void setPortraitOrientationEnabled(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static boolean isScreenXLarge(Context context) {
		// The size class sits in the low bits of screenLayout beside other flags, so it is masked
		// out first; without the mask those flags would break the equality.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
}
