/* Stand-in for the host video module's view extension: makes a view visible. */
package com.jd.dh.video_inquire.utils

import android.view.View

fun View?.visible() {
    this?.visibility = View.VISIBLE
}
