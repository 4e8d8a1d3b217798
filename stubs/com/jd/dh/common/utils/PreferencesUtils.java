/* Stand-in for the host app's PreferencesUtils: the app's SharedPreferences. */
package com.jd.dh.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.dh.common.AppParam;

public class PreferencesUtils {
    private static SharedPreferences prefs() {
        return AppParam.application.getSharedPreferences("host_preferences", Context.MODE_PRIVATE);
    }

    /** -1 when the key is missing. */
    public static int getInt(String key) {
        return getInt(key, -1);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
