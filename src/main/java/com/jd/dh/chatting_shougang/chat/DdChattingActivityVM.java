package com.jd.dh.chatting_shougang.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jd.dh.chatting_shougang.activity.ActivityPictureGallery;
import com.jd.dh.chatting_shougang.activity.GuideSuggestionListActivity;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.chatting_shougang.bean.RequestSendInquiryCount;
import com.jd.dh.chatting_shougang.net.ChattingRequestManager;
import com.jd.dh.chatting_shougang.utils.ImageSelectUtils;
import com.jd.dh.chatting_shougang.utils.NavigatorUtils;
import com.jd.dh.chatting_shougang.utils.VideoCallDelegate;
import com.jd.dh.common.statistics.JDMABaseUtils;
import com.jd.dh.common.tools.network.ColorAction;
import com.jd.dh.common.tools.network.ColorResponse;
import com.jd.dh.common.tools.network.ColorResponseHandler;
import com.jd.dh.common.tools.network.HttpSettingsUtils;
import com.jd.dh.common.tools.permission.PermissionUtil;
import com.jd.dh.common.tools.toast.JdToast;
import com.jd.dh.common.user.UserHelper;
import com.jd.dh.common.user.bean.DocInfoEntity;
import com.jd.dh.jdh_im.bean.BaseMessage;
import com.jd.dh.jdh_im.bean.ImageMessage;
import com.jd.dh.jdh_im.bean.VideoMessage;
import com.jd.hdhealth.hdnetwork.HdJsonCommonResponseListener;
import com.jd.hdhealth.hdnetwork.NetErrorException;
import com.jd.jdh_chat.im.JDHChatPageHelper;
import com.weltetia.sdk.deeplink.DeepLinkDispatch;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Server calls and page actions of DdChattingActivity. Results reach the page through the
 * LiveData getters; images go out through the SDK page helper, which uploads and sends them.
 */
public class DdChattingActivityVM extends AndroidViewModel {

    private static final int REQUEST_ALBUM = 1013;
    private static final int REQUEST_CAMERA = 1014;

    private final MutableLiveData<InquiryDetailEntity> updateDiagResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> sendFreeBagResult = new MutableLiveData<>();
    private final MutableLiveData<Integer> getFreeBagNumberResult = new MutableLiveData<>();
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /** File the camera writes to; kept here because the camera's result may carry no data. */
    private String photoPath;

    public DdChattingActivityVM(@NonNull Application application) {
        super(application);
    }

    public LiveData<InquiryDetailEntity> getUpdateDiagResult() {
        return updateDiagResult;
    }

    public LiveData<Boolean> getSendFreeBagResult() {
        return sendFreeBagResult;
    }

    public LiveData<Integer> getGetFreeBagNumberResult() {
        return getFreeBagNumberResult;
    }

    /** Reloads the inquiry; a reply with data replaces the page's inquiry. */
    public void updateDiagState(InquiryDetailEntity detail) {
        if (detail == null || detail.patient == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("diagId", detail.diagId);
        params.put("patientId", detail.patient.id);
        if (!TextUtils.isEmpty(detail.sid)) {
            params.put("sid", detail.sid);
        }
        params.put("versionNo", "1.3.1");
        call(HttpSettingsUtils.httpSettingCall("amos_saas_enterDiagBaseInfo", InquiryDetailEntity.class, params), data -> {
            if (data != null) {
                updateDiagResult.setValue(data);
            }
        });
    }

    /** Remaining follow-up questions of the inquiry's free bag. */
    public void getFreeBagNumber(String sid, int businessScene) {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        params.put("businessScene", businessScene);
        call(HttpSettingsUtils.httpSettingCall("chat_queryFreeBagNumber", Integer.class, params),
                data -> getFreeBagNumberResult.setValue(data == null ? 0 : data));
    }

    /** Gives the patient count free follow-up questions; the server posts the card. */
    public void sendFreeBag(InquiryDetailEntity detail, int count) {
        RequestSendInquiryCount params = new RequestSendInquiryCount();
        params.sid = detail.sid;
        params.doctorPin = detail.doctor.pin;
        params.patientId = detail.patient.id;
        params.userPin = detail.patient.pin;
        params.venderId = detail.venderId;
        params.tenantType = detail.tenantType;
        params.rights = String.valueOf(count);
        ChattingRequestManager.sendInquiryPackage(params, new HdJsonCommonResponseListener<Boolean>() {
            @Override
            protected void onSuccessData(Boolean sent) {
                boolean ok = Boolean.TRUE.equals(sent);
                JdToast.toast(ok ? "追问单发送成功" : "追问单发送失败");
                sendFreeBagResult.setValue(ok);
            }

            @Override
            public void onNoData() {
                JdToast.toast("请稍后再试！");
                sendFreeBagResult.setValue(false);
            }

            @Override
            public void onFailed(NetErrorException e) {
                onNoData();
            }
        });
    }

    /** Refers the inquiry to another department, then reloads it. */
    public void transform(long orderId, long secondDepartmentId, int transferType, InquiryDetailEntity detail) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("secondDepartmentCode", secondDepartmentId);
        params.put("transferType", transferType);
        call(HttpSettingsUtils.httpSettingCall("amos_saas_transferDiagHandle", Boolean.class, params), data -> {
            if (data != null) {
                updateDiagState(detail);
            }
        });
    }

