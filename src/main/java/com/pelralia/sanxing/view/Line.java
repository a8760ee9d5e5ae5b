/*
 * Holds one series for LineGraph: its points, a fixed ARGB color, a flag for drawing point markers
 * and a device name. getPoints returns the live list, so callers add points by changing that list
 * directly.
 */
package com.pelralia.sanxing.view;

import java.util.ArrayList;

/**
 * LineGraph 的一条折线
 */
public class Line {

	private ArrayList<LinePoint> points = new ArrayList<LinePoint>();
	private int color = 0xff2f9be0;
	private boolean showPoints = true;
	private String deviceName;

	public ArrayList<LinePoint> getPoints() {
		return points;
	}

	public LinePoint getPoint(int index) {
		return points.get(index);
	}

	public int getColor() {
		return color;
	}

	public boolean isShowingPoints() {
		return showPoints;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
