/*
 * Report card data mapped by Gson: the Java field diagId reads the JSON key gdiagId, and
 * primaryDiag reads opinionsDiagnosis.
 */
package com.jd.dh.chatting_shougang.bean;

import com.google.gson.annotations.SerializedName;

/**
 * //会诊报告卡片
 */

public class ConsultationReportCardBean {


    /**
     * 工单ID
     */
    @SerializedName("gdiagId")
    public String diagId;

    /**
     * 诊断意见
     * opinionsDiagnosis
     */
    @SerializedName("opinionsDiagnosis")
    public String primaryDiag;

    /**
     * Always returns an empty string, whatever the fields hold.
     */
    public String getDetailUrl() {
        return "";
    }

}
