/*
 * Formats a remaining chat time given in seconds as days and hours, hours and minutes, or minutes
 * alone.
 */
package com.jd.dh.chatting_shougang.utils;

public class TimeUtils {

    public static String formatChattingLeftTime(long secondSpan) {
        long minuteSpan = secondSpan / 60;
        long minuteRemain = minuteSpan % 60;
        long hourSpan = minuteSpan / 60;
        long hourRemain = hourSpan % 24;
        long daySpan = hourSpan / 24;

        // Days appear only from two days up: 90061 s gives "25小时1分钟", while 200000 s gives
        // "2天7小时".
        if (daySpan > 1) {
            return daySpan + "天" + hourRemain + "小时";
        }

        StringBuilder builder = new StringBuilder();

        if (hourSpan >= 1) {
            builder.append(hourSpan);
            builder.append("小时");
            builder.append(minuteRemain);
            builder.append("分钟");
        } else {
            // Under an hour, zero minutes shows as 1, so 45 s gives "1分钟".
            minuteRemain = minuteRemain == 0 ? 1 : minuteRemain;
            builder.append(minuteRemain);
            builder.append("分钟");
        }
        return builder.toString();
    }
}
