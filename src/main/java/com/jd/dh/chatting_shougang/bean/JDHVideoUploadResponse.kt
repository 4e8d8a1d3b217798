/*
 * Carries a video upload reply: code, message, nested key data, and a success flag that defaults
 * to false.
 */
package com.jd.dh.chatting_shougang.bean

import java.io.Serializable

data class JDHVideoUploadResponse(
    var code : String? = null,
    var msg : String? = null,
    var data : JDHVideoUploadData? = null,
    var success : Boolean = false
) : Serializable
