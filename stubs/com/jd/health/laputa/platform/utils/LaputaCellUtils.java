/* Stand-in for the host library's LaputaCellUtils: set a view's height, dp to px. */
package com.jd.health.laputa.platform.utils;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class LaputaCellUtils {
    public static void setHeight(int height, View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
