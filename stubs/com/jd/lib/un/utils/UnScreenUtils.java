/* Stand-in for the host library's UnScreenUtils: the window manager. */
package com.jd.lib.un.utils;

import android.content.Context;
import android.view.WindowManager;

public class UnScreenUtils {
    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
