/*
 * Starts a video call from an inquiry. The static entry checks that the inquiry is not ended,
 * matches the given id and has started, then hands off to a private singleton instance. That
 * instance asks the user to confirm, posts a start-video request behind a loading dialog, and
 * shows a toast when the answer is positive. The request subscription is tied to the calling
 * activity and cancelled when that activity is destroyed. Another private method packs call
 * parameters into a Bundle and opens a video activity by deep link.
 */
package com.jd.dh.chatting_shougang.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.chatting_shougang.utils.dialog.LoadingDialogUtil;
import com.jd.dh.common.dialog.CustomDialog;
import com.jd.dh.common.tools.network.ColorResponse;
import com.jd.dh.common.tools.network.ColorResponseHandler;
import com.jd.dh.common.tools.network.HttpSettingsUtils;
import com.jd.dh.common.tools.toast.JdToast;
import com.jd.dh.common.user.UserHelper;
import com.jd.dh.common.utils.ToastUtils;
import com.jd.dh.common.utils.rtc.RtcSdkHelper;
import com.weltetia.sdk.deeplink.DeepLinkDispatch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VideoCallDelegate {

    /**
     * The holder class defers creating the single instance until first use, and class loading
     * makes that creation thread-safe.
     */
    private static final class Holder {
        private static final VideoCallDelegate INSTANCE = new VideoCallDelegate();
    }

    private VideoCallDelegate() {

    }

    public static void doRaiseVideoTelephony(InquiryDetailEntity inquiryDetail, String diagId, Activity activity) {
        // Cancel statuses 41 to 43 and diagnosis statuses 11 to 14 all count as ended; the status
        // set is the same one InquiryUtils treats as finished.
        boolean isInquiryCancelled = inquiryDetail.cancelStatus == 41
                || inquiryDetail.cancelStatus == 42
                || inquiryDetail.cancelStatus == 43
                || inquiryDetail.diagStu == 12
                || inquiryDetail.diagStu == 11
                || inquiryDetail.diagStu == 13
                || inquiryDetail.diagStu == 14;

        // The id must be positive and its decimal text must equal diagId exactly, so an entity id
        // of 123 against "0123" is also treated as ended.
        if (inquiryDetail.diagId <= 0
                || TextUtils.isEmpty(diagId)
                || isInquiryCancelled
                || !String.valueOf(inquiryDetail.diagId).equals(diagId)) {
            JdToast.toast("问诊单已结束");
            return;
        }

        //没有开始问诊，提示不能呼叫
        if (inquiryDetail.diagStu == 1) {
            JdToast.toast("问诊单未开始");
            return;

        } else {
            int aresChannel = -1;
            // A businessData parse failure is only logged, and the call proceeds either way.
            try {
                JSONObject jo = new JSONObject(inquiryDetail.businessData);
                aresChannel = jo.optInt("aresChannel", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //点点
            Holder.INSTANCE.videoCallByDD(inquiryDetail, activity);
        }
    }

    private void videoCallByTencent(InquiryDetailEntity inquiryDetail, Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("app_id", 0);
        bundle.putString("from_user_id", UserHelper.getDoctorInfo().id + "");
        bundle.putString("patient_id", inquiryDetail.patient.id + "");
        bundle.putString("patient_name", inquiryDetail.patient.name);
        bundle.putInt("patient_gender", inquiryDetail.patient.gender);
        bundle.putString("diag_id", String.valueOf(inquiryDetail.diagId));

        // Diagnosis type 20022 gets a 30-minute talk limit and others get 15, with the reminder
        // one minute earlier, e.g. 1800 and 1740 seconds.
        boolean isSpecial = inquiryDetail.diagType == 20022;
        int reminderTime = isSpecial ? 30 * 60 - 60 : 15 * 60 - 60;
        int interval = isSpecial ? 30 * 60 : 15 * 60;
        bundle.putInt("talk_time_out", interval);
        bundle.putInt("talk_time_out_reminder", reminderTime);
        // Ringing times out after 60 seconds, with a reminder at 30.
        bundle.putInt("call_time_out", 60);
        bundle.putInt("call_time_out_reminder", 30);

        DeepLinkDispatch.startActivityDirect(activity, "jingdong://bundle-video_inquiry/VideoCallProxyActivity", bundle);
    }

    private void videoCallByDD(final InquiryDetailEntity inquiryDetail, final Activity activity) {
        // Does nothing while the RTC SDK reports a call in progress, so no confirmation is shown
        // during an active call.
        if (RtcSdkHelper.getInstance().isCalling()) {
            return;
        }

        //拨打电话确认
        new CustomDialog.Builder(activity)
                .setTitleShow(false)
                .setMessage("是否确认呼叫")
                .setCancelable(true)
                .setNegativeButton(R.string.chatting_dialog_video_cancel, (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton("确定", (dialog12, which) -> {
                    dialog12.dismiss();
                    videoInquiryCallBack(inquiryDetail, activity);
                })
                .show();
    }

    private void videoInquiryCallBack(InquiryDetailEntity inquiryDetail, Activity activity) {
        if (inquiryDetail == null) {
            return;
        }
        // The loading dialog stays up until finish or the error handler closes it.
        final Dialog dialog = LoadingDialogUtil.showLoadingDialog(activity);
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("diagId", inquiryDetail.diagId + "");
        // The patient pin is sent in lower case.
        mapParams.put("userPin", inquiryDetail.patient.pin.toLowerCase());
        // The response passes through ColorResponseHandler in flatMap. The request runs on an IO
        // thread and results are handled on the main thread, where an error closes the dialog and
        // shows a try-later toast.
        Subscription subscription = HttpSettingsUtils.httpSettingCall("amos_saas_doctorStartVideo", Boolean.class, mapParams)
                .flatMap(new ColorResponseHandler<Boolean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> finish(dialog, response), e -> {
                    e.printStackTrace();
                    LoadingDialogUtil.closeDialog(dialog);
                    ToastUtils.show((Context) activity, R.string.chatting_request_failed_try_again_later);
                });
        // Wrapping the subscription in a CompositeSubscription lets the lifecycle hook cancel it
        // as one unit.
        CompositeSubscription networkTasks = new CompositeSubscription();
        networkTasks.add(subscription);
        unsubscribeOnDestroy(activity, networkTasks);
    }

    private void unsubscribeOnDestroy(final Activity activity, final Subscription subscription) {
        // Registers on the Application, which receives every activity's lifecycle events; only
        // onActivityDestroyed acts on them.
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Matches by identity so that other activities being destroyed are ignored, then
                // unregisters itself so the callback runs once.
                if (a == activity) {
                    subscription.unsubscribe();
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    private void finish(Dialog dialog, ColorResponse<Boolean> response) {
        LoadingDialogUtil.closeDialog(dialog);
        // The loading dialog is closed first in every case; the toast appears only when the data
        // is exactly true.
        if (response == null || response.getData() == null || !response.getData()) {
            return;
        }

        JdToast.toast("正在为您回拨视频，请稍后");

    }

}
