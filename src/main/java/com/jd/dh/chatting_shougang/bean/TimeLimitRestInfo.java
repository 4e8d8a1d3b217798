/*
 * Timing state of a time-limited consultation as sent in JSON: total and remaining time, the
 * consultation period, and the mid and reply role of the latest message. The int fields read 0
 * when their key is missing.
 */
package com.jd.dh.chatting_shougang.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeLimitRestInfo implements Serializable {

    /**
     * 问诊时长
     */
    @Expose
    @SerializedName("diagPeriod")
    public int diagPeriod;

    /**
     * 最后一条消息的mid
     */
    @Expose
    @SerializedName("lastMid")
    public long lastMid;

    /**
     * 最后的回复类型
     */
    @Expose
    @SerializedName("lastReplyRole")
    public String lastReplyRole;

    /**
     * 剩余时间
     */
    @Expose
    @SerializedName("restTime")
    public int restTime;

    /**
     * 总时长
     */
    @Expose
    @SerializedName("totalTime")
    public int totalTime;
}
