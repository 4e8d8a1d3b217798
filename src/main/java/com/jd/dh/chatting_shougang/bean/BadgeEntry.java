package com.jd.dh.chatting_shougang.bean;

/**
 * 按钮的 badge信息
 * 给外部引用使用
 */
public class BadgeEntry {
    /**
     * No annotations, so JSON keys must match these field names exactly.
     */
    public boolean isShow;
    public String text;
    public int flag;//flag为1 时，点之后就没了
    public StyleEntry style;

    public String showField;

    public int showType;//1 显示次数
    public int styleType;//1 默认为红点
    public int maxTimes;
}
