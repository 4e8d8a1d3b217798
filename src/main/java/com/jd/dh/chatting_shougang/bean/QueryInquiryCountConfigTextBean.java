/*
 * Holds the display strings for an inquiry-count rights panel: the title, the styled subtitle with
 * its background image, color and icon, a claim-instructions section and the button text.
 */
package com.jd.dh.chatting_shougang.bean;

public class QueryInquiryCountConfigTextBean {
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 权益的副标题
	 */
	public String subtitle;
	/**
	 * 权益的副标题背景
	 */
	public String subtitleBackgroudImg;
	/**
	 * 权益的副标题字体色
	 */
	public String subtitleColor;
	/**
	 * 权益的副标题icon
	 */
	public String subtitleIcon;
	/**
	 * 领取说明的标题
	 */
	public String contentTitle;
	/**
	 * 领取说明的标题下方内容
	 */
	public String contentInfo;
	/**
	 * 按钮文案
	 */
	public String button;
}
