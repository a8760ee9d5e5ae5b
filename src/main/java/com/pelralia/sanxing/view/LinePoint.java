/*
 * Coordinates and name are read-only here. path and region start as null, so a hit test made
 * before the first draw finds no shape.
 */
package com.pelralia.sanxing.view;

import android.graphics.Path;
import android.graphics.Region;

/**
 * 折线上的一个点；path 和 region 由 LineGraph 画点时填入，供点击判断
 */
public class LinePoint {

	private float x;
	private float y;
	private String name;
	private Path path;
	private Region region;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public String getName() {
		return name;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}
}
