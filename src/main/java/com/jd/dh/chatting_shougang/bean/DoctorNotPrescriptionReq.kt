/*
 * Mutable no-prescription request holder; numbers default to 0, strings to empty.
 */
package com.jd.dh.chatting_shougang.bean

class DoctorNotPrescriptionReq {
    var diagId: Long = 0
    var notPrescriptionReasonCode: Int = 0
    var userPin: String = ""
    var notPrescriptionReasonContent: String = ""
}
