/*
 * Holds one page of chat history messages; nextPage starts at 1 while totalPage and pageNo start
 * at 0 until filled.
 */
package com.jd.dh.chatting_shougang.bean

class ChattingHistoryResp {
    var totalPage = 0
    var pageNo = 0
    var nextPage = 1
    var data: List<DongDongMsgDto>? = null

    class DongDongMsgDto {
        var date: String? = null
        var content: String? = null
        var imgUrl: String? = null
        var role: Int? = null
        var name: String? = null
        var type: Int? = null
        var videoKey:String? = null
    }
}
