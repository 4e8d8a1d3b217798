/*
 * Models one guidance form that combines a prescription's ID, type, drugs and creation time with
 * the patient's name and photo and the diagnosis text. Every field is optional: it defaults to
 * null, or to an empty string for the diagnosis result and notice. The nested RxDrug entries carry
 * the drug names.
 */
package com.jd.dh.chatting_shougang.bean

import java.io.Serializable
import kotlin.jvm.JvmField

/**
 * @description 导诊单
 */
data class GuideSuggestionBean(
    /**
     *	处方ID
     */
    @JvmField
    val comprehensiveRxId: Long? = null,
    /**
     * 就诊人头像
     */
    @JvmField
    val patientPic: String? = null,
    /**
     * 就诊人姓名
     */
    @JvmField
    val patientName: String? = null,
    /**
     * 处方类型
     */
    @JvmField
    val kindName: String? = null,
    /**
     * 诊断信息
     */
    @JvmField
    val syndromeIdentifying: String? = null,
    /**
     * 处方药品详情
     */
    @JvmField
    val rxDrugDetail: MutableList<RxDrug>? = null,
    /**
     *	处方创建时间
     */
    @JvmField
    val rxCreateTime: Long? = null,
    /**
     * 诊断结果
     */
    @JvmField
    val diagResult: String = "",
    @JvmField
    val noticeInfo: String= ""
) : Serializable {

    /**
     * Must be Serializable like its enclosing bean, because serializing the bean also serializes
     * the rxDrugDetail entries.
     */
    data class RxDrug(
        /**
         * 商品名字
         */
        val skuName: String? = null
    ) : Serializable
}
