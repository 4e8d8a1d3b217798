/* Stand-in for the host app's ToastUtils: Android toasts. */
package com.jd.dh.common.utils;

import android.content.Context;

import com.jd.dh.common.tools.toast.JdToast;

public class ToastUtils {
    public static void show(Context context, int resId) {
        JdToast.toast(context.getString(resId));
    }

    public static void show(Context context, String msg) {
        JdToast.toast(msg);
    }

    public static void showShort(Context context, String msg) {
        JdToast.toast(msg);
    }
}
