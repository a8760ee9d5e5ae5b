/*
 * Holds one IR code-format row. IntelligenceStudyUtil reads matchs to recognise a learned code and
 * reports the fid of the format it finds.
 */
package com.pelralia.sanxing.domain;

/**
 * 红外码格式(ird.db formats表)
 */
public class Formats {

	private int id;
	private int device_id;
	private int fid;
	private String format_name;
	private String format_string;	//帧模板，逗号分隔的十六进制字节
	private String c3rv;
	private String matchs;			//智能匹配用的特征码

	public void setId(int id) {
		this.id = id;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	/**
	 * This is the value that IntelligenceStudyUtil.getID returns, converted to a String.
	 */
	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setFormat_name(String format_name) {
		this.format_name = format_name;
	}

	public String getFormat_string() {
		return format_string;
	}

	public void setFormat_string(String format_string) {
		this.format_string = format_string;
	}

	public String getC3rv() {
		return c3rv;
	}

	public void setC3rv(String c3rv) {
		this.c3rv = c3rv;
	}

	/**
	 * The pattern may contain spaces and commas; IntelligenceStudyUtil removes both and uppercases
	 * the rest before comparing.
	 */
	public String getMatchs() {
		return matchs;
	}

	public void setMatchs(String matchs) {
		this.matchs = matchs;
	}

}
