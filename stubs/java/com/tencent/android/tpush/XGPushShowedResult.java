/*
 * Stand-in for the XG push SDK's XGPushShowedResult (a notification-shown result): the app reads none of its members.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
