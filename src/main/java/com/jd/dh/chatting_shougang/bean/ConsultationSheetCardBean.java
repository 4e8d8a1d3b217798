/*
 * Consultation sheet card mapped by Gson: diagId, doctors and dest read the gdiag-prefixed keys,
 * while pay, having no annotation, maps by its field name.
 */
package com.jd.dh.chatting_shougang.bean;

import com.google.gson.annotations.SerializedName;

/**
 * //会诊单卡片
 */

public class ConsultationSheetCardBean {

    /**
     * 是否已经支付
     */
    public boolean pay;

    /**
     * 工单ID
     */
    @SerializedName("gdiagId")
    public String diagId;

    /**
     * 主诊医生
     */
    @SerializedName("gdiagDoctors")
    public String doctors;


    /**
     * 会诊目的
     */
    @SerializedName("gdiagPurpose")
    public String dest;


    /**
     * Always returns an empty string, whatever the fields hold.
     */
    public String getDetailUrl() {
        return "";
    }

}
