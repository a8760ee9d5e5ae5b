/*
 * Base for edit screens: onCreate caches Resources in res for subclasses, goBack and cancel both
 * just finish, and save is left to each subclass. imageList is never filled here.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import java.util.List;

/**
 * Base of the edit screens (AddInfraredActivity). It sets no content view, so a subclass can
 * still call requestWindowFeature after super.onCreate.
 */
public abstract class EditableActivityTwo extends Activity implements EditableUI {

	protected Resources res;
	// 可选图标
	protected List<Bitmap> imageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// res is null until this runs, so subclasses must call super.onCreate before reading it.
		res = getResources();
	}

	@Override
	public void goBack(View v) {
		finish();
	}

	@Override
	public abstract void save(View v);

	@Override
	public void cancel(View v) {
		finish();
	}
}
