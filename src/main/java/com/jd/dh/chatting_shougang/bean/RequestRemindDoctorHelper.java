/*
 * Task request carrying title, content, publisher, patient and diagnosis ids.
 */
package com.jd.dh.chatting_shougang.bean;

public class RequestRemindDoctorHelper {

	public String groupId;
	/**
	 * Defaults to "20" unless a caller overwrites it.
	 */
	public String taskCategory = "20";
	public String taskTitle;
	public String taskContent;
	public String publisherPin;
	public String publisherId;
	public String patientPin;

	public String diagId;
	public String patientId;
}
