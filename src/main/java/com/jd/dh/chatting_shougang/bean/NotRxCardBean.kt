/*
 * Card data holding not-prescribing reasons, display text and reminder time; each reason pairs a
 * numeric code with its label.
 */
package com.jd.dh.chatting_shougang.bean

import java.util.ArrayList

class NotRxCardBean {
    /**
     * 不开处方原因
     */
    var reason: ArrayList<NotRxReason>? = null
    /**
     * 展示的文本
     */
    var text: String? = null
    /**
     * 提醒时间
     */
    var time: String? = null
     /**
      * Defaults to -1, like a reason's code, until assigned.
      */
     var remindType: Int  = -1

    class NotRxReason {
        /**
         * 不开处方原因
         */
        var code: Int = -1
        /**
         * 文字显示
         */
        var desc: String? = null
    }


}
