/*
 * Starts a chosen activity with CLEAR_TOP and an int "flag" extra set to EXIT_APPLICATION (255),
 * which that activity can read.
 */
package com.pelralia.droid.app;

import android.content.Context;
import android.content.Intent;

/**
 * @ClassName: AppExit
 * @Description: 退出应用程序的处理类（需要根据个人实际的项目进行相应调整）
 */
public class AppExit {
	
	public static final int EXIT_APPLICATION = 255;

	private Context mContext;

	/**
	 * 构造方法
	 */
	public AppExit(Context context) {
		mContext = context;
	}

	/**
	 * @Title: exit
	 * @Description: 清除应用程序的历史记录后，重新打开应用
	 */
	public void exit(Class<?> activityClass) {
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, activityClass);
		// If an instance of activityClass is already in the task, the activities above it are
		// finished.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("flag", EXIT_APPLICATION);
		mContext.startActivity(mIntent);
	}
	
}
