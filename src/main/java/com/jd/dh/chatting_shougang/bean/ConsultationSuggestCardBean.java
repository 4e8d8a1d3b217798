/*
 * Suggestion card mapped by Gson: diagId reads gdiagId, primaryDiag reads opinionsDiagnosis and
 * diagDesc reads opinionsDescription.
 */
package com.jd.dh.chatting_shougang.bean;

import com.google.gson.annotations.SerializedName;

/**
 * //会诊建议卡片
 */

public class ConsultationSuggestCardBean {

    /**
     * 工单ID
     */
    @SerializedName("gdiagId")
    public String diagId;

    /**
     *
     * 诊断意见
     * opinionsDiagnosis
     */
    @SerializedName("opinionsDiagnosis")
    public String primaryDiag;

    /**
     * 诊断建议
     * opinionsDescription
     */
    @SerializedName("opinionsDescription")
    public String diagDesc;

    /**
     * Always returns an empty string, whatever the fields hold.
     */
    public String getDetailUrl() {
        return "";
    }

}
