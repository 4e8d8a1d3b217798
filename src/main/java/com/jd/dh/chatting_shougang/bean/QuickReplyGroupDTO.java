/*
 * Models quick-reply phrase groups, each holding phrase entries, with a selection flag on both
 * groups and entries. The getters for the flag, ids and phrase list turn null into false, 0L or an
 * empty list. The name, pin and weight getters can return null.
 */
package com.jd.dh.chatting_shougang.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 快捷回复常用语分组
 */
public class QuickReplyGroupDTO implements Serializable {

	private Long groupId;
	private String groupName;
	private Integer weight;
	private String doctorPin;
	private Boolean isSelected;
	private List<QuickReplyContentDTO> quickReplyContentList;

	public Boolean isSelected() {
		// Never returns null, so unboxing the result cannot throw.
		return isSelected == null ? false : isSelected;
	}

	public void setSelected(Boolean selected) {
		isSelected = selected;
	}

	public Long getGroupId() {
		// A missing id reads as 0L, so an unset group looks the same as one with id 0.
		return groupId == null ? 0L : groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getDoctorPin() {
		return doctorPin;
	}

	public void setDoctorPin(String doctorPin) {
		this.doctorPin = doctorPin;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public List<QuickReplyContentDTO> getQuickReplyContentList() {
		// When no list is set, a new empty list is returned on each call and is not stored, so
		// adding to it leaves this group unchanged.
		return quickReplyContentList == null ? new ArrayList<>() : quickReplyContentList;
	}

	public void setQuickReplyContentList(List<QuickReplyContentDTO> quickReplyContentList) {
		this.quickReplyContentList = quickReplyContentList;
	}

	/**
	 * A single phrase entry whose getters use the same null defaults as the group.
	 */
	public static class QuickReplyContentDTO implements Serializable {
		private Long commonContentId;
		private String doctorPin;
		private Long groupId;
		private String commonContent;
		private Integer weight;
		private Boolean isSelected;

		public Boolean isSelected() {
			return isSelected == null ? false : isSelected;
		}

		public void setSelected(Boolean selected) {
			isSelected = selected;
		}

		public Long getCommonContentId() {
			return commonContentId == null ? 0L : commonContentId;
		}

		public void setCommonContentId(Long commonContentId) {
			this.commonContentId = commonContentId;
		}

		public String getDoctorPin() {
			return doctorPin;
		}

		public void setDoctorPin(String doctorPin) {
			this.doctorPin = doctorPin;
		}

		public Long getGroupId() {
			return groupId == null ? 0L : groupId;
		}

		public void setGroupId(Long groupId) {
			this.groupId = groupId;
		}

		public String getCommonContent() {
			return commonContent;
		}

		public void setCommonContent(String commonContent) {
			this.commonContent = commonContent;
		}

		public Integer getWeight() {
			return weight;
		}

		public void setWeight(Integer weight) {
			this.weight = weight;
		}
	}
}
