/*
 * Title, subtitle and button text strings for the rule intro.
 */
package com.jd.dh.chatting_shougang.bean;

public class WelfareRoleIntroFloorsBean {
    public String title;
    public String subTitle;
    /**
     * 按钮文案
     */
    public String button;
}
