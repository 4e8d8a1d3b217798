/*
 * Opens a bottom text-input dialog with a hint, puts the submitted text into the request's
 * taskContent and sends it through ChattingRequestManager. The inherited loading dialog covers the
 * request. Success closes the input dialog and shows a success toast dialog. Every failure shows
 * the same toast and leaves the input open so the user can resubmit. A null context, as checked in
 * every callback, makes late responses do nothing.
 */
package com.jd.dh.chatting_shougang.helper;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleObserver;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.RequestRemindDoctorHelper;
import com.jd.dh.chatting_shougang.fragment.BottomSubmitTextDialog;
import com.jd.dh.chatting_shougang.net.ChattingRequestManager;
import com.jd.dh.chatting_shougang.utils.dialog.LoadingDialogUtil;
import com.jd.dh.common.utils.ToastUtils;
import com.jd.hdhealth.hdnetwork.HdJsonCommonResponseListener;
import com.jd.hdhealth.hdnetwork.NetErrorException;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;

/**
 * 提醒医生助手
 */
public class SendRemindDoctorHandler extends BaseDialogRequestHandler implements LifecycleObserver {

    /**
     * Used for every failure path: network error, no data and a false result.
     */
    private static final String MSG_SEND_FAILED = "提交失败，请稍候重试";

    public SendRemindDoctorHandler(Context context){
        super.context = context;
    }

    /**
     * bottomSheet dialog，输入文字
     */
    public void show(final RequestRemindDoctorHelper request, FragmentManager supportFragmentManager,
                     final String hint) {
        // The dialog is tagged with its class's simple name in the fragment manager.
        final BottomSubmitTextDialog dialog = BottomSubmitTextDialog.newDialog(hint);
        dialog.show(supportFragmentManager, BottomSubmitTextDialog.class.getSimpleName());

        dialog.setOnSubmitListener(new BottomSubmitTextDialog.OnSubmitListener() {
            @Override
            public void onSubmit(String text) {
                // With a null request the submit is ignored and the input dialog stays open.
                if(request != null){
                    request.taskContent = text;
                    sendRemindMsg(request, dialog);
                }
            }
        });
    }

    /**
     * 发送提醒
     */
    private void sendRemindMsg(RequestRemindDoctorHelper request, final BottomSubmitTextDialog dialog){
        // Returns without sending once the context has been cleared.
        if (context == null) {
            return;
        }

        showLoadingDialog(context);

        ChattingRequestManager.remindDoctorHelper(request, new HdJsonCommonResponseListener<Boolean>() {
            @Override
            public void onFailed(NetErrorException e) {
                if (context == null) {
                    return;
                }
                ToastUtils.show(context, MSG_SEND_FAILED);
                dismissLoadingDialog();
            }

            @Override
            public void onNoData() {
                if (context == null) {
                    return;
                }
                ToastUtils.show(context, MSG_SEND_FAILED);
                dismissLoadingDialog();
            }

            @Override
            protected void onSuccessData(Boolean aBoolean) {
                if (context == null) {
                    return;
                }
                dismissLoadingDialog();

                // A null result is treated as no data; a false result shows the failure toast and
                // keeps the input dialog open.
                if (aBoolean == null) {
                    onNoData();
                } else if (!aBoolean) {
                    ToastUtils.show(context, MSG_SEND_FAILED);
                } else {
                    // The input dialog closes before the success toast dialog is shown.
                    dismissContentDialog(dialog);
                    LoadingDialogUtil.showToastDialog(context, "提醒成功",
                            R.drawable.chatting_icon_toast_success, false, true, 2500);
                }
            }

            @Override
            public void onReady(HttpGroup.HttpSettingParams httpSettingParams) {
            }
        });
    }

    /**
     * 输入弹窗正在显示时关闭
     */
    private void dismissContentDialog(BottomSubmitTextDialog dialog) {
        // Dismisses only while the dialog still exists and is showing.
        if (context != null && dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            dialog.dismiss();
        }
    }



}
