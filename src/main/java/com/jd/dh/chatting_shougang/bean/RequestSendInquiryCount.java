package com.jd.dh.chatting_shougang.bean;

/**
 * venderId and patientId are primitive longs, so unset values are 0, never null.
 */
public class RequestSendInquiryCount {
	/**
	 * 用户Pin
	 */
	public String userPin;
	/**
	 * 医生pin
	 */
	public String doctorPin;
	/**
	 * sid
	 */
	public String sid;
	/**
	 * 权益
	 */
	public String rights;
	/**
	 * 平台类型
	 */
	public String tenantType;
	/**
	 * 商家id
	 */
	public long venderId;
	/**
	 * 用户id
	 */
	public long patientId;
}
