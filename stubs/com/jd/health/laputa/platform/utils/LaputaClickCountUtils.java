/* Stand-in for the host library's double-click guard: true for a click within 500 ms of the last accepted one. */
package com.jd.health.laputa.platform.utils;

import android.os.SystemClock;

public class LaputaClickCountUtils {
    private static long lastClick;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < 500) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
