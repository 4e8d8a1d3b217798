/*
 * Maps follow-up card data to a drawable and to a detail-page URL. Both functions are stateless
 * and can be called statically from Java.
 */
package com.jd.dh.chatting_shougang.helper

import android.text.TextUtils

import com.jd.dh.R

/**
 * 随访问卷页面跳转工具类
 *
 */
object MeasureTableHelper {

    /**
     * 根据templateId&itemType 获取关联病情的随访卡片图标
     * itemType：日常关怀类型 0：主动关怀 1：复查提醒 2：用药提醒 3：生活关怀 4：问卷填写
     *
     * @param templateId
     * @param itemType   1： 复查提醒  2：用药提醒
     */
    @JvmStatic
    fun mapTemplateIdToFollowupIcon(templateId: String, itemType: Int): Int {
        // The default icon is kept when neither branch matches. Branches are tried in order, so
        // templateId "00010068" with itemType 1 takes the first branch.
        var resId = R.drawable.chatting_ic_imcard_doctor_teach
        when {
            "00010016" == templateId || "00010069" == templateId || 1 == itemType -> resId = R.drawable.chatting_item_r_rx_icon_health_questionnaire
            "00010017" == templateId || "00010068" == templateId || 2 == itemType -> resId = R.drawable.chatting_ic_imcard_inquire_table
        }
        return resId
    }

    /**
     * @param itemType     日常关怀类型 0：主动关怀 1：复查提醒 2：用药提醒 3：生活关怀 4：问卷填写，3代表跳转到文章页面
     * @param templateId   00010019、00010017 固定跳转表格详情页
     */
    @JvmStatic
    fun buildFollowupDetailUrl(jumpUrl: String, itemType: Int, patientId: Long,
                               templateId: String, toolId: String, ticketId: String): String {
        // A jumpUrl that already starts with "http" (which includes https) is returned unchanged,
        // and all other arguments are ignored.
        if (!TextUtils.isEmpty(jumpUrl) && jumpUrl.startsWith("http")) {
            return jumpUrl
        }
        val url = StringBuilder("https://h5.example")
        url.append("/doctor-weicai")
        // These two template ids always open the sheet page; for any other id, only itemType 3
        // opens the article page.
        if ("00010019" == templateId
                || "00010017" == templateId) {
            url.append("/doctorfollowup/sheetDetail")
        } else {
            if (3 == itemType) {
                //生活关怀内容
                url.append("/articalDetail")
            } else {
                url.append("/doctorfollowup/sheetDetail")
            }
        }
        //患者 id
        url.append("?patientId=").append(patientId)
        //toolId
        if (!TextUtils.isEmpty(toolId)) {
            // patientId always opens the query with '?', so the optional parameters join with '&'
            // and are left out when empty. For example, itemType 3, patientId 42, an empty toolId
            // and ticketId "t1" give a path ending in /articalDetail?patientId=42&ticketId=t1.
            url.append("&toolId=").append(toolId)
        }
        //ticketId
        if (!TextUtils.isEmpty(ticketId)) {
            url.append("&ticketId=").append(ticketId)
        }
        return url.toString()
    }

}
