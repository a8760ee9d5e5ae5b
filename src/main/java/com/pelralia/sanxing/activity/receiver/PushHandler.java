/*
 * Implemented by screens that react to a push message; MainActivity uses it only to show its
 * unread badge.
 */
package com.pelralia.sanxing.activity.receiver;

/**
 * 收到推送时由 MyXGPushNotificationReceiver 回调
 */
public interface PushHandler {

	void onPush(String msg);
}
