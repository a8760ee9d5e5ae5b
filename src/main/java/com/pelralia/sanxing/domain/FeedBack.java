/*
 * Holds one feedback entry with its reply and both timestamps, plus an isCheckBoxChecked flag for
 * list selection that starts false and has no getter here.
 */
package com.pelralia.sanxing.domain;

/**
 * 意见反馈
 */
public class FeedBack {

	private String id;
	private String content;
	private String reply;			//客服回复，可为""
	/**
	 * Both times are kept as long, so millisecond values do not overflow as they would in an int.
	 */
	private long feedbackTime;		//毫秒
	private long replyTime;			//毫秒
	private int type;				//1 来自服务器
	private boolean isCheckBoxChecked = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public long getFeedbackTime() {
		return feedbackTime;
	}

	public void setFeedbackTime(long feedbackTime) {
		this.feedbackTime = feedbackTime;
	}

	public long getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(long replyTime) {
		this.replyTime = replyTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Changes only the selection flag and leaves the feedback content and times as they are.
	 */
	public void setCheckBoxChecked(boolean checked) {
		this.isCheckBoxChecked = checked;
	}

}
