/*
 * Device-row button callbacks, each given the row position except the search action, which takes
 * none.
 */
package com.pelralia.sanxing.listener;

/**
 * 设备列表各按钮的点击事件
 */
public interface OnClickDeviceIconListener {

	void onClickDeviceIconListener(int position);

	void onClickDeviceInfoListener(int position);

	void onClickDeviceShareListener(int position);

	void onclickDeleteDeviceItem(int position);

	void onclickSearchDevice();

}
