/*
 * Holds the parameters the chat screen sets for a consultation: its id, sid, type and stage.
 */
package com.jd.dh.chatting_shougang.textlink.bean;

//聊天界面设置的参数

public class ChatTextLinkParam {
    public long diagId;

    public String sid;

    //问诊类型
    public int diagType;

    //问诊阶段
    public int businessType;
}
