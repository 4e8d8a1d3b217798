/*
 * Turns a scheme-less image path into an HTTPS URL by prefixing a fixed image host; null, empty or
 * already-schemed values come back unchanged.
 */
package com.jd.dh.chatting_shougang.utils;

import android.net.Uri;
import android.text.TextUtils;

public class JfsImgUtil {
    public static String getHttpUrl(String url){
        if(!TextUtils.isEmpty(url)){
            String scheme = Uri.parse(url).getScheme();
            if(TextUtils.isEmpty(scheme)){
                return "https://img.cdn.example/yiyaoapp/"+url;
            }
        }
        return url;
    }
}
