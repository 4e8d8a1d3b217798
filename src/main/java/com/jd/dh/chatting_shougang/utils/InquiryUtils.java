/*
 * Treats diagnosis status codes 11 through 14 as a finished inquiry; every other code is not
 * finished.
 */
package com.jd.dh.chatting_shougang.utils;

public class InquiryUtils {

    public static boolean isInquiryFinished(int diagStatus) {
        return diagStatus == 14 || diagStatus == 13 || diagStatus==12 || diagStatus == 11;
    }
}
