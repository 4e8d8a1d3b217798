/*
 * Follow-up tool card read by Gson. Every string field starts as an empty string, and Gson runs
 * the implicit no-argument constructor, so keys missing from the JSON leave "" rather than null;
 * an explicit JSON null still sets null.
 */
package com.jd.dh.chatting_shougang.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 随访工具卡片
 */

public class FollowupCardBean {

    @Expose
    @SerializedName("title")
    public String title = "";

    @Expose
    @SerializedName("subtitle")
    public String subtitle = "";

    /**
     * Primitive int, so it stays 0 when the key is absent.
     */
    @Expose
    @SerializedName("itemType")
    public int itemType;

    @Expose
    @SerializedName("taskGroupId")
    public String taskGroupId = "";

    @Expose
    @SerializedName("taskItemId")
    public String taskItemId = "";

    @Expose
    @SerializedName("toolId")
    public String toolId = "";

    @Expose
    @SerializedName("ticketId")
    public String ticketId = "";

    @Expose
    @SerializedName("jumpUrl")
    public String jumpUrl = "";
}
