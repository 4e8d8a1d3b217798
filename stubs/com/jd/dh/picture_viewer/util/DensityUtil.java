/* Stand-in for the host picture viewer's DensityUtil: dp to px with the system density. */
package com.jd.dh.picture_viewer.util;

import android.content.res.Resources;

public class DensityUtil {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
