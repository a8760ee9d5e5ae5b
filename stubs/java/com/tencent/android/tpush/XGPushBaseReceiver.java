/*
 * Stand-in for the XG push SDK's XGPushBaseReceiver: only the members this app calls.
 * onReceive turns a broadcast into one callback:
 *   action com.tencent.android.tpush.action.PUSH_MESSAGE, extras "content", "custom_content"
 *     -> onTextMessage;
 *   action com.tencent.android.tpush.action.FEEDBACK, int extra "feedback_type" (1 register,
 *     2 unregister, 3 set tag, 4 delete tag, 5 notification clicked, 6 notification shown),
 *     int extra "errorCode", String extra "tagName" -> the matching callback.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content"),
					intent.getStringExtra("custom_content")));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			int errorCode = intent.getIntExtra("errorCode", 0);
			String tagName = intent.getStringExtra("tagName");
			switch (intent.getIntExtra("feedback_type", 0)) {
			case 1:
				onRegisterResult(context, errorCode, new XGPushRegisterResult());
				break;
			case 2:
				onUnregisterResult(context, errorCode);
				break;
			case 3:
				onSetTagResult(context, errorCode, tagName);
				break;
			case 4:
				onDeleteTagResult(context, errorCode, tagName);
				break;
			case 5:
				onNotifactionClickedResult(context, new XGPushClickedResult());
				break;
			case 6:
				onNotifactionShowedResult(context, new XGPushShowedResult());
				break;
			default:
				break;
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
