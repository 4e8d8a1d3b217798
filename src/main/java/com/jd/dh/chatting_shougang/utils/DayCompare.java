/*
 * Computes a per-field difference between two dates, reading each through a default Calendar and
 * subtracting year, month and day-of-month separately into a small holder.
 */
package com.jd.dh.chatting_shougang.utils;

import java.util.Calendar;
import java.util.Date;

public class DayCompare {

    public static class DayCompareDate {
        public int year;
        public int month;
        public int day;
        public DayCompareDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }

    /**
     * Fields are not carried or borrowed, so any part can be negative: a from-day of 31 and a
     * to-day of 1 give day -30.
     */
    public static DayCompareDate dayComparePrecise(Date fromDate, Date toDate) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(fromDate);
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(toDate);
        int fromYear = fromCalendar.get(Calendar.YEAR);
        int fromMonth = fromCalendar.get(Calendar.MONTH);
        int fromDay = fromCalendar.get(Calendar.DAY_OF_MONTH);
        int toYear = toCalendar.get(Calendar.YEAR);
        int toMonth = toCalendar.get(Calendar.MONTH);
        int toDay = toCalendar.get(Calendar.DAY_OF_MONTH);
        return new DayCompareDate(toYear - fromYear, toMonth - fromMonth, toDay - fromDay);
    }
}
