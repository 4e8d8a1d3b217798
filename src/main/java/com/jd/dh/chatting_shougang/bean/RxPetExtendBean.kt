package com.jd.dh.chatting_shougang.bean

/**
 * Description：宠物处方草稿的补充信息（体重、症状、医嘱、疑似疾病）
 */
class RxPetExtendBean {
    var petWeight: String? = null
    var petSymptoms: String? = null
    var petSuggest: String? = null
    var petIllResult: String? = null
}