    /** Camera, microphone and phone state must all be granted before the call is offered. */
    public void doRaiseVideoTelephony(Activity activity, InquiryDetailEntity detail) {
        PermissionUtil.requestPermission(activity, "为了保证您正常使用视频问诊功能，需要获取您的摄像头、麦克风使用权限和读取通话状态，请允许，拒绝或取消授权不会影响您使用其他服务",
                granted -> {
                    if (granted) {
                        VideoCallDelegate.doRaiseVideoTelephony(detail, String.valueOf(detail.diagId), activity);
                    } else {
                        JdToast.toast("同意权限之后才能使用此功能");
                    }
                }, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE});
    }

    /** Sends the failed image again; the helper uploads it first if it never reached the server. */
    public void resendImageMessage(ImageMessage message, JDHChatPageHelper helper, InquiryDetailEntity detail) {
        resend(helper, message, detail);
    }

    public void resendVideoMessage(JDHChatPageHelper helper, VideoMessage message, InquiryDetailEntity detail) {
        resend(helper, message, detail);
    }

    private void resend(JDHChatPageHelper helper, BaseMessage message, InquiryDetailEntity detail) {
        message.chatInfo.putAll(helper.getChatInfo());
        helper.sendMessage(message);
    }

    public void doAlbum(Activity activity) {
        PermissionUtil.requestCameraAndPicPermission(activity, granted -> {
            if (granted) {
                activity.startActivityForResult(new Intent(activity, ActivityPictureGallery.class), REQUEST_ALBUM);
            } else {
                JdToast.toast("请打开存储空间权限");
            }
        });
    }

    public void doCamera(Activity activity) {
        PermissionUtil.requestCameraAndPicPermission(activity, granted -> {
            if (!granted) {
                JdToast.toast("您没有允许相机权限，不能拍照");
                return;
            }
            File folder = new File(activity.getCacheDir(), "camera");
            folder.mkdirs();
            File photo = new File(folder, System.currentTimeMillis() + ".jpg");
            photoPath = photo.getAbsolutePath();
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        });
    }

    /** Sends the photo doCamera asked for; an empty file means the shot was cancelled. */
    public void sendImageMessagesFromCamera(Intent data, InquiryDetailEntity detail, JDHChatPageHelper helper) {
        if (photoPath == null) {
            return;
        }
        File photo = new File(photoPath);
        photoPath = null;
        if (photo.length() > 0) {
            helper.sendImageMessage(photo.getAbsolutePath(), helper.getChatInfo());
        } else {
            photo.delete();
        }
    }

    /** Sends the pictures picked in the album, originals or thumbnails as chosen there. */
    public void sendImageMessagesFromGallery(Intent data, InquiryDetailEntity detail, JDHChatPageHelper helper) {
        ArrayList<ImageSelectUtils.ImageInfo> images = data == null ? null : data.getParcelableArrayListExtra(ImageSelectUtils.EXTRA_IMAGES);
        if (images == null) {
            return;
        }
        for (ImageSelectUtils.ImageInfo image : images) {
            String path = image.getImageType() == 0 ? image.getLocalPath() : image.getThumbnailPath();
            if (TextUtils.isEmpty(path)) {
                JdToast.toast("无法读取您选择的照片，请重新选择");
                return;
            }
            helper.sendImageMessage(path, helper.getChatInfo());
        }
    }

    /** Pet archive, from the title bar or, in butler mode, from the bottom bar. */
    public void gotoPetArchives(Activity activity, InquiryDetailEntity detail, boolean fromBottomBar) {
        if (detail.patient == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("diagId", detail.diagId);
        bundle.putLong("patientId", detail.patient.id);
        bundle.putString("patientPin", detail.patient.pin);
        DeepLinkDispatch.startActivityDirect(activity, "jingdong://bundle-inquiry/PatientDetailActivity", bundle);
    }

    /** Service summary of the inquiry (scale results page). */
    public void historySummary(Activity activity, InquiryDetailEntity detail) {
        NavigatorUtils.toWebView(activity, "https://h5.example/doctor-pet/doctor-scale/results?patientPin="
                + detail.patient.pin + "&diagId=" + detail.diagId);
    }

    public void doProductRecommend(Activity activity, long diagId) {
        DocInfoEntity doctor = UserHelper.getDoctorInfo();
        if (doctor == null) {
            return;
        }
        NavigatorUtils.toWebView(activity, "https://h5.example/doctor-pet/mall/mycollection?from=inquiry&diagId="
                + diagId + "&accountName=" + doctor.name);
    }

    public void doFinishDiag(Activity activity, InquiryDetailEntity detail) {
        Bundle bundle = new Bundle();
        bundle.putLong("diagId", detail.diagId);
        bundle.putInt("serviceType", detail.serviceType);
        bundle.putInt("inquiryStatus", detail.diagStu == 1 ? 0 : 1);
        bundle.putInt("diagType", detail.serviceType * 10000 + detail.businessType);
        DeepLinkDispatch.startActivityDirect(activity, "jingdong://bundle-dhapp/BaseActivityHandleWithReason", bundle);
    }

    /** The doctor's guidance list. */
    public void checkGuidance(Activity activity, InquiryDetailEntity detail) {
        activity.startActivity(new Intent(activity, GuideSuggestionListActivity.class));
    }

    /** Sends the patient the doctor-recommend card. */
    public void reCommendDoctor(Activity activity, InquiryDetailEntity detail) {
        runCardScript("RecommendDoctorCard", detail, "推荐医生成功");
    }

    /** Sends the patient the card that asks for the pet's archive. */
    public void collectArchives(InquiryDetailEntity detail) {
        runCardScript("CollectPetArchivesCard", detail, "已发送完善档案邀请");
    }

    private void runCardScript(String scene, InquiryDetailEntity detail, String doneText) {
        Map<String, Object> params = new HashMap<>();
        params.put("scriptScene", scene);
        params.put("diagId", detail.diagId);
        call(HttpSettingsUtils.httpSettingCall("NHPICore_excuteFassScript", Object.class, params), data -> JdToast.toast(doneText));
    }

    /** kind 1: guidance (prescription) button, 2: product recommendation. */
    public void sendProductOrRxClickEvent(int kind, long diagId) {
        JSONObject params = new JSONObject();
        try {
            params.put("diagId", diagId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JDMABaseUtils.sendChatPrescriptionClickEvent(kind == 1 ? "JDDoctorPet_chat_prescription" : "JDDoctorPet_chat_pushproduct", params);
    }

    public void sendTransferClickEvent(long diagId) {
        JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_transferdiagnose");
    }

    @Override
    protected void onCleared() {
        subscriptions.clear();
    }

    private <T> void call(Observable<ColorResponse<T>> request, Action1<T> onData) {
        subscriptions.add(request.flatMap(new ColorResponseHandler<T>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onData.call(response.getData()), new ColorAction()));
    }
}
