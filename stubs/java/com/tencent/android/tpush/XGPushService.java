/*
 * Stand-in for the XG push SDK's push service: it hands a message that the push server sent to this phone to the
 * app, as the SDK does, in a broadcast with action com.tencent.android.tpush.action.PUSH_MESSAGE (extras "content"
 * and "custom_content", the key-value JSON text) kept to the app's package, so every receiver that the manifest
 * registers for that action gets it (XGPushBaseReceiver turns it into onTextMessage).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushService {

	public static void deliver(Context context, String content, String customContent) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("content", content);
		intent.putExtra("custom_content", customContent);
		context.sendBroadcast(intent);
	}
}
