package com.jd.dh.chatting_shougang.bean

import kotlin.jvm.JvmField

/**
 * @description 导诊单
 */
data class GuideSuggestionResponse(
    /**
     *	页码
     */
    @JvmField
    val pageNo: Int = 0,
    /**
     *	页大小
     */
    @JvmField
    val pageSize: Int = 0,
    /**
     *	查询偏移量
     */
    @JvmField
    val offset: Long = 0,
    /**
     *	前一页
     */
    @JvmField
    val previousPage: Int? = null,
    /**
     *	下一页
     */
    @JvmField
    val nextPage: Int? = null,
    /**
     *	总页数
     */
    @JvmField
    val totalPage: Int = 0,
    /**
     *	总数
     */
    @JvmField
    val totalCount: Long = 0,
    /**
     *	多个导诊单数据
     */
    @JvmField
    val data: MutableList<GuideSuggestionBean>? = null
)
