/*
 * Forwards each received broadcast to a registered PushHandler as a fixed message string, ignoring
 * broadcasts until a handler is set.
 */
package com.pelralia.sanxing.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyXGPushNotificationReceiver extends BroadcastReceiver {

	/**
	 * Static, so a handler set through one instance is shared by every instance of this receiver.
	 */
	private static PushHandler handler;
	
	public void setHandler(PushHandler _handler) {
		handler = _handler;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Broadcasts arriving before setHandler are dropped, not queued.
		if (handler == null) {
			return;
		}
		handler.onPush("收到推送");
	}

}
