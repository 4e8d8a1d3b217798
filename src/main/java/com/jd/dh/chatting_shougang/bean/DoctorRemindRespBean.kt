/*
 * Mutable response holder; nullable fields stay null when absent, type defaults 0.
 */
package com.jd.dh.chatting_shougang.bean

class DoctorRemindRespBean{
    var dateNum: Int? = null
    var remindData: String? = null
    var type = 0
    var isNoRemind: Boolean = false
    var needRemind: Int? = null
}
