/*
 * Loads a doctor's remind-task list and shows it in a bottom sheet. The user can then process the
 * selected tasks, and the handler reports back when the server accepts them. show starts the query
 * behind a loading dialog. A non-empty result opens DoctorRemindTaskListDialog. Its process
 * callback turns the chosen tasks into subscribe-id strings and sends them in a second request. A
 * true reply notifies the refresh listener and closes the sheet. The inherited context is checked
 * in every callback before any UI is touched.
 */
package com.jd.dh.chatting_shougang.helper;

import android.app.Dialog;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.jd.dh.chatting_shougang.bean.RequestProcessRemindTask;
import com.jd.dh.chatting_shougang.bean.RequestQueryRemindList;
import com.jd.dh.chatting_shougang.bean.ResponseQueryRemindList;
import com.jd.dh.chatting_shougang.bean.TaskPublishDto;
import com.jd.dh.chatting_shougang.net.ChattingRequestManager;
import com.jd.dh.chatting_shougang.utils.dialog.DoctorRemindTaskListDialog;
import com.jd.dh.chatting_shougang.utils.dialog.JdhBottomDialog;
import com.jd.dh.common.utils.ToastUtils;
import com.jd.hdhealth.hdnetwork.HdJsonCommonResponseListener;
import com.jd.hdhealth.hdnetwork.NetErrorException;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;

import java.util.ArrayList;
import java.util.List;

public class DoctorRemindDialogHandler extends BaseDialogRequestHandler {
    /**
     * Holds the sheet from the latest successful query and is replaced each time showDialog runs;
     * getContentDialog reads it.
     */
    private DoctorRemindTaskListDialog dialog;
    /**
     * Optional, and called only after a processing request returns true.
     */
    private OnRefreshTaskCountListener listener;

    /**
     * showDialog casts this context to FragmentActivity, so an Activity of that kind is expected
     * here.
     */
    public DoctorRemindDialogHandler(Context context) {
        this.context = context;
    }

    /**
     * Only starts the request; the sheet appears later and only if the server returns at least one
     * item.
     */
    public void show(RequestQueryRemindList request) {
        queryData(request);
    }

    private void showDialog(List<ResponseQueryRemindList> dataSource){
        // A null list means there is nothing to show, and a null context means there is no
        // Activity to attach to.
        if (context == null || dataSource == null) {
            return;
        }
        dialog = DoctorRemindTaskListDialog.newDialog(dataSource);
        // The fragment manager comes from the FragmentActivity cast of the context.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), JdhBottomDialog.class.getSimpleName());
        dialog.setOnProcessListener(new DoctorRemindTaskListDialog.OnProcessListener() {
            @Override
            public void onProcess(List<TaskPublishDto> results) {
                // Example: two selected tasks with subscribeId 11 and 12 become ["11", "12"].
                List<String> taskSubscribeIds = new ArrayList<>(results.size());
                for (TaskPublishDto result : results) {
                    taskSubscribeIds.add(String.valueOf(result.subscribeId));
                }
                // Passes the sheet along so the success path can close exactly this instance.
                processRemindTask(taskSubscribeIds, dialog);
            }
        });
    }

    /**
     * Returns null until a list has been shown, and also when the fragment has no dialog yet.
     */
    public Dialog getContentDialog() {
        if (dialog != null) {
            return dialog.getDialog();
        }
        return null;
    }

    private void queryData( RequestQueryRemindList requestQueryRemindList) {
        if (context == null) {
            return;
        }
        // Each callback below dismisses the loading dialog, but only after its own null-context
        // check passes.
        showLoadingDialog(context);
        ChattingRequestManager.queryDoctorRemindList(requestQueryRemindList, new HdJsonCommonResponseListener<List<ResponseQueryRemindList>>() {


            @Override
            public void onFailed(NetErrorException exception) {
                if (context == null) {
                    return;
                }
                ToastUtils.show(context, "请稍后再试！");
                DoctorRemindDialogHandler.this.dismissLoadingDialog();
            }

            @Override
            public void onNoData() {
                if (context == null) {
                    return;
                }
                ToastUtils.show(context, "请稍后再试！");
                DoctorRemindDialogHandler.this.dismissLoadingDialog();
            }

            @Override
            protected void onSuccessData(List<ResponseQueryRemindList> status) {
                if (context == null) {
                    return;
                }
                DoctorRemindDialogHandler.this.dismissLoadingDialog();
                // A successful but empty or null list closes the loading dialog without a toast or
                // a sheet.
                if (status != null && !status.isEmpty()) {
                    showDialog(status);
                }
            }

            public void onReady(HttpGroup.HttpSettingParams params) {
            }
        });
    }

    /**
     * The dialog parameter shadows the field of the same name, so the sheet captured by the caller
     * is the one that gets closed.
     */
    private void processRemindTask(List<String> taskSubscribeIds, DoctorRemindTaskListDialog dialog){
        showLoadingDialog(context);
        RequestProcessRemindTask requestProcessRemindTask = new RequestProcessRemindTask();
        requestProcessRemindTask.taskSubscribeIds = taskSubscribeIds;
        ChattingRequestManager.processRemindTask(requestProcessRemindTask, new HdJsonCommonResponseListener<Boolean>() {

            @Override
            public void onFailed(NetErrorException exception) {
                if (context == null) {
                    return;
                }
                ToastUtils.show(context, "请稍后再试！");
                DoctorRemindDialogHandler.this.dismissLoadingDialog();
            }

            @Override
            public void onNoData() {
                if (context == null) {
                    return;
                }
                ToastUtils.show(context, "请稍后再试！");
                DoctorRemindDialogHandler.this.dismissLoadingDialog();
            }

            @Override
            protected void onSuccessData(Boolean status) {
                if (context == null) {
                    return;
                }
                DoctorRemindDialogHandler.this.dismissLoadingDialog();
                // A null body is handled like onNoData, which shows the retry toast and dismisses
                // the loading dialog a second time.
                if (status == null) {
                    onNoData();
                } else if (!status) {
                    // A false reply leaves the sheet open so the user can try again.
                    ToastUtils.show(context, "请稍后再试！");
                }else{
                    if (listener != null) {
                        // Runs before the sheet closes, so the listener may refresh counts while
                        // the sheet is still up.
                        listener.onRefresh();
                    }
                    // Only a sheet that is still showing is dismissed; one the user already closed
                    // is left alone.
                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        dialog.getDialog().dismiss();
                    }
                }
            }

            public void onReady(HttpGroup.HttpSettingParams params) {
            }
        });
    }

    public void setOnRefreshTaskCountListener(OnRefreshTaskCountListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the owner refresh its task count after tasks are processed.
     */
    public interface OnRefreshTaskCountListener {
        void onRefresh();
    }
}
