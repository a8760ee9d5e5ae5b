/*
 * Carries one set of four electrical readings as plain floats. Every field starts at 0 until it is
 * set, so an unset reading looks the same as a real zero.
 */
package com.pelralia.sanxing.domain;

/**
 * 电参数：电压V(伏)、电流I(安)、功率P(千瓦)、电量U(千瓦时)
 */
public class EnergyParameter {

	private float v;
	private float i;
	private float p;
	private float u;

	public float getV() {
		return v;
	}

	public void setV(float v) {
		this.v = v;
	}

	public float getI() {
		return i;
	}

	public void setI(float i) {
		this.i = i;
	}

	public float getP() {
		return p;
	}

	public void setP(float p) {
		this.p = p;
	}

	public float getU() {
		return u;
	}

	public void setU(float u) {
		this.u = u;
	}

}
