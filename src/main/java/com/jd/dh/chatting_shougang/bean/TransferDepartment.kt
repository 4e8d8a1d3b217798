/*
 * Holds a transfer department's id and name, as a Serializable value with empty defaults.
 */
package com.jd.dh.chatting_shougang.bean

import java.io.Serializable

class TransferDepartment : Serializable {

    /**
     * 流转科室id
     */
    var secondDepartmentId: Long = 0

    /**
     * 流转科室名称
     */
    var secondDepartmentName: String = ""
}
