/*
 * Holds patient data mapped from JSON through Gson keys and the framework's JSONField, and
 * converts it into the IM protocol's patient type through a static factory.
 */
package com.jd.dh.chatting_shougang.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jd.framework.json.anotation.JSONField;

import java.io.Serializable;

public class Patient implements Serializable {

    /**
     * The JSON key patientId fills this id field for both Gson and JSONField parsing.
     */
    @Expose
    @SerializedName("patientId")
    @JSONField(name = "patientId")
    public long id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("pin")
    public String pin;

    @Expose
    @SerializedName("app")
    public String app;

    /**
     * 性别
     */
    @Expose
    @SerializedName("gender")
    public int gender;

    @Expose
    @SerializedName("age")
    public int age;

    @Expose
    @SerializedName("ageString")
    public String ageString;

    @Expose
    @SerializedName("avatar")
    public String avatar;

    public String getAgeString() {
        // Falls back to the numeric age plus the 岁 suffix when ageString is null or empty. For
        // example, age 35 gives "35岁", and an unset age gives "0岁".
        return TextUtils.isEmpty(ageString) ? String.valueOf(age) + "岁" : ageString;
    }

    // 构造 IM 协议中的患者对象
    public static jd.cdyjy.jimcore.tcp.protocol.inquire.Patient createPatient(long id, String name, String age, int gender) {
        // Sets each field on a fresh IM object, where age is a string rather than the int age
        // field of this class.
        jd.cdyjy.jimcore.tcp.protocol.inquire.Patient patient = new jd.cdyjy.jimcore.tcp.protocol.inquire.Patient();
        patient.setPatientId(id);
        patient.setName(name);
        patient.setAge(age);
        patient.setGender(gender);
        return patient;
    }
}
