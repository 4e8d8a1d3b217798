/*
 * One key with a list of string values, as read by Gson from keys key and value.
 */
package com.jd.dh.chatting_shougang.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DoctorReplyBean {
    @Expose
    @SerializedName("key")
    public String key;

    @Expose
    @SerializedName("value")
    public ArrayList<String> value;

}
