/*
 * Stand-in for the XG push SDK's XGPushClickedResult (a notification-click result): the app reads none of its members.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
