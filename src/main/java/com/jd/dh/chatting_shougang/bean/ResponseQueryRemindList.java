/*
 * Carries a categorised task list that Android can pass as a Parcelable, with each TaskPublishDto
 * nested through its own CREATOR.
 */
package com.jd.dh.chatting_shougang.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 医生任务列表
 **/
public class ResponseQueryRemindList implements Parcelable {

	public List<TaskPublishDto> data;
	public String categoryId;
	public String title;

	public ResponseQueryRemindList() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them. Changing one order without the
	 * other breaks every later field.
	 */
	protected ResponseQueryRemindList(Parcel in) {
		// A null list written by writeTypedList comes back null.
		data = in.createTypedArrayList(TaskPublishDto.CREATOR);
		categoryId = in.readString();
		title = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(data);
		dest.writeString(categoryId);
		dest.writeString(title);
	}

	public static final Creator<ResponseQueryRemindList> CREATOR = new Creator<ResponseQueryRemindList>() {
		@Override
		public ResponseQueryRemindList createFromParcel(Parcel in) {
			return new ResponseQueryRemindList(in);
		}

		@Override
		public ResponseQueryRemindList[] newArray(int size) {
			return new ResponseQueryRemindList[size];
		}
	};
}
