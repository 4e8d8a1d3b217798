/*
 * Shows a full-width dialog at the bottom of the screen where the user types a chief complaint and
 * submits it for an inquiry. The inquiry detail is passed to the constructor and read back from
 * the fragment arguments. onCreateView binds the views, onActivityCreated attaches the click
 * listeners, and onStart widens the window. On submit, the text and the inquiry's ids go to the
 * "amos_saas_pushDiagCard" call, and the dialog closes when the reply is true.
 */
package com.jd.dh.chatting_shougang.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.common.tools.network.ColorAction;
import com.jd.dh.common.tools.network.ColorResponse;
import com.jd.dh.common.tools.network.ColorResponseHandler;
import com.jd.dh.common.tools.network.HttpSettingsUtils;
import com.jd.dh.common.tools.toast.JdToast;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BottomQuickInquireDialogFragment extends DialogFragment {
    private View closeTv;
    private EditText diseaseEt;
    private TextView cancelTv;
    private TextView submitTv;
    /**
     * Inquiry whose doctor pin, patient pin, diagId and sid are sent on submit; it is reset from
     * the arguments in onCreateView.
     */
    private InquiryDetailEntity mDetail;

    public BottomQuickInquireDialogFragment(InquiryDetailEntity detail) {
        mDetail = detail;
        // The detail is also stored under "inquiry_detail" because the field alone is not kept
        // when the system recreates the fragment through the no-argument constructor.
        setArguments(new Bundle());
        getArguments().putSerializable("inquiry_detail", detail);
    }

    /**
     * Used by the system when it recreates the fragment; the detail comes back from the arguments.
     */
    public BottomQuickInquireDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //去除弹窗标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //点击外部区域可以关闭弹框
        getDialog().setCanceledOnTouchOutside(true);
        //贴于底部
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // Reading from the arguments, not trusting the field, lets a recreated fragment still get
        // its detail.
        mDetail = (InquiryDetailEntity) getArguments().getSerializable("inquiry_detail");
        View view = inflater.inflate(R.layout.chatting_dialog_bottom_quick_inquire, container, false);
        closeTv = view.findViewById(R.id.chat_quick_inquire_dialog_close_iv);
        diseaseEt = view.findViewById(R.id.chat_quick_inquire_dialog_et);
        cancelTv = view.findViewById(R.id.chat_quick_inquire_dialog_cancel_tv);
        submitTv = view.findViewById(R.id.chat_quick_inquire_dialog_submit_tv);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Close and cancel both only dismiss, and nothing is sent.
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String disease = diseaseEt.getText().toString();
                // Empty text shows a toast and stops here; whitespace-only text is not empty to
                // TextUtils.isEmpty and is sent as typed.
                if (TextUtils.isEmpty(disease)) {
                    JdToast.toast("请输入主诉");
                    return;
                }
                submitDisease(disease);
            }
        });
    }

    // 提交主诉并推送问诊卡
    private void submitDisease(String disease) {
        HashMap params = new HashMap<>();
        params.put("diseaseDesc", disease);
        params.put("doctorPin", mDetail.doctor.pin);
        params.put("userPin", mDetail.patient.pin);
        params.put("diagId", mDetail.diagId);
        params.put("sid", mDetail.sid);
        // The request runs on the io scheduler and its result comes back on the main thread,
        // because the success branch dismisses the dialog.
        HttpSettingsUtils.httpSettingCall("amos_saas_pushDiagCard", Boolean.class, params).
                flatMap((Func1) new ColorResponseHandler()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ColorResponse<Boolean>>() {
                    @Override
                    public void call(ColorResponse<Boolean> booleanColorResponse) {
                        // The dialog closes only when data is exactly true; null or false leaves
                        // it open with the typed text kept.
                        if (booleanColorResponse.getData() != null) {
                            if (booleanColorResponse.getData()) {
                                BottomQuickInquireDialogFragment.this.dismiss();
                            }
                        }
                    }
                }, new ColorAction() {
                    // Errors are passed to ColorAction.afterCall, and the dialog stays open so the
                    // user can retry.
                    @Override
                    public void afterCall(@NonNull Throwable throwable) {
                        super.afterCall(throwable);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            //宽度全屏
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // A fully transparent drawable replaces the default window background, so only the
            // layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        }
    }
}
