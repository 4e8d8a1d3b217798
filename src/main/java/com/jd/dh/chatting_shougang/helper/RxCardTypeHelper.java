/*
 * Keeps one app-wide cache from prescription id to status code and uses it for both revoke display
 * and recall. checkRxStatus adds unseen ids and sends every id that is not yet revoked to one
 * batch withdraw-status query. The reply writes status 2 or 3 and broadcasts a list refresh if any
 * prescription is revoked. Errors reset the queried ids to 0. showRevokeRxCardDialog reads the
 * same map to decide whether to offer a recall. A confirmed, successful recall stores 3 and
 * broadcasts.
 */
package com.jd.dh.chatting_shougang.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.jd.dh.chatting_shougang.bean.MsRxWithdrawStatusDto;
import com.jd.dh.chatting_shougang.chat.card_holder.MessageRightRxHolder;
import com.jd.dh.chatting_shougang.net.ChattingRequestManager;
import com.jd.dh.chatting_shougang.net.ChattingServiceRepository;
import com.jd.dh.common.AppParam;
import com.jd.dh.common.dialog.CustomDialog;
import com.jd.dh.common.utils.ToastUtils;
import com.jd.hdhealth.hdnetwork.HdJsonCommonResponseListener;
import com.jd.hdhealth.hdnetwork.NetErrorException;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.functions.Action1;

/**
 * 主要逻辑
 * 维护一个<Rx_id,Status>的Map
 * status有四个值
 * 0 第一次，没有查询过，需要查询
 * 1 已经查询，还未返回结果
 * 2 正常
 * 3 已经撤回
 * <p>
 * 接口报错或返回为空时 status 重置为 0，下次可以再次查询
 * 查询到已撤回的处方时发送广播更新列表
 */

public class RxCardTypeHelper {

    /**
     * 处方状态改变
     */
    public static final String ACTION_RX_STATUS_CHANGE = "com.jd.dh.Action_rx_status_change";

    private static RxCardTypeHelper helper;

    /**
     * Creates the instance on the first call, so the cache lasts as long as the process keeps this
     * object.
     */
    public static RxCardTypeHelper getInstance() {
        if (helper == null) {
            helper = new RxCardTypeHelper();
        }
        return helper;
    }

    /**
     * Returns true only for a cached status of 3. Empty or never-checked ids return false, so they
     * read as not revoked.
     */
    public boolean isRxRevoke(String rx_id) {
        if (TextUtils.isEmpty(rx_id)) {
            return false;
        } else {
            if (status.containsKey(rx_id)) {
                // The containsKey check keeps get from returning null, which would fail on
                // unboxing.
                return status.get(rx_id) == 3;
            } else {
                return false;
            }
        }
    }

    /**
     * Keys are the id strings as callers pass them; values follow the codes in the class comment.
     */
    private Map<String, Integer> status = new HashMap<>();

    private RxCardTypeHelper() {
    }

    /**
     * Wraps a single id for the batch method and ignores empty ids.
     */
    public void checkRxStatus(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        checkRxStatus(Collections.singletonList(result));
    }

    /** Reports the known status now; a revoke found by the query reaches the list by the broadcast. */
    public void checkRxStatus(String rxId, MessageRightRxHolder.RxRevokeCallBack callBack) {
        checkRxStatus(rxId);
        callBack.setRevoke(isRxRevoke(rxId));
    }

    /**
     * Ids already at 3 are skipped, while ids at 0, 1 or 2 are queried again. The set removes
     * duplicates: for ["5", "5", "6"] with "6" revoked, only ["5"] is sent.
     */
    public void checkRxStatus(List<String> result) {
        if (result == null || result.size() == 0) {
            return;
        }
        Set<String> filter = new HashSet<>(result.size());
        for (String s : result) {
            if (status.containsKey(s)) {
                if (status.get(s) != 3) {
                    filter.add(s);
                }
            } else {
                status.put(s, 0);
                filter.add(s);
            }
        }
        List<String> res = new ArrayList<>(filter);
        getRxStatusById(res);
    }

    private void resetRxStatus(List<String> res) {
        for (String s : res) {
            status.put(s, 0);
        }
    }

