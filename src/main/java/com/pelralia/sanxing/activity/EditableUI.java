/*
 * Declares the back, save and cancel click callbacks, each taking the clicked View.
 */
package com.pelralia.sanxing.activity;

import android.view.View;

public interface EditableUI {
	public void goBack(View v);
	public void save(View v);
	public void cancel(View v);

}
