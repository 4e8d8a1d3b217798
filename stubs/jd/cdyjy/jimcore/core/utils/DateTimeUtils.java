/* Stand-in for the host app's IM core (jimcore): date helpers for "yyyy-MM-dd HH:mm:ss" message times. */
package jd.cdyjy.jimcore.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Date strToDate(String str, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }

    public static String timeStampToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String formatTimeCN(long millis) {
        return timeStampToString(millis, "yyyy年MM月dd日");
    }

    public static boolean compareDatetimeBetween3Minutes(String a, String b) {
        return compareDatetimeBetweenNMinutes(a, b, 3);
    }

    /** Whether the two times lie at most n minutes apart. */
    public static boolean compareDatetimeBetweenNMinutes(String a, String b, int n) {
        long diff = strToDate(a, PATTERN).getTime() - strToDate(b, PATTERN).getTime();
        return Math.abs(diff) <= n * 60_000L;
    }
}
