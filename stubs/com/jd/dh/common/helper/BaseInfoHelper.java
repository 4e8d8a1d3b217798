/* Stand-in for the host app's BaseInfoHelper: the screen size. */
package com.jd.dh.common.helper;

import com.jd.dh.common.AppParam;

public class BaseInfoHelper {
    public static int getScreenWidth() {
        return AppParam.application.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppParam.application.getResources().getDisplayMetrics().heightPixels;
    }
}
