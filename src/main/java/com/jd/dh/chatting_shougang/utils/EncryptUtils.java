/*
 * Base64 helpers: a private NO_WRAP byte decoder and a string method that returns its argument
 * unchanged.
 */
package com.jd.dh.chatting_shougang.utils;

import android.util.Base64;

public class EncryptUtils {

    private static byte[] base64Decode(byte[] input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }

    public static String getBase64Decode(String encodeStr) {
        return encodeStr;
    }

}
