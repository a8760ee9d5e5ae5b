/*
 * Callback for a long press on a device item, given its list position.
 */
package com.pelralia.sanxing.fragment;

public interface OnMyLongClickDeviceItemListener {
	void onMyLongClickDeviceItemClick(int position);
}
