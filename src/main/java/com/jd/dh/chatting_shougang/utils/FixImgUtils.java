/*
 * Passes image URLs to the shared FixImgUrl helper to adjust them for a requested size.
 */
package com.jd.dh.chatting_shougang.utils;

import android.text.TextUtils;

import com.jd.dh.common.utils.FixImgUrl;

public class FixImgUtils {

    public static String fixImgUrl(String url, String size) {
        // Null or empty URLs skip the helper and come back unchanged.
        return !TextUtils.isEmpty(url) ? FixImgUrl.Companion.getInstance().fixUrl(url, size) : url;
    }
}
