/*
 * Serializable holder for one prescription's detail: ids, patient and pet data, diagnosis text,
 * doctor signature fields and two lists of drug entries. Fields other than the lists start as
 * empty strings or zero.
 */
package com.jd.dh.chatting_shougang.bean

import java.io.Serializable

class RxDetailBean : Serializable {
    var rxId: Long = 0
    var comprehensiveRxId:Long =0
    var diagId: Long = 0
    var doctorId: Long = 0
    var rxPic: String = ""
    /**
     * Both drug lists are nullable and stay null until assigned, so callers check them before use.
     */
    var pomDrugVOList :  List<ComprehensiveItemDTO> ? =null
    var otcDrugVOList :  List<ComprehensiveItemDTO> ? =null
    var kindName =""
    var patientWeight = ""
    var patientSex: Int = 0
    var userPin: String = ""
    var patientId: Long = 0
    var patientName: String = ""
    var patientPic: String = ""
    var patientAge: String = ""
    var diagResult: String = ""
    var syndromeIdentifying: String = ""//辩证证型
    var noticeInfo: String = ""//注意事项和用药须知
    var isAddDrug: Boolean = false
    var doctorName: String = ""
    var doctorPin: String = ""
    var rxCreateTime: String = ""
    var diagType: Long = 0
    /**
     * Starts at -1, unlike the other numeric fields, which start at 0.
     */
    var sterilization:Int = -1
    var petSterilization: String = ""    //绝育状态
    var petSex:String = ""  //性别
    var hasPetVaccines:String = ""  //免疫状态
    var handWrittenSignature: String = ""
    var doctorSignature: String = "" //医生处方签-网点正式签字
    var doctorHandSignature: String = "" //医生处方签-手写签字
    var submitTime: String = ""//医生处方签-提交时间
}
