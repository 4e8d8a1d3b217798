/*
 * Doctor data read by Gson: pin, app, name, avatar, department and prescribing fields, all under
 * explicit JSON keys; being Serializable, it can travel inside InquiryDetailEntity.
 */
package com.jd.dh.chatting_shougang.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jd.framework.json.anotation.JSONField;

import java.io.Serializable;

public class Doctor implements Serializable {
    /***
     * 医生账号
     */
    @Expose
    @SerializedName("pin")
    public String pin;
    /***
     * 医生app标识， 见定义的表
     */
    @Expose
    @SerializedName("app")
    public String app;
    /***
     * 医生姓名
     */
    @Expose
    @SerializedName("name")
    public String name;
    /***
     * 医生头像
     */
    @Expose
    @SerializedName("avatar")
    public String avatar;
    /***
     * 医生科室
     */
    @Expose
    @SerializedName("departmentName")
    public String departmentName;

    /**
     * Gson fills this from key rxAuth or the alternate rxStu (the last one read wins if both
     * appear), and the JSONField annotation names it rxAuth for the other JSON library.
     */
    @Expose
    @SerializedName(value = "rxAuth", alternate = "rxStu")
    @JSONField(name = "rxAuth")
    public int rxStu;

    /**
     * Text companion to rxStu, read from the rxAuthDesc key.
     */
    @Expose
    @SerializedName("rxAuthDesc")
    public String rxAuthDesc;

}
