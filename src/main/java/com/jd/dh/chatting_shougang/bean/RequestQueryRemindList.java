/*
 * Request holding a groupId string and an int subscribeStatus, which defaults to 0.
 */
package com.jd.dh.chatting_shougang.bean;

/**
 * 查询医生任务列表请求
 */
public class RequestQueryRemindList {

	public String groupId;
	public int subscribeStatus;
}
