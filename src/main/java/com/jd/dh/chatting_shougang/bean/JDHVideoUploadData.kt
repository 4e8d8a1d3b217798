/*
 * Holds the nullable key returned for an uploaded video.
 */
package com.jd.dh.chatting_shougang.bean

import java.io.Serializable

data class JDHVideoUploadData (var key : String? = null) : Serializable
