/*
 * Process-wide singleton, created when the class loads so getInstance never returns null, that
 * appends each Activity passed to addActivity to one list in call order, keeping duplicates.
 */
package com.calderio.android;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 记录打开过的Activity
 */
public class MyActivityManager {

	private static MyActivityManager instance = new MyActivityManager();

	private List<Activity> activities = new ArrayList<Activity>();

	private MyActivityManager() {
	}

	public static MyActivityManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
