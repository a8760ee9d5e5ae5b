/*
 * Holds one received push message: content, url, read flag and receive time. It also has fields
 * for a sharing request: whether it was handled, the share type, the requesting id, the agree
 * decision and the message type. It is a plain bean of getters and setters with no validation or
 * derived values.
 */
package com.pelralia.sanxing.domain;

/**
 * 信鸽推送消息
 */
public class XGMessage {
    
    /**
     * Three int codes, 0, 1 and 2. msgType is an unchecked int, so setMsgType stores these or any
     * other value.
     */
    public static final int TYPE_BROADCAST = 0;  //广播消息
    public static final int TYPE_HITCH = 1;      //拼车共享
    public static final int TYPE_ANTI_THEFT = 2; //防盗报警
    
    
    private int id;
    private String content;
    private String url;
    /**
     * An int rather than a boolean; setIsRead stores any value without checking it.
     */
    private int isRead;
    private String receiveTime;
    
    //共享相关
    private int agreeFlag;     //是否处理过
    private int sharedType;    //共享类型
    private String sharedId;   //申请共享的用户ID
    /**
     * A boolean kept apart from the int agreeFlag above; neither setter updates the other.
     */
    private boolean agree;     //是否同意
    private int msgType;       //消息类型
    /**
     * Starts false, and only setIsCheckBoxChecked changes it.
     */
    private boolean isCheckBoxChecked = false;   //checkbox是否被选中
    
    public int getAgreeFlag() {
        return agreeFlag;
    }

    public void setAgreeFlag(int agreeFlag) {
        this.agreeFlag = agreeFlag;
    }
    
    public boolean getAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    
    public int getSharedType() {
        return sharedType;
    }

    public void setSharedType(int sharedType) {
        this.sharedType = sharedType;
    }
    
    public String getSharedId() {
        return sharedId;
    }

    public void setSharedId(String sharedId) {
        this.sharedId = sharedId;
    }
    
    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
    
    public boolean getIsCheckBoxChecked() {
        return isCheckBoxChecked;
    }

    public void setIsCheckBoxChecked(boolean isCheckBoxChecked) {
        this.isCheckBoxChecked = isCheckBoxChecked;
    }
    
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
