/*
 * Stand-in for the host app's default error action (com.jd.dh.common.tools.network). customCall gets the
 * server's code and message (code -1 and a network message for a failed call) and toasts the message;
 * afterCall runs last with the throwable.
 */
package com.jd.dh.common.tools.network;

import android.text.TextUtils;

import com.jd.dh.common.tools.toast.JdToast;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.functions.Action1;

public class ColorAction implements Action1<Throwable> {
    public static final int CODE_NETWORK = -1;

    @Override
    public final void call(Throwable throwable) {
        if (throwable instanceof ColorException) {
            customCall(((ColorException) throwable).getCode(), throwable.getMessage());
        } else {
            customCall(CODE_NETWORK, "网络异常，请稍后再试");
        }
        afterCall(throwable);
    }

    public void customCall(int code, @Nullable String msg) {
        if (!TextUtils.isEmpty(msg)) {
            JdToast.toast(msg);
        }
    }

    public void afterCall(@NotNull Throwable throwable) {
        throwable.printStackTrace();
    }
}
