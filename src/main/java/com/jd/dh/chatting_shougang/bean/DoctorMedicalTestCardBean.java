/*
 * Public mutable fields with no methods or checks; each stays null until a caller sets it.
 */
package com.jd.dh.chatting_shougang.bean;

/**
 * 门诊检测卡片 属性
 */

public class DoctorMedicalTestCardBean {

    public String doctorPin;
    public String doctorName;
    public String userPin;
    public String patientName;
    public String patientGender;
    public String serviceName;
    public String serviceDateTime;
    /**
     * Boxed Double, so an unset price reads as null rather than zero.
     */
    public Double servicePrice;
    public String sid;
    public String tenantId;

    public Long diagId;
    public String businessId;

    public Long reservationId;
    public String userPhone;

}
