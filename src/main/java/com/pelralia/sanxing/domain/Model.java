/*
 * Holds one IR model row: its code, display label, space-separated search aliases, format id and
 * key data. Only the label, search string, format id and key sequency can be read back through
 * this class.
 */
package com.pelralia.sanxing.domain;

/**
 * 红外型号(ird.db model表)
 */
public class Model {

	private int id;
	private int device_id;
	private String m_code;
	private String m_label;
	private String m_search_string;	//空格分隔的别名
	/**
	 * Kept as a String while Formats.fid is an int, so relating a model to its format needs a
	 * conversion between the two types.
	 */
	private String m_format_id;
	private String m_keyfile;
	private int m_key_squency;

	public void setId(int id) {
		this.id = id;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public void setM_code(String m_code) {
		this.m_code = m_code;
	}

	public String getM_label() {
		return m_label;
	}

	public void setM_label(String m_label) {
		this.m_label = m_label;
	}

	public String getM_search_string() {
		return m_search_string;
	}

	public void setM_search_string(String m_search_string) {
		this.m_search_string = m_search_string;
	}

	public String getM_format_id() {
		return m_format_id;
	}

	public void setM_format_id(String m_format_id) {
		this.m_format_id = m_format_id;
	}

	public void setM_keyfile(String m_keyfile) {
		this.m_keyfile = m_keyfile;
	}

	public int getM_key_squency() {
		return m_key_squency;
	}

	public void setM_key_squency(int m_key_squency) {
		this.m_key_squency = m_key_squency;
	}

}
