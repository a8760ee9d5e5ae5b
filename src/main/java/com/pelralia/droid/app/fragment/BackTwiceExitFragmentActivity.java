/*
 * Activity base that exits on a second back press within two seconds. The first press sets once,
 * shows a hint toast (PadToast on pads) and schedules an ExitTimerTask on exitTimer that clears
 * once after 2000 ms. A press while once is still set calls onExit.
 */
package com.pelralia.droid.app.fragment;

import android.view.KeyEvent;
import android.widget.Toast;

import com.pelralia.droid.app.BuguApplication;
import com.pelralia.droid.ui.PadToast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Android的Activity基类 <br>
 * 可通过连按两次返回键来退出程序
 */
public abstract class BackTwiceExitFragmentActivity extends BuguFragmentActivity {

	private boolean once = false;
	private Timer exitTimer = new Timer();
	private ExitTimerTask exitTimerTask;

	public BackTwiceExitFragmentActivity() {
		super();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isHandled = true;
			if (!once) {
				once = true;
				BuguApplication app = (BuguApplication) getApplicationContext();
				if (app.isPad()) {
					PadToast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				}
				// Cancel any earlier pending reset so that only the newest 2000 ms window is
				// active.
				if (exitTimerTask != null) {
					exitTimerTask.cancel();
				}
				exitTimerTask = new ExitTimerTask();
				exitTimer.schedule(exitTimerTask, 2000);
			} else {
				onExit();
			}
		}
		return isHandled;
	}
	
	protected abstract void onExit();
	
	class ExitTimerTask extends TimerTask {

		public void run() {
			// Runs on the Timer thread, not the main thread, and reopens the first-press branch.
			once = false;
		}

	}

}
