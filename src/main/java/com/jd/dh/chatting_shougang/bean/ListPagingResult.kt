package com.jd.dh.chatting_shougang.bean

import java.io.Serializable

/**
 * @description 列表分页结果
 */
data class ListPagingResult(
    /**
     * 是否刷新列表
     */
    val isRefresh: Boolean = false,
    /**
     * 是否成功
     */
    val isSuccess: Boolean = false,
    /**
     * 是否没有更多
     */
    val hasNoMore: Boolean = false,
    /**
     * page
     */
    val pageCount: Int = 0
) : Serializable
