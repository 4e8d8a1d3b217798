/*
 * Smart-reply response read by Gson: the candidate messages plus the current and next action
 * codes.
 */
package com.jd.dh.chatting_shougang.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * class: 智能回复返回的数据
 */

public class DoctorReplyListBean {

    // candidateMsgList 候选的消息, nextActionCode 下一个要走的action, currentActionCode 当前action

    @Expose
    @SerializedName("candidateMsgList")
    public ArrayList<String> candidateMsgList;

    /**
     * Code of the action to move to after this reply.
     */
    @Expose
    @SerializedName("nextActionCode")
    public String nextActionCode;

    /**
     * Code of the action this reply belongs to.
     */
    @Expose
    @SerializedName("currentActionCode")
    public String currentActionCode;

}
