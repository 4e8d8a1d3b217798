/* Stand-in for the host app's JfsImgUtil: a stored image key (no scheme) becomes a URL on the file server (HostSettings.fileUrl). */
package com.jd.dh.common.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.jd.dh.host.HostSettings;

public class JfsImgUtil {
    public static String getHttpUrl(String url) {
        if (TextUtils.isEmpty(url) || !TextUtils.isEmpty(Uri.parse(url).getScheme())) {
            return url;
        }
        String base = HostSettings.fileUrl == null ? "" : HostSettings.fileUrl;
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        return base.isEmpty() || base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
    }
}
