/*
 * Holds one learned IR code row. The row is tied to a device by mac, addressCode and deviceId, and
 * to a button by buttonNum. operationType records the kind of pending change, while lastOperation,
 * isSynch and isDeleted can only be set through this class, not read.
 */
package com.pelralia.sanxing.domain;

/**
 * 学习到的红外码(t_intelligent_code表)
 */
public class IntelligentCode {

	private int id;
	private String mac;
	private String addressCode;
	private int deviceId;
	private int buttonNum;
	private String name;
	private String code;
	private long lastOperation;
	private int operationType;	//1新增 2修改 3删除
	private int isSynch;
	private int isDeleted;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getAddressCode() {
		return addressCode;
	}

	public void setAddressCode(String addressCode) {
		this.addressCode = addressCode;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getButtonNum() {
		return buttonNum;
	}

	public void setButtonNum(int buttonNum) {
		this.buttonNum = buttonNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Takes a long so millisecond timestamps fit; there is no getter to read it back through this
	 * class.
	 */
	public void setLastOperation(long lastOperation) {
		this.lastOperation = lastOperation;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public void setIsSynch(int isSynch) {
		this.isSynch = isSynch;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

}
