/*
 * Carries one remote-model entry for display: a label, a format id and a key sequence, plus
 * suoxie, utype and sortLetters strings. It is built either with the three-argument constructor or
 * with the empty one and setters. Nothing here validates or derives any field.
 */
package com.pelralia.sanxing.domain;

/**
 * 遥控主页展示的实体类
 */
public class ModelShow {
    
    public ModelShow(){
        
    }
    
    public ModelShow(String m_label_show,String m_format_id,int m_key_squency){
        this.m_label_show = m_label_show;
        this.m_format_id = m_format_id;
        this.m_key_squency = m_key_squency;
    }
    
    private String m_label_show;
    private String m_format_id;
    private int m_key_squency;

    public String getM_format_id() {
        return m_format_id;
    }

    public void setM_format_id(String m_format_id) {
        this.m_format_id = m_format_id;
    }

    public int getM_key_squency() {
        return m_key_squency;
    }

    public void setM_key_squency(int m_key_squency) {
        this.m_key_squency = m_key_squency;
    }

    public String getM_label_show() {
        return m_label_show;
    }

    public void setM_label_show(String m_label_show) {
        this.m_label_show = m_label_show;
    }
    
    /**
     * suoxie and utype, like sortLetters below, are set only through their setters; the
     * three-argument constructor leaves all three null.
     */
    private String suoxie;
    private String utype;
    public String getSuoxie() {
        return suoxie;
    }

    public void setSuoxie(String suoxie) {
        this.suoxie = suoxie;
    }

    public String getUtype() {
        return utype;
    }

    public void setUtype(String utype) {
        this.utype = utype;
    }
    private String sortLetters;  //显示数据拼音的首字母
    
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
