/* Stand-in for the host app's JdLogger: Android's log. */
package com.jd.dh.common.tools.log;

import android.util.Log;

public class JdLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
