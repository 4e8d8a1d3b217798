/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): time helpers of the message list. */
package com.jd.jdh_chat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JDHChatDateTimeUtils {
    /** True when the two times (ms) are at most n minutes apart. */
    public static boolean compareDatetimeBetweenNMinutes(long time1, long time2, int n) {
        return Math.abs(time2 - time1) <= n * 60_000L;
    }

    /** Time header text: "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    public static String formatMessageTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern = then.get(Calendar.YEAR) != now.get(Calendar.YEAR) ? "yyyy-MM-dd HH:mm"
                : then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) ? "MM-dd HH:mm" : "HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
