/*
 * Request body listing the task subscription ids to process.
 */
package com.jd.dh.chatting_shougang.bean;

import java.util.List;

public class RequestProcessRemindTask {

	public List<String> taskSubscribeIds;
}
