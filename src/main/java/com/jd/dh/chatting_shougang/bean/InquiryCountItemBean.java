package com.jd.dh.chatting_shougang.bean;

/**
 * isSelect is a String, not a boolean, so compare it as text.
 */
public class InquiryCountItemBean {
    /** value 值*/
    public String val;
    /** unit 单位*/
    public String unit;
    /** backgroundImgTrue 选中时的背景Img*/
    public String backgroundImgTrue;
    /** backgroundImgFalse 未选中时的背景Img*/
    public String backgroundImgFalse;
    /** 是否选中*/
    public String isSelect;
}
