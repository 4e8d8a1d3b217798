/* Stand-in for the host library's UnTimeUtils: milliseconds to "yyyy-MM-dd HH:mm:ss". */
package com.jd.lib.un.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UnTimeUtils {
    public static String millis2String(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
