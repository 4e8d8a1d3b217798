/*
 * Builds an openApp.jdDoctor scheme string for a web page and hands it to BerlinOpenApp; toWebView
 * encodes the url, wraps it in a JSON jump payload, then calls doOpenApp.
 */
package com.jd.dh.chatting_shougang.utils

import android.content.Context
import android.text.TextUtils
import com.jd.health.berlinlib.tool.openapp.BerlinOpenApp
import java.net.URLEncoder

object NavigatorUtils {
    @JvmStatic
    @JvmOverloads
    fun toWebView(context: Context, url: String, title: String = "") {
        // An empty url opens nothing.
        if (TextUtils.isEmpty(url)) {
            return
        }
        var actionUrl = url
        try {
            // Encoding keeps quotes, & and / in the url from breaking the JSON or the params
            // query; if it throws, the raw url is used.
            actionUrl = URLEncoder.encode(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val jsonString = "{\"category\":\"jump\",\"des\":\"m\",\"url\":\"$actionUrl\"}"
        val action = "openApp.jdDoctor://virtual?params=$jsonString"
        doOpenApp(context, action)

    }

    @JvmStatic
    fun doOpenApp(context: Context, action: String) {
        BerlinOpenApp.getInstance().openApp(context, action)
    }
}
