/*
 * Carries the style, colors, text and display duration of a badge label, read from or written to
 * JSON under each SerializedName key. The Integer fields stay null, not zero, when their key is
 * missing.
 */
package com.jd.dh.chatting_shougang.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LabelDTO implements Serializable {

    /**
     * 样式
     */
    @Expose
    @SerializedName("style")
    public Integer style;

    /**
     * 背景色
     */
    @Expose
    @SerializedName("backColor")
    public String backColor;

    /**
     * 边框颜色
     */
    @Expose
    @SerializedName("borderColor")
    public String borderColor;

    /**
     * 字体色
     */
    @Expose
    @SerializedName("fontColor")
    public String fontColor;

    /**
     * 角标内容
     */
    @Expose
    @SerializedName("labelContent")
    public String labelContent;

    /**
     * 显示时长
     */
    @Expose
    @SerializedName("timeOut")
    public Integer timeOut;
}
