/*
 * Flat holder for prescription details: hospital, doctor, patient, checker, store and verification
 * data, plus drug line items in rxItemDTOS. It has no behaviour, and whatever parses it fills
 * every public field.
 */
package com.jd.dh.chatting_shougang.bean;

import java.util.List;

/**
 * 处方信息
 */
public class RxDetailEntity {
    // 处方id
    public long rxId;

    /**
     * Kept separate from rxId and from the string originRxId; nothing here links them.
     */
    public long parentRxId;

    // 成药、中草药
    public int rxCategory;

    //0 无诊断 1 有诊断
    public int rxHasDiag;

    // 有效期（天）
    public String rxExpiry;

    // 生效时间
    public String effectiveTime;

    // 处方开具人
    public String creator;

    // 处方表最后更新人
    public String modifier;

    // 院区名
    public String hospitalName;

    // 院区 tag
    public String hospitalTag;

    // 院区 title 名称
    public String hospitalTitleName;

    // 医生姓名
    public String doctorName;

    // 医生导诊电话
    public String doctorPhone;

    // 处方图片地址
    public String rxPic;

    // 审核不通过理由
    public String rxRemarks;

    // isv id
    public long hospitalCode;

    // 院区id
    public long hospitalVenderId;

    public String diagnosisCode;

    public String diagnosisName;

    public long diagId;

    public String doctorPin;

    public long patientId;

    /**
     * Boxed, so it stays null when no limit arrives, unlike the int fields, which default to 0.
     */
    public Integer drugLimit;

    public int patientSex;

    public String patientPhone;

    public String patientName;

    public String patientAge;

    public String ageString;

    public String patientPin;

    public String createdTime;

    public String modified;

    public String rxSignUrl;

    public int status;

    public String checkerPin;

    public String checkedTime;

    public String checkerName;

    public long storeId;

    public String storeName;

    public int source;

    public String sid;

    public String businessData;

    public int businessType;

    public long departmentCode;
    public String departmentName;

    public int rxStatus;

    /**
     * A string here, while RpEntity keeps rxOpinion as a boolean for each drug line.
     */
    public String rxOpinion;

    public String originRxId;

    public String drugNames;

    public String doctorSignature;

    public String checkerSignature;

    public int verificationStatus;
    public String verificationExpire;

    public boolean byDiag;

    /**
     * 该字段在处方撤回状态下前端赋值
     */
    public boolean isPreview;

    /**
     * Can be null; each RpEntity is one drug line of this prescription.
     */
    public List<RpEntity> rxItemDTOS;
}
