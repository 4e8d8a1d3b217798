/*
 * Models one history chat message as Gson reads it: server id, two millisecond times, revoke
 * state, protocol version, type, sender, receiver, read flag and body. Sender and receiver use the
 * nested From and To types, and the body reuses the TCP download message's Body type.
 */
package com.jd.dh.chatting_shougang.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.down.TcpDownMessageChat;

public class ChattingHistoryEntity {
    /***
     * 服务端唯一id
     */
    @Expose
    @SerializedName("id")
    public String id;
    /***
     * 城锁发送的时间戳（毫秒）
     */
    @Expose
    @SerializedName("timestamp")
    public long timestamp;
    /***
     * 时间戳（毫秒）
     */
    @Expose
    @SerializedName("datetime")
    public long datetime;
    /***
     * revokeFlag  消息撤回标记
     */
    @Expose
    @SerializedName("revokeFlag")
    public int revokeFlag;

    /***
     * revokeTime  消息撤回时间
     */
    @Expose
    @SerializedName("revokeTime")
    public long revokeTime;


    /***
     * 协议版本，用来做版本兼容
     */
    @Expose
    @SerializedName("ver")
    public String ver;

    /***
     * 发送中不考虑点对点，点对点为：single; 群发为group
     */
    @Expose
    @SerializedName("type")
    public String type;

    /***
     * 消息的发送人
     */
    @Expose
    @SerializedName("from")
    public From from;

    /***
     * 消息接收人
     */
    @Expose
    @SerializedName("to")
    public To to;

    /**
     * Read flag taken as a plain int from the readFlag key, with no conversion.
     */
    @Expose
    @SerializedName("readFlag")
    public int readFlag;

    /**
     * Reuses the body type of the TCP chat download message, so history and live messages share
     * one body shape.
     */
    @Expose
    @SerializedName("body")
    public TcpDownMessageChat.Body body;

    /**
     * Non-static inner class; apart from pin and app it also carries the sender's client type,
     * which To lacks.
     */
    public class From implements Serializable {
        /***
         * 发送人账号
         */
        @Expose
        @SerializedName("pin")
        public String pin;
        /***
         * 发送人app标识， 见定义的表
         */
        @Expose
        @SerializedName("app")
        public String app;
        /***
         * 终端类型，参考定义
         */
        @Expose
        @SerializedName("clientType")
        public String clientType;
    }

    /**
     * Receiver side: only pin and app, with no client type.
     */
    public class To implements Serializable {
        /***
         * 接收人账号
         */
        @Expose
        @SerializedName("pin")
        public String pin;
        /***
         * 接收人app标识， 见定义的表
         */
        @Expose
        @SerializedName("app")
        public String app;
    }
}
