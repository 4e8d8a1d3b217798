/*
 * Holds whether a button icon is shown and the URL it loads from.
 */
package com.jd.dh.chatting_shougang.bean;

/***
 * 按钮的icon 配置信息
 */
public class IconEntry {
    public boolean isShow;
    public String iconUrl;
}
