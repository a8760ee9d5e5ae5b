/*
 * Holds one share record between two users: its type, time, recipient, device name, and whether it
 * was handled and accepted. content, agreeFlag, agree, fromUser and the list selection flag have
 * setters only here.
 */
package com.pelralia.sanxing.domain;

/**
 * 分享记录
 */
public class ShareManage {

	private String shareId;
	private int shareType;		//0 分享设备 1 分享账号
	private String content;
	private long time;			//毫秒
	/**
	 * An int processed-flag kept apart from agree, so a record that has not been handled can still
	 * carry agree as false.
	 */
	private int agreeFlag;		//是否处理过
	private boolean agree;		//是否同意
	private String fromUser;
	private String toUser;
	private String deviceName;
	private boolean isCheckBoxChecked = false;

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setAgreeFlag(int agreeFlag) {
		this.agreeFlag = agreeFlag;
	}

	public void setAgree(boolean agree) {
		this.agree = agree;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setCheckBoxChecked(boolean checked) {
		this.isCheckBoxChecked = checked;
	}

}
