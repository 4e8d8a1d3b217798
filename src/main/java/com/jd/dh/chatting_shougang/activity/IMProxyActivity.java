/*
 * Acts as a pass-through screen for a push tap. On resume it reads sid, patientId, diagId and
 * push_type from the intent extras, fetches inquiry details with a loading dialog shown, and on
 * success opens ChattingActivity before finishing itself. The subscription field is shared by
 * onResume, which skips a new request while one is still active, and onDestroy, which cancels it.
 * A network error closes the screen silently, and a response without data shows a toast and then
 * closes.
 */
package com.jd.dh.chatting_shougang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.common.tools.dialog.JdLoadingDialog;
import com.jd.dh.common.tools.network.ColorAction;
import com.jd.dh.common.tools.network.ColorResponse;
import com.jd.dh.common.tools.network.ColorResponseHandler;
import com.jd.dh.common.tools.network.HttpSettingsUtils;
import com.jd.dh.common.tools.toast.JdToast;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 推送点击代理Activity，用于请求数据接口，再进入聊天页面
 *
 */
public class IMProxyActivity extends BaseFullScreenActivity {

    /**
     * Holds the pending request so onResume does not start a second one and onDestroy can cancel
     * it.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume while the request is still running returns here, so only one request is in
        // flight at a time.
        if (subscription != null && !subscription.isUnsubscribed()) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to look up, so the screen closes right away.
        if (bundle == null) {
            finish();
            return;
        }
        // Missing keys fall back to "" and 0. getInquireDetail then leaves sid and diagId out of
        // the request, but still sends patientId as 0.
        String sid = bundle.getString("sid", "");
        long patientId = bundle.getLong("patientId", 0);
        long diagId = bundle.getLong("diagId", 0);
        String pushType = bundle.getString("push_type");
        getInquireDetail(sid, patientId, diagId, pushType);
    }

    private void getInquireDetail(String sid, long patientId, long diagId, final String pushType) {
        HashMap<String, Object> params = new HashMap<>();
        // diagId is sent only when positive and sid only when non-empty, while versionNo and
        // patientId are always sent.
        if (diagId > 0) {
            params.put("diagId", diagId);
        }
        if (!TextUtils.isEmpty(sid)) {
            params.put("sid", sid);
        }
        params.put("versionNo", "1.3.1");
        params.put("patientId", patientId);
        // The request runs on the io scheduler and results arrive on the main thread, so both
        // callbacks can dismiss the dialog and start activities directly.
        subscription = HttpSettingsUtils.httpSettingCall("amos_saas_enterDiagBaseInfo", InquiryDetailEntity.class, params)
                .flatMap(new ColorResponseHandler<InquiryDetailEntity>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs when subscribe is called from onResume, on the main thread; both
                        // the success and the error callbacks dismiss this dialog.
                        new JdLoadingDialog.Builder(getSupportFragmentManager()).message("请求加载中...").build().show();
                    }
                })
                .subscribe(new Action1<ColorResponse<InquiryDetailEntity>>() {
                    @Override
                    public void call(ColorResponse<InquiryDetailEntity> response) {
                        // The dialog is dismissed before the destroyed check so it is closed even
                        // when the result is dropped.
                        JdLoadingDialog.Companion.dismiss();
                        // Activity已销毁，则中断返回
                        if (isDestroyed()) {
                            return;
                        }
                        if (response != null && response.getData() != null) {
                            InquiryDetailEntity data = response.getData();
                            enterToChattingActivity(data, pushType);
                        } else {
                            JdToast.toast("进入问诊失败");
                        }
                        // Finishing here for both data and no data keeps this proxy screen out of
                        // the back stack behind the chat screen.
                        finish();
                    }
                }, new ColorAction() {
                    @Override
                    public void afterCall(@NotNull Throwable throwable) {
                        // On error the screen closes with no message to the user.
                        JdLoadingDialog.Companion.dismiss();
                        finish();
                    }
                });
    }

    private void enterToChattingActivity(InquiryDetailEntity detailEntity, String pushType) {
        Intent intent = new Intent();
        // With CLEAR_TOP plus SINGLE_TOP, an existing ChattingActivity in the task is brought
        // forward with the activities above it removed, and it receives the new extras through
        // onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("inquiry_detail", detailEntity);
        intent.putExtra("push_type", pushType);
        intent.setClass(IMProxyActivity.this, ChattingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the callbacks from running against a destroyed activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
