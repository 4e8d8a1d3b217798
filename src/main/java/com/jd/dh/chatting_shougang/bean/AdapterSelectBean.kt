/*
 * Holds one selectable option: a title, its id, and flags for restriction and selection.
 */
package com.jd.dh.chatting_shougang.bean

class AdapterSelectBean {

    /**
     * 标题
     */
    var title:String = ""
    /**
     * 是否被限制选择
     */
    var isUnSelectData:Boolean = false
    /**
     * 是否选中
     */
    var isSelected = false

    /**
     * 标题的id
     */
    var titleId : Long = 0

}
