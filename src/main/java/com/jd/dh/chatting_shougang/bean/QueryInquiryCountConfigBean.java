/*
 * Groups the list of inquiry-count rights items with their display text block.
 */
package com.jd.dh.chatting_shougang.bean;

import java.util.List;

public class QueryInquiryCountConfigBean {
	/**
	 * 权益列表
	 */
	public List<InquiryCountItemBean> infoDtoList;
	/**
	 * 文案
	 */
	public QueryInquiryCountConfigTextBean floors;
}
