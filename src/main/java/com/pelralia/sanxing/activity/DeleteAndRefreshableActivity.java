/*
 * Base FragmentActivity that gives subclasses a confirm-delete popup anchored at the bottom and a
 * timed refresh progress dialog. Each show method first dismisses any instance still on screen and
 * then replaces the field, so at most one of each is tracked.
 */
package com.pelralia.sanxing.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public abstract class DeleteAndRefreshableActivity extends FragmentActivity {
	
	/**
	 * Posted to the caller's handler. That handler must act on it, for example by calling
	 * dismissRefreshDialog, because nothing here closes the dialog.
	 */
	public static final int DISMISS_REFRESH_DIALOG = 0xFFFF;
	
	protected PopupWindow mConfirmDeleteWindow;
	protected ProgressDialog mRefreshDialog;
	
	public void showConfirmDeleteWindow(View contentView, View locationView) {
		dismissConfirmDeleteWindow();
		mConfirmDeleteWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background, even an empty one, together with focus lets outside touches and Back close
		// the popup.
		mConfirmDeleteWindow.setBackgroundDrawable(new BitmapDrawable());
		mConfirmDeleteWindow.setFocusable ( true );
		mConfirmDeleteWindow.showAtLocation(locationView, Gravity.BOTTOM, 0, 0);
	}
	
	public void dismissConfirmDeleteWindow() {
		if(mConfirmDeleteWindow != null && mConfirmDeleteWindow.isShowing()){
			mConfirmDeleteWindow.dismiss ();
		}
	}
	
	public void showRefreshDialog(Handler handler) {
		dismissRefreshDialog();
		mRefreshDialog = new ProgressDialog(this);
		mRefreshDialog.setMessage( getResources().getString(R.string.refresh_tip) );
		mRefreshDialog.setCanceledOnTouchOutside(false);
		mRefreshDialog.show();
		// Fires 1500 ms after show. The dialog stays up until the given handler reacts.
		handler.sendEmptyMessageDelayed(DISMISS_REFRESH_DIALOG, 1500);
	}
	
	public void dismissRefreshDialog() {
		if(mRefreshDialog != null && mRefreshDialog.isShowing()){
			mRefreshDialog.dismiss ();
		}
	}
}
