/* Stand-in for the host app's click throttle: a click listener that ignores clicks within 500 ms of the last one. */
package com.jd.dh.common.utils.newly

import android.os.SystemClock
import android.view.View

fun View.throttleClicks(action: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= 500) {
            last = now
            action()
        }
    }
}
