package com.jd.dh.chatting_shougang.bean

/**
 * Description：疾病搜索结果Bean
 */
class IllSearchResultBean {

    // 疾病代码
    var code = ""
    // 疾病名称
    var name = ""
}
