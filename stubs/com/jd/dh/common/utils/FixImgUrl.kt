/* Stand-in for the host app's FixImgUrl: makes an image url loadable (scheme for "//host" urls, file-server prefix for keys). */
package com.jd.dh.common.utils

class FixImgUrl private constructor() {
    /** scene names the place the image shows in; every scene gets the full-size image here. */
    fun fixUrl(url: String, scene: String): String =
        if (url.startsWith("//")) "https:$url" else JfsImgUtil.getHttpUrl(url)

    companion object {
        private val INSTANCE = FixImgUrl()

        fun getInstance(): FixImgUrl = INSTANCE
    }
}
