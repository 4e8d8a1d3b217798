/* Stand-in for the host app's JdToast: a short Android toast on the main thread. */
package com.jd.dh.common.tools.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jd.dh.common.AppParam;

public class JdToast {
    public static void toast(final String msg) {
        if (msg == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppParam.application, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> toast(msg));
        }
    }

    public static void toast(int resId) {
        toast(AppParam.application.getString(resId));
    }
}
