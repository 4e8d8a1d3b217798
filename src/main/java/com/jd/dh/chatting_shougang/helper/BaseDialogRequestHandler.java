/*
 * Shows a single loading dialog at a time. Each new request first dismisses the dialog already
 * held, and the message defaults to a loading text when none is given. Registered as a
 * LifecycleObserver, it clears its context field on ON_DESTROY.
 */
package com.jd.dh.chatting_shougang.helper;

import android.app.Dialog;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.jd.dh.chatting_shougang.utils.dialog.LoadingDialogUtil;

/**
 * 弹框请求处理类
 */

public class BaseDialogRequestHandler implements ILoadingDialogController, LifecycleObserver {

    protected Context context;

    protected Dialog loadingDialog ;
    @Override
    public void showLoadingDialog(Context context, final String msg) {
        if (context == null) return;
        // Each call dismisses the previous dialog before replacing loadingDialog.
        dismissLoadingDialog();
        // A null msg falls back to the default text "加载中...".
        loadingDialog = LoadingDialogUtil.showLoadingDialog(context, msg != null ? msg : "加载中...");
        loadingDialog.show();
    }

    public void showLoadingDialog(Context context) {
        showLoadingDialog(context, null);
    }

    @Override
    public void dismissLoadingDialog() {
        // The isShowing check lets this be called repeatedly, or before any dialog exists, without
        // error.
        if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // 释放 activity 引用
        context = null;
    }
}
