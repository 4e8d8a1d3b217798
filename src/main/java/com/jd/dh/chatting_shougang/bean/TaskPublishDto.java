/*
 * Describes one published task with its unread count and can be written to and rebuilt from an
 * Android Parcel. The Parcel constructor and writeToParcel must handle the fields in the same
 * order. extraInfo is neither written nor read, so a rebuilt copy has it null.
 */
package com.jd.dh.chatting_shougang.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class TaskPublishDto implements Parcelable {

	public int unReadNum;
	public int groupId;
	public int taskContentId;
	public String taskTitle;
	public String taskContent;
	public String taskPublishId;
	public String taskCreateTime;
	public String taskCreateTimeStr;
	public int taskCategory;
	/**
	 * Boxed so a missing id stays null, which the parcel code keeps by writing a flag byte.
	 */
	public Long subscribeId;
	public int publisherId;
	public String publisherPin;

	public Map<String, Object> extraInfo;

	public TaskPublishDto() {
	}


	protected TaskPublishDto(Parcel in) {
		taskTitle = in.readString();
		taskContent = in.readString();
		taskCreateTime = in.readString();
		taskCreateTimeStr = in.readString();
		taskCategory = in.readInt();
		groupId = in.readInt();
		publisherId = in.readInt();
		publisherPin = in.readString();
		taskContentId = in.readInt();
		taskPublishId = in.readString();
		// Flag 0 means the writer saw null and no long follows; any other flag means a long
		// follows.
		if (in.readByte() == 0) {
			subscribeId = null;
		} else {
			subscribeId = in.readLong();
		}
		unReadNum = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(taskTitle);
		dest.writeString(taskContent);
		dest.writeString(taskCreateTime);
		dest.writeString(taskCreateTimeStr);
		dest.writeInt(taskCategory);
		dest.writeInt(groupId);
		dest.writeInt(publisherId);
		dest.writeString(publisherPin);
		dest.writeInt(taskContentId);
		dest.writeString(taskPublishId);
		// Writes 0 alone for null, or 1 followed by the value. For example, id 42 becomes flag 1
		// and then long 42.
		if (subscribeId == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(subscribeId);
		}
		dest.writeInt(unReadNum);
	}

	public static final Creator<TaskPublishDto> CREATOR = new Creator<TaskPublishDto>() {
		@Override
		public TaskPublishDto createFromParcel(Parcel in) {
			return new TaskPublishDto(in);
		}

		@Override
		public TaskPublishDto[] newArray(int size) {
			return new TaskPublishDto[size];
		}
	};
}
