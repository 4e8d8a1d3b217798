/*
 * Holds one chat member's title, avatar URL, name, pin and member type, filled by Gson from JSON
 * keys identical to the field names; being Serializable, it can go through Java serialization.
 */
package com.jd.dh.chatting_shougang.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatMemberInfo implements Serializable {

    @Expose
    @SerializedName("doctorTitleId")
    public int doctorTitleId;

    @Expose
    @SerializedName("doctorTitleName")
    public String doctorTitleName;

    @Expose
    @SerializedName("headerUrl")
    public String headerUrl;

    @Expose
    @SerializedName("memberName")
    public String memberName;

    @Expose
    @SerializedName("memberPin")
    public String memberPin;

    @Expose
    @SerializedName("memberType")
    public int memberType;


}
