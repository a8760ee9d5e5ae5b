/*
 * Base activity that exits on a second back press within two seconds: the first press sets a flag,
 * shows a hint toast and schedules a timer task that clears the flag.
 */
package com.pelralia.droid.app;

import android.view.KeyEvent;
import android.widget.Toast;

import com.pelralia.droid.ui.PadToast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 两次按返回键退出应用
 */

public abstract class BackTwiceExitActivity extends BuguActivity {
	
	private boolean once = false;
	private Timer exitTimer = new Timer();
	private ExitTimerTask exitTimerTask;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!once) {
				once = true;
				BuguApplication app = (BuguApplication) getApplicationContext();
		    	if (app.isPad()) {
		    		PadToast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
		    	} else {
		    		Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
		    	}
				if (exitTimerTask != null) {
					exitTimerTask.cancel();
				}
				exitTimerTask = new ExitTimerTask();
				// Example: a press at t=0 sets once; a press at t=1.5s calls onExit, while a press
				// at t=2.5s finds once cleared and starts over.
				exitTimer.schedule(exitTimerTask, 2000);
			} else {
				onExit();
			}
		} else {
			handled = false;
		}
		return handled;
	}
	
	/**
	 * 一个不接受参数也没有返回值的方法
	 * 当返回键被按下两次后调用
	 */
	protected abstract void onExit();
	
	/**
	 * Runs on the Timer's own background thread and clears the enclosing activity's once flag.
	 */
	class ExitTimerTask extends TimerTask {

		@Override
		public void run() {
			once = false;
		}
		
	}
	
}
