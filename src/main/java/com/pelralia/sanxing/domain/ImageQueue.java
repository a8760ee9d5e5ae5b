/*
 * Holds one queued image upload: the row id, the image file name and the operation time as a long,
 * each with a getter and a setter.
 */
package com.pelralia.sanxing.domain;

/**
 * 待上传的图片(t_image_queue表)
 */
public class ImageQueue {

	private int id;
	private String imageName;
	private long operationTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public long getOperationTime() {
		return operationTime;
	}

	public void setOperationTime(long operationTime) {
		this.operationTime = operationTime;
	}

}
