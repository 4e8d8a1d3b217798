/*
 * Carries one public, mutable title string with no methods or checks; it stays null until set.
 */
package com.jd.dh.chatting_shougang.bean;

public class ChattingCardTitleBean {

    public String title;

}
