/*
 * Stand-in for the host app's default subscriber (com.jd.dh.common.net): an error toasts the server's message
 * (or a network message) and then calls onErrorCompleted; completion does nothing.
 */
package com.jd.dh.common.net;

import android.text.TextUtils;

import com.jd.dh.common.tools.toast.JdToast;

import rx.Subscriber;

public abstract class DefaultErrorHandlerSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        String msg = e instanceof GatewayException ? e.getMessage() : "网络异常，请稍后再试";
        if (!TextUtils.isEmpty(msg)) {
            JdToast.toast(msg);
        }
        onErrorCompleted();
    }

    public void onErrorCompleted() {
    }
}
