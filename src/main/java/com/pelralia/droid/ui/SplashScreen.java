/*
 * Shows a splash dialog for a set time, with an optional window animation. show runs the build on
 * the UI thread, and a Handler created there posts removeSplashScreen after the delay. Removal
 * dismisses the dialog, clears splashDialog and calls the listener. The listener is read only when
 * removal runs, so it must be set before the delay ends.
 */
package com.pelralia.droid.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelralia.droid.R;

/**
 * Shows an image in a full-screen, non-cancelable dialog over the activity, then dismisses it
 * after a delay and notifies the listener. If the activity's window goes first (e.g. on
 * rotation), the dialog goes with it and the listener is not notified.
 */
public class SplashScreen {
	
	private Dialog splashDialog;
	private Activity activity;
	
	/**
	 * Animation codes for show. Any other value, such as the 0 used by the shorter overloads, sets
	 * no window animation.
	 */
	public static final int SLIDE_LEFT = 1;
	public static final int SLIDE_UP = 2;
	public static final int FADE_OUT = 3;

	public SplashScreen(Activity activity) {
		this.activity = activity;
	}
	
	public void show(final int imageResource){
		// Defaults to 3000 ms with no animation.
		show(imageResource, 3000, 0);
	}
	
	public void show(final int imageResource, final long millis){
		show(imageResource, millis, 0);
	}
	
	/**
	 * The work is wrapped in a Runnable so show can be called from any thread; runOnUiThread runs
	 * it at once when already on the UI thread.
	 */
	public void show(final int imageResource, final long millis, final int animation){
		Runnable runnable = new Runnable(){
			
            public void run() {
            	Display display = activity.getWindowManager().getDefaultDisplay();
                // Create the layout for the dialog 
                LinearLayout root = new LinearLayout(activity);
                // The minimum size is taken from the display so the background image covers the
                // screen.
                root.setMinimumHeight(display.getHeight());
                root.setMinimumWidth(display.getWidth());
                root.setOrientation(LinearLayout.VERTICAL);  
                root.setBackgroundColor(Color.BLACK);  
                root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.0F));   
                // This replaces the black background set above with the image.
                root.setBackgroundResource(imageResource);

                // Create the dialog 
                splashDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                
                //实现动画效果
                Window window = splashDialog.getWindow();
                switch(animation){
                	case SLIDE_LEFT:
                		window.setWindowAnimations(R.style.bugu_dialog_anim_slide_left);
                		break;
                	case SLIDE_UP:
                		window.setWindowAnimations(R.style.bugu_dialog_anim_slide_up);
                		break;
                	case FADE_OUT:
                		window.setWindowAnimations(R.style.bugu_dialog_anim_fade_out);
                		break;
                }
               
                // The dialog is made full-screen only when the activity's window already is.
                if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) { 
                    splashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   
                }
                splashDialog.setContentView(root);  
                // The back key cannot dismiss it, so only the timer or the window detaching ends
                // it.
                splashDialog.setCancelable(false);
                splashDialog.show();
                
                // Set Runnable to remove splash screen
                Handler handler = new Handler();      
                handler.postDelayed(new Runnable() {  
                    public void run() {  
                        removeSplashScreen();  
                    }  
                }, millis);  
                // When the activity's decor view detaches, the pending removal is dropped and the
                // dialog is dismissed, but splashDialog is not cleared.
                activity.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    public void onViewAttachedToWindow(View v) {
                    }

                    public void onViewDetachedFromWindow(View v) {
                        handler.removeCallbacksAndMessages(null);
                        if (splashDialog != null) {
                            splashDialog.dismiss();
                        }
                    }
                });
            }	        
	    };
	    
	    activity.runOnUiThread(runnable);
	}
      
    private void removeSplashScreen() {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
            splashDialog = null;
        }
        
        // The listener is called even when the dialog was no longer showing.
        if(mOnSplashScreenListener != null){
        	mOnSplashScreenListener.onRemove();
        }
    }

    private OnSplashScreenListener mOnSplashScreenListener;
	public OnSplashScreenListener getOnSplashScreenListener() {
		return mOnSplashScreenListener;
	}

	public void setOnSplashScreenListener(
			OnSplashScreenListener mOnSplashScreenListener) {
		this.mOnSplashScreenListener = mOnSplashScreenListener;
	}

	public interface OnSplashScreenListener{
		public void onRemove();
	}
}
