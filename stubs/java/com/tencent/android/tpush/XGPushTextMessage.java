/*
 * Stand-in for the XG push SDK's XGPushTextMessage (a pass-through message): only the members this app calls.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private String content;
	private String customContent;

	XGPushTextMessage(String content, String customContent) {
		this.content = content;
		this.customContent = customContent;
	}

	public String getContent() {
		return content;
	}

	/** the custom key-value JSON text */
	public String getCustomContent() {
		return customContent;
	}
}
