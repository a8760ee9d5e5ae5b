/*
 * Holds one brand row as loaded from storage, plus display-only fields used to build the sorted,
 * letter-grouped brand list. Only brandname, model_list, utype and sortLetters can be read back
 * through this class; the other fields have setters only.
 */
package com.pelralia.sanxing.domain;

/**
 * 红外品牌(ird.db brands表)
 */
public class Brands {

	private int id;
	private int device_id;
	private String brandname;
	private String ebrandname;
	private int model_q;
	private String model_list;	//型号m_code列表，逗号分隔
	private String others;

	private String suoxie;		//拼音缩写
	private String utype;		//"1"排在最前
	private String sortLetters;	//显示数据拼音的首字母

	public void setId(int id) {
		this.id = id;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public void setEbrandname(String ebrandname) {
		this.ebrandname = ebrandname;
	}

	public void setModel_q(int model_q) {
		this.model_q = model_q;
	}

	/**
	 * Returns the raw comma-separated string, or null if it was never set, so callers must split
	 * it and check for null themselves.
	 */
	public String getModel_list() {
		return model_list;
	}

	public void setModel_list(String model_list) {
		this.model_list = model_list;
	}

	public void setOthers(String others) {
		this.others = others;
	}

	public void setSuoxie(String suoxie) {
		this.suoxie = suoxie;
	}

	public String getUtype() {
		return utype;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
