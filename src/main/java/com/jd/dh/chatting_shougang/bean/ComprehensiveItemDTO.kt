/*
 * Mutable holder for one drug entry: ids, SKU display data, dosage instructions and flags. Strings
 * start empty and numbers start at zero, so only the label list can be null.
 */
package com.jd.dh.chatting_shougang.bean

class ComprehensiveItemDTO {
    /**
     * Nullable, unlike every other field here, so readers must check it before iterating.
     */
    var cusLable: List<String>? = null
    var drugBusinessId: Long = 0
    var jdSelf: Boolean = false
    var drugCount: Int = 0
    var drugType: Int = 0
    var hotLevel: Int = 0
    var isDisplayDrugDelete: Boolean = false
    var skuId: Long = 0
    var vendorId: Long = 0
    var skuName: String = ""
    var skuPrice = ""
    var skuPic: String = ""
    var pharmacyNo: String = ""
    var drugId: String = ""
    var packagingUnit: String = ""
    var specification: String = ""
    var drugUsage: String = ""
    var dosage: String = ""
    var medicationRoute: String = ""
    var perDosage: String = ""
    var perDosageUnit: String = ""
    var frequency: String = ""
    var days: String = ""
    var medicationTime: String = ""
    var manufacturer: String = ""
    var batchNo: String = ""
    var remark: String = ""
    var specialUsage: String = ""
    /**
     * Defaults to true, while the other Boolean flags start false.
     */
    var isShowEditAndDelete: Boolean = true
}
