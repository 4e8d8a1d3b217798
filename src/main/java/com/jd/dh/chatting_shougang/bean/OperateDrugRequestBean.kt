package com.jd.dh.chatting_shougang.bean

/**
 * Description：处方药品操作请求中的一项（rxDrugSkuParamList 的元素）
 */
class OperateDrugRequestBean {
    var drugBusinessId: Long = 0
}