    /**
     * Each id is parsed and marked 1 (pending) in the same loop.
     */
    private void getRxStatusById(final List<String> res) {
        try {
            List<Long> longs = new ArrayList<>();
            for (String s : res) {
                // If a later id fails to parse, earlier ids are already at 1; the catch resets the
                // whole list to 0.
                longs.add(Long.parseLong(s));
                status.put(s, 1);
            }
            ChattingServiceRepository.getRxWithdrawStatus(longs).subscribe(new Action1<List<MsRxWithdrawStatusDto>>() {
                @Override
                public void call(List<MsRxWithdrawStatusDto> msRxWithdrawStatusDtos) {
                    // A null or empty reply resets every requested id to 0 so the next check asks
                    // again.
                    if (msRxWithdrawStatusDtos == null || msRxWithdrawStatusDtos.size() == 0) {
                        resetRxStatus(res);
                        return;
                    }
                    boolean sendBroadcast = false;
                    for (MsRxWithdrawStatusDto status_dto : msRxWithdrawStatusDtos) {
                        // Only ids in the reply are updated. A requested id missing from the reply
                        // stays at 1 and is queried again next time.
                        status.put(String.valueOf(status_dto.rxId), status_dto.withdrawStatus ? 3 : 2);
                        if (status_dto.withdrawStatus) {
                            sendBroadcast = true;
                        }
                    }
                    // Sends at most one broadcast per reply, however many prescriptions are
                    // revoked.
                    if (sendBroadcast) {
                        notifyMessageListChange();
                    }

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // A failed request resets the ids so they are queried again later.
                    resetRxStatus(res);
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
            resetRxStatus(res);
        }

    }

    /**
     * 处方状态改变 发送广播更新列表
     */
    private void notifyMessageListChange() {
        // Sends through the application object, so no Activity context is needed.
        AppParam.application.sendBroadcast(new Intent(ACTION_RX_STATUS_CHANGE));
    }

    /**
     * 如果状态正常
     * 点击的时候弹出撤回弹窗
     * 如果状态撤回 点击没反应
     */
    public void showRevokeRxCardDialog(final Context context, final String rx_id) {
        // Offers the recall only for an id with a cached status other than 3. An id that
        // checkRxStatus never saw gets no dialog, while ids at 0, 1 or 2 still get one.
        if (TextUtils.isEmpty(rx_id)) {
            return;
        }
        if (!status.containsKey(rx_id)) {
            return;
        }
        int rx_status = status.get(rx_id);
        if (rx_status == 3) {
            return;
        }
        // Nothing is shown for a non-Activity context.
        if (context instanceof Activity) {
            new CustomDialog.Builder(context)
                    .setMessage("是否撤回该处方？")
                    .setTitleShow(false)
                    .setCancelable(true)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The recall request starts only after the user confirms and the
                            // dialog is closed.
                            recallPrescription(context, rx_id);
                        }
                    })
                    .show();
        }

    }

    private void recallPrescription(final Context context, final String rx_id) {
        try {
            ChattingRequestManager.recallPrescription(Long.parseLong(rx_id), new HdJsonCommonResponseListener<Boolean>() {
                @Override
                protected void onSuccessData(Boolean resultDto) {
                    if (resultDto) {
                        // Storing 3 makes later checkRxStatus calls skip this id and isRxRevoke
                        // return true.
                        status.put(rx_id, 3);
                        notifyMessageListChange();
                    } else {
                        ToastUtils.show(context, "处方撤回失败！");
                    }
                }

                @Override
                public void onFailed(NetErrorException exception) {
                    String message = "处方撤回失败！";
                    // Shows the server's error message when there is one, and otherwise the
                    // default failure text.
                    if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
                        message = exception.getMessage();
                    }
                    ToastUtils.show(context, message);
                }

                @Override
                public void onNoData() {
                    ToastUtils.show(context, "请稍后再试！");
                }

                public void onReady(HttpGroup.HttpSettingParams params) {
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // The id is already in the map here, and it goes back to 0 so a later check queries
            // it.
            status.put(rx_id, 0);
        }

    }

}
