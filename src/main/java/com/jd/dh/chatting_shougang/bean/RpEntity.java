package com.jd.dh.chatting_shougang.bean;

import java.io.Serializable;

/**
 * 处方药品信息
 */
public class RpEntity implements Serializable {

	// rx medicine id
	public long rxId;

	// drug id
	public long drugId;

	public int drugSkuType;

	public String doctorPin;

	public String patientPin;

	public String creator;

	public String checkerPin;

	public String modifier;

	public String createdTime;

	/**
	 * modified and price are private with no accessors in this class, so only reflection-based
	 * serialization can set or read them.
	 */
	private String modified;

	/**
	 * true: 审核通过
	 * false: 审核不通过
	 */
	public boolean rxOpinion;

	public String drugSkuUrl;

	// 药品名
	public String drugName;

	// 规格
	public String specification;

	// 剂量
	public String perDosage = "";

	// 剂量单位
	public String drugUnit;

	// 用法
	public String usageMethod;

	// 频率
	public String frequency;

	// 备注
	public String drugRemarks;

	// 天数
	public int days;

	// 药品数量
	public int drugAmount;

	public String useUnit;

	private String price;

	/**
	 * status is a boxed Integer, so it stays null when absent.
	 */
	public String drugUsage;
	// 状态
	public Integer status;
}
