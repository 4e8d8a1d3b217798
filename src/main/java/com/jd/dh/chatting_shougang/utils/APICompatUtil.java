package com.jd.dh.chatting_shougang.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class APICompatUtil {

    /** Sets (or with null clears) a view's background on every API level. */
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
