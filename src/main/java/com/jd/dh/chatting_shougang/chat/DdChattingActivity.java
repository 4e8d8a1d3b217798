/*
 * Runs the chat screen for one inquiry: it reads an InquiryDetailEntity from the launching intent,
 * wires a JDHChatView through an overridden JDHChatPageHelper, and builds the status header,
 * countdown, bottom tag bar and function drawer from that entity. New messages, some send errors
 * and onResume ask DdChattingActivityVM for a fresh inquiry through updateDiagState. The observer
 * of that result replaces inquiryDetail and redraws the header, tag bar and drawer. Taps from both
 * the tag bar and the drawer meet in onButtonClicked, which routes each tag to a view model
 * action, a dialog or NavigatorUtils. The chatInfo map and currTimeLeft are shared between message
 * sending, that observer and the countdown.
 */
package com.jd.dh.chatting_shougang.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.AdapterSelectBean;
import com.jd.dh.chatting_shougang.bean.ChattingButtons;
import com.jd.dh.chatting_shougang.bean.CustomDrawFunEntry;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.chatting_shougang.bean.TransferDepartment;
import com.jd.dh.chatting_shougang.callback.MessageCallBack;
import com.jd.dh.chatting_shougang.fragment.BottomChattingHistoryDialogFragment;
import com.jd.dh.chatting_shougang.fragment.BottomFreeBagDialogFragment;
import com.jd.dh.chatting_shougang.fragment.BottomQuickInquireDialogFragment;
import com.jd.dh.chatting_shougang.fragment.BottomSingleDialogFragment;
import com.jd.dh.chatting_shougang.fragment.ChattingPanelQuickReplyFragment;
import com.jd.dh.chatting_shougang.guid_suggestion.GuidSuggestionActivity;
import com.jd.dh.chatting_shougang.manager.ChattingButtonManager;
import com.jd.dh.chatting_shougang.textlink.ChatTextLinkManager;
import com.jd.dh.chatting_shougang.textlink.bean.ChatTextLinkParam;
import com.jd.dh.chatting_shougang.utils.ChattingVideoFileUtilsKt;
import com.jd.dh.chatting_shougang.utils.ExtKt;
import com.jd.dh.chatting_shougang.utils.FixImgUtils;
import com.jd.dh.chatting_shougang.utils.FlutterEventUtil;
import com.jd.dh.chatting_shougang.utils.InquiryUtils;
import com.jd.dh.chatting_shougang.utils.NavigatorUtils;
import com.jd.dh.chatting_shougang.utils.TimeUtils;
import com.jd.dh.common.base.activity.BaseAppCompatActivity;
import com.jd.dh.common.dialog.CustomPromptDialog;
import com.jd.dh.common.dialog.JDAlertDialog;
import com.jd.dh.common.statistics.JDMABaseUtils;
import com.jd.dh.common.tools.image.ImageLoader;
import com.jd.dh.common.tools.network.ColorAction;
import com.jd.dh.common.tools.network.ColorResponse;
import com.jd.dh.common.tools.network.ColorResponseHandler;
import com.jd.dh.common.tools.network.HttpSettingsUtils;
import com.jd.dh.common.tools.permission.PermissionCallback;
import com.jd.dh.common.tools.permission.PermissionUtil;
import com.jd.dh.common.tools.toast.JdToast;
import com.jd.dh.common.user.UserHelper;
import com.jd.dh.common.user.bean.DocInfoEntity;
import com.jd.dh.common.user.doc.DoctorInfoManager;
import com.jd.dh.common.utils.JfsImgUtil;
import com.jd.dh.jdh_im.bean.AtUser;
import com.jd.dh.jdh_im.bean.BaseMessage;
import com.jd.dh.jdh_im.bean.CustomMessage;
import com.jd.dh.jdh_im.bean.ImageMessage;
import com.jd.dh.jdh_im.bean.VideoMessage;
import com.jd.dh.picture_viewer.photoview.PhotoView;
import com.jd.jdh_chat.contact.JDHMemberManager;
import com.jd.jdh_chat.contact.entry.JDHMemberInfo;
import com.jd.jdh_chat.im.JDHChatPageHelper;
import com.jd.jdh_chat.ui.JDHChatView;
import com.jd.jdh_chat.ui.adapter.JDHChatTagAdapter;
import com.jd.jdh_chat.ui.callback.JDHChatInputCallback;
import com.jd.jdh_chat.ui.callback.JDHImageLoaderCallback;
import com.jd.jdh_chat.ui.config.JDHInputConfig;
import com.jd.jdh_chat.ui.config.JDHMessageConfig;
import com.jd.jdh_chat.ui.config.JDHTagConfig;
import com.jd.jdh_chat.ui.controller.JDHChatFunctionController;
import com.jd.jdh_chat.ui.controller.JDHChatTagController;
import com.jd.jdh_chat.ui.controller.JDHChatViewController;
import com.jd.jdh_chat.ui.entry.JDHChatTagBadgeEntry;
import com.jd.jdh_chat.ui.entry.JDHChatTagButtonEntry;
import com.jd.jdh_chat.ui.entry.JDHChatTagEntry;
import com.jd.jdh_chat.ui.entry.JDHChatTagIconEntry;
import com.jd.jdh_chat.ui.entry.JDHChatTagStyleEntry;
import com.jd.jdh_chat.ui.style.JDHCutomSubscriptStyle;
import com.jd.jdh_chat.ui.style.JDHMessageGlobalStyle;
import com.jd.jdh_chat.ui.style.JDHMessageTimeStyle;
import com.jd.jdh_chat.ui.style.JDHTextMessageStyle;
import com.jd.jdh_chat.util.JDHLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 咨询聊天页
 */
public class DdChattingActivity extends BaseAppCompatActivity {

    /**
     * Intent extra key for the Serializable InquiryDetailEntity; onCreate closes the page at once
     * when nothing is stored under it.
     */
    public static final String REQ_PARAM_INQUIRY_DETAIL = "inquiry_detail";
    /**
     * Intent extra key for an optional push type string; handleClickPush acts only when it equals
     * "video_call".
     */
    public static final String REQ_PARAM_PUSH_TYPE = "push_type";

    /**
     * Number of refresh loads so far. Only loads with isRefresh set are counted.
     */
    private int times = 0;
    /**
     * View model obtained through ViewModelProviders, so it outlives configuration changes;
     * inquiry refreshes, media sending, video calls and the three LiveData results observed in
     * initObserver all go through it.
     */
    private DdChattingActivityVM mViewModel;

    /**
     * Header status label, written only by updateDiagStatusIndicatorView.
     */
    private TextView statusTv;
    /**
     * Header countdown label; the countdown tick and the finished branch of
     * updateDiagStatusIndicatorView write it, and both can blank it.
     */
    private TextView leftTimeTv;

    /**
     * Current inquiry, set from the intent and then replaced by each updateDiagState result;
     * listeners read this field when they run, so they see the latest inquiry rather than the one
     * present when they were created.
     */
    private InquiryDetailEntity inquiryDetail;
    private JDHChatView chatView;
    /**
     * Overridden page helper, assigned in initChatView; it stays null if onCreate quits before
     * initView.
     */
    private JDHChatPageHelper pageHelper;
    /**
     * Controller of chatView; it receives the page helper, the message and input configs and the
     * image loader.
     */
    public JDHChatViewController chatViewController;
    /**
     * Handle of the one-second countdown started in handleTimeDown; it is unsubscribed when the
     * time runs out, when the inquiry shows as finished with no free bag left, and in onDestroy.
     */
    private Subscription countDownSubscription;

    /**
     * Extra data attached to every text and voice message the page helper sends, and also passed
     * to onChatPageCreate; filled in initChatView, with diagStu refreshed by the inquiry observer
     * so later messages carry the current status.
     */
    private HashMap<String, Object> chatInfo = new HashMap<>();

    /**
     * Message callback handed to setMessageConfig; the observer gives it each refreshed inquiry
     * through setInquiryDetail.
     */
    private MessageCallBack messageCallBack;

    private String pushType;

    /**
     * Quick reply panel, built on first use in doQuickAnswer and reused afterwards, so its
     * listener is set only once.
     */
    private ChattingPanelQuickReplyFragment quickReplyFragment;
    /**
     * Seconds left on the countdown; each tick decrements it and each refreshed inquiry resets it
     * from timeoutSecond, and a countdown still running continues from the reset value.
     */
    private long currTimeLeft = 0;
    /**
     * Image loader registered with setImageLoaderCallback; the first overload loads pictures, the
     * second loads video thumbnails.
     */
    private JDHImageLoaderCallback imageCallback = new JDHImageLoaderCallback() {
        @Override
        public void loadImageView(ImageView imageView, String imageUrl, int defaultImageResId, int defaultWidth,
                int defaultHeight) {
            Log.e("gt", "loadImageView : imageUrl = " + imageUrl + " width:" + defaultWidth + " height:" + defaultHeight);
            // The URL is rewritten for the "imMsg" scene before either loader sees it.
            imageUrl = FixImgUtils.fixImgUrl(imageUrl, "imMsg");
            // PhotoViews are loaded through ImageLoader with the requested size, and other views
            // go through ExtKt.load; a null imageView fails this instanceof test and is then
            // skipped by the null check below.
            if (imageView instanceof PhotoView) {
                ImageLoader.getInstance().displayImageWithSize(defaultWidth, defaultHeight, imageView, imageUrl, defaultImageResId);
            } else {
                if (imageView != null) {
                    ExtKt.load(imageView, imageUrl,
                            null,
                            defaultImageResId,
                            defaultWidth,
                            defaultHeight,
                            false);
                }
            }
        }

        // Loads a video thumbnail; unlike the picture overload, it does not pass the URL through
        // FixImgUtils.
        @Override
        public void loadImageView(ImageView imageView, String imageUrl, String previewImageUrl, int defaultWidth,
                int defaultHeight) {
            if (imageView != null) {
                JDHLogUtils.getInstance().e("JDHMessageVHVideoRight>>> setupContentView isMain3:loadImageView:" + imageUrl);

                // An empty URL shows the default video icon and returns, so ExtKt.loadVideo is
                // never called with an empty address.
                if (TextUtils.isEmpty(imageUrl)) {
                    imageView.setImageResource(R.drawable.chating_video_default_icon);
                    return;
                }
                ExtKt.loadVideo(imageView,
                        imageUrl,
                        null, previewImageUrl,
                        R.drawable.chating_video_default_icon,
                        defaultWidth,
                        defaultHeight,
                        false
                );
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The light status bar flag needs API 23 (M), so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_dd_chatting);

        // Runs deleteAllVideoFile each time the page is created, before any message is loaded.
        ChattingVideoFileUtilsKt.deleteAllVideoFile(this);

        mViewModel = ViewModelProviders.of(this).get(DdChattingActivityVM.class);
        Intent intent = getIntent();
        if (intent != null) {
            // getSerializableExtra returns null when the extra is missing, which leads to the
            // early exit below; a value of another type would fail this cast.
            inquiryDetail = (InquiryDetailEntity) intent.getSerializableExtra(REQ_PARAM_INQUIRY_DETAIL);
            pushType = intent.getStringExtra(REQ_PARAM_PUSH_TYPE);
        }

        // Nothing below can run without an inquiry, so the page notifies through FlutterEventUtil
        // and closes before any view or helper is set up.
        if (inquiryDetail == null) {
            FlutterEventUtil.sendFlutterEvent();
            finish();
            return;
        }

        // initView must come before initData, because it creates the page helper and finds the
        // header labels and chat view that initData writes to.
        initView();
        initData();
        initObserver();
    }

    /**
     * Subscribes to three LiveData results of the view model, each tied to this activity's
     * lifecycle.
     */
    private void initObserver() {
        // This is the central refresh path. Each updateDiagState result replaces the inquiry,
        // passes it to the message callback and chatInfo, resets the countdown seconds, and
        // rebuilds the header, the tag bar and the drawer. A null result skips the redraw.
        mViewModel.getUpdateDiagResult()
                .observe(this, updateDiagResponse -> {
                    inquiryDetail = updateDiagResponse;

                    if (messageCallBack != null) {
                        messageCallBack.setInquiryDetail(inquiryDetail);
                    }

                    if (inquiryDetail != null) {
                        chatInfo.put("diagStu", inquiryDetail.diagStu);

                        currTimeLeft = inquiryDetail.timeoutSecond;
                        updateTopView();
                        updateBottomOperationBar();
                        setupFunctionDrawerItems();
                    }
                });

        mViewModel.getSendFreeBagResult()
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {

                    }
                });

        // Delivers the free bag count requested by the delayed call in updateTopView; the status
        // label is redrawn with it, using the finished state of the current inquiry.
        mViewModel.getGetFreeBagNumberResult()
                .observe(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        boolean isFinished = InquiryUtils.isInquiryFinished(inquiryDetail.diagStu);
                        updateDiagStatusIndicatorView(inquiryDetail.diagStu, isFinished, integer);
                    }
                });
    }


    /**
     * Sets up the title bar, the two header labels and the chat view, then initializes
     * ChatTextLinkManager.
     */
    private void initView() {
        initTitle();
        statusTv = findViewById(R.id.activity_dd_chat_status_tv);
        leftTimeTv = findViewById(R.id.activity_dd_chat_left_time_tv);
        initChatView();

        // This must follow initChatView, which assigns pageHelper; the 3 is the same value that
        // onMessageLoaded later passes to onHistoryMessageAdded.
        ChatTextLinkManager.getInstance().init(pageHelper, 3);
    }


    /**
     * Builds the page helper, attaches it and the configs to the chat view, registers the members,
     * and finally opens the chat page through onChatPageCreate.
     */
    private void initChatView() {
        chatView = findViewById(R.id.activity_dd_chat_view);
        chatView.setChatViewBackgroundColor(Color.parseColor("#F5F5F5"));

        // Anonymous page helper that swaps chatInfo into outgoing messages and hooks loaded and
        // incoming messages into ChatTextLinkManager and the inquiry refresh.
        pageHelper = new JDHChatPageHelper(chatView) {
            @Override
            public void sendTextMessage(String msg, ArrayList<AtUser> atUsers, HashMap<String, Object> hashMap,
                    boolean isSpeech) {
                // The caller's map is ignored and chatInfo is sent in its place, so each text
                // message carries the inquiry fields.
                super.sendTextMessage(msg, atUsers, chatInfo, isSpeech);
            }

            @Override
            public void sendVoiceMessage(String filePath, long duration, HashMap<String, Object> extInfo,
                    boolean isSpeech) {
                // Same swap as for text messages: extInfo is replaced by chatInfo.
                super.sendVoiceMessage(filePath, duration, chatInfo, isSpeech);
            }

            @Override
            public void onMessageLoaded(boolean isRefresh, List<BaseMessage> result, boolean hasMore) {
                super.onMessageLoaded(isRefresh, result, hasMore);
                if (isRefresh){
                    times++;
                }
                // The text link parameters are rebuilt on every load from the inquiry held at that
                // moment.
                ChatTextLinkParam param = new ChatTextLinkParam();
                param.diagId = inquiryDetail.diagId;
                param.sid = inquiryDetail.sid;
                param.diagType = inquiryDetail.diagType;
                param.businessType = inquiryDetail.businessType;

                ChatTextLinkManager.getInstance().onHistoryMessageAdded(result,param,3); // the rule given to init
            }

            @Override
            public void onUpdateMsgState(String msgId, long time, int errorCode, String errorMsg) {
                super.onUpdateMsgState(msgId, time, errorCode, errorMsg);
                Log.e("gt", "free onUpdateMsgState:" + errorCode);
                // Error code 4 on a sent message triggers a fresh inquiry fetch; other codes add
                // nothing here beyond the superclass handling.
                if (errorCode == 4) {
                    mViewModel.updateDiagState(inquiryDetail);
                }
            }

            @Override
            public void onNewMessageAdded(BaseMessage baseMessage, boolean isSelf) {
                super.onNewMessageAdded(baseMessage, isSelf);
                Log.e("gt", "free onNewMessageAdded:");
                // Every new message, sent or received, asks for a fresh inquiry, and the observer
                // then redraws the header and the buttons.
                mViewModel.updateDiagState(inquiryDetail);

                ChatTextLinkParam param = new ChatTextLinkParam();
                param.diagId = inquiryDetail.diagId;
                param.sid = inquiryDetail.sid;
                param.diagType = inquiryDetail.diagType;
                param.businessType = inquiryDetail.businessType;
                ChatTextLinkManager.getInstance().onNewMessageAdded(baseMessage,param);
                //监听IM转诊消息
                if (baseMessage instanceof CustomMessage) {
                    CustomMessage customMessage = (CustomMessage) baseMessage;
                    // equals is called on the constant, so a null nativeId simply fails this
                    // match.
                    if (CardNativeIdType.MSG_KIND_TRANSFER_RECEIVE.equals(customMessage.nativeId)) {
                        //接到同意转诊会话结束
                        popTransferConfirmedDialog();
                    } else if (!TextUtils.isEmpty(customMessage.nativeId) && customMessage.nativeId.equals(CardNativeIdType.MSG_KIND_VIDEO_CALL_REMINDER)) {
                        try {
                            if (((long) customMessage.chatInfo.get("diagId")) == inquiryDetail.diagId) {
                                mViewModel.doRaiseVideoTelephony(DdChattingActivity.this, inquiryDetail);
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void resendImageMessage(ImageMessage message) {
                // Resends are handed to the view model together with the current inquiry.
                mViewModel.resendImageMessage(message, this, inquiryDetail);
            }

            @Override
            public void resendVideoKeyMessage(VideoMessage message) {
                if (pageHelper != null) {
                    mViewModel.resendVideoMessage(pageHelper, message, inquiryDetail);
                }
            }
        };

        chatViewController = chatView.getViewController();
        // Attaches the page helper to the controller that the message and input configs below are
        // applied to.
        chatViewController.setupPageHelper(pageHelper);

        messageCallBack = new MessageCallBack(this);
        // Starts with the intent's inquiry; the observer later replaces it through
        // setInquiryDetail.
        messageCallBack.setInquiryDetail(inquiryDetail);
        JDHChatInputCallback inputCallback = new JDHChatInputCallback() {
            @Override
            public void onInputMicClicked() {

            }

            @Override
            public void onMessageSend(boolean isSendPermission, ArrayList<AtUser> atUsers, Editable content) {
            }

            @Override
            public void onEditMaxClicked() {
            }

            @Override
            public void onAudioRecodeStart() {
            }

            // Requests the microphone permission and opens the audio panel only when the grant
            // result is true.
            @Override
            public void requestAudioPermission() {
                PermissionUtil.requestAudioPermission(DdChattingActivity.this, new PermissionCallback() {
                    @Override
                    public void onGranted(boolean result) {
                        if (result) {
                            chatViewController.getChatInputController().showAudioPanel();
                        }
                    }
                });
            }

            @Override
            public void onAtEntered() {
            }
        };

        chatViewController.setImageLoaderCallback(imageCallback);
        // The switch has only a default branch, so every businessScene gets the same setup.
        switch (inquiryDetail.businessScene) {
            default:

                JDHMessageConfig jdhMessageConfig = new JDHMessageConfig(inquiryDetail.sid, false, false, false, 2);

                // Left and right text bubbles share the link and text colors and differ only in
                // their background drawable.
                JDHTextMessageStyle jdhTextMessageLeftStyle = new JDHTextMessageStyle();
                jdhTextMessageLeftStyle.textLinkColor = 0xFF323241;
                jdhTextMessageLeftStyle.textColor = 0XFF0C0D0D;
                jdhTextMessageLeftStyle.backgroundRes = R.drawable.chatting_shape_bg_white_corner_12dp;
                JDHTextMessageStyle jdhTextMessageRightStyle = new JDHTextMessageStyle();
                jdhTextMessageRightStyle.textLinkColor = 0xFF323241;
                jdhTextMessageRightStyle.textColor = 0XFF0C0D0D;
                jdhTextMessageRightStyle.backgroundRes = R.drawable.chatting_shape_bg_fed161_corner_12dp;

                jdhMessageConfig.setTextMessageLeftStyle(jdhTextMessageLeftStyle);
                jdhMessageConfig.setTextMessageRightStyle(jdhTextMessageRightStyle);


                // Style for global messages: the line is hidden, text size is 11, and textColor
                // holds a color resource id.
                JDHMessageGlobalStyle jdhMessageGlobalStyle = new JDHMessageGlobalStyle();
                jdhMessageGlobalStyle.showLine = false;
                jdhMessageGlobalStyle.globalBg = R.drawable.chatting_shape_bg_ebedf0_corner_6dp;
                jdhMessageGlobalStyle.textSize = 11;
                jdhMessageGlobalStyle.textColor = R.color.chatting_im_global_text;

                jdhMessageConfig.setGlobalMessageStyle(jdhMessageGlobalStyle);

                JDHMessageTimeStyle jdhMessageTimeStyle = new JDHMessageTimeStyle();
                jdhMessageTimeStyle.textSize = 10;
                jdhMessageTimeStyle.textColor = R.color.chatting_im_time_text;
                jdhMessageConfig.setTimeMessageStyle(jdhMessageTimeStyle);

                chatViewController.setMessageConfig(this, jdhMessageConfig, messageCallBack);

                // Drawables for the input bar; the open and close states of the function toggle
                // use the same icon, and hasAudio is false.
                JDHInputConfig jdhInputConfig = new JDHInputConfig();
                jdhInputConfig.inputEditBgRes = R.drawable.chatting_edittext_blue_primary_background_selector;
                jdhInputConfig.inputSwitchAudioResId = R.drawable.chatting_keyboard_ic_01;
                jdhInputConfig.inputSwitchKeyboardResId = R.drawable.chatting_voice_ic_01;
                jdhInputConfig.inputFunctionOpenResId = R.drawable.chatting_input_control_function_icon_01;
                jdhInputConfig.inputFunctionCloseResId = R.drawable.chatting_input_control_function_icon_01;
                jdhInputConfig.hasAudio = false;
                chatViewController.setInputConfig(this, jdhInputConfig, inputCallback, null);

                // Registers the patient and doctor avatars before onChatPageCreate starts the chat
                // page.
                createMemInfo();

                // chatInfo is filled before onChatPageCreate receives it and before any message
                // can be sent; inquiryDetail.doctor and inquiryDetail.patient must be non-null
                // here.
                chatInfo.put("sid", inquiryDetail.sid);
                chatInfo.put("diagId", inquiryDetail.diagId);
                chatInfo.put("diagStu", inquiryDetail.diagStu);
                chatInfo.put("serviceType", inquiryDetail.serviceType);
                chatInfo.put("businessType", inquiryDetail.businessType);
                chatInfo.put("businessScene", inquiryDetail.businessScene);
                chatInfo.put("imLimitType", inquiryDetail.imLimitType);
                chatInfo.put("tenantType", inquiryDetail.tenantType);
                chatInfo.put("doctorPin", inquiryDetail.doctor.pin);
                chatInfo.put("patientId", inquiryDetail.patient.id);
                chatInfo.put("patientName", inquiryDetail.patient.name);
                chatInfo.put("patientAgeString", inquiryDetail.patient.ageString);
                chatInfo.put("patientSex", inquiryDetail.patient.gender);
                chatInfo.put("venderId", inquiryDetail.venderId);
                // With an empty sid, the page shows a toast, notifies through FlutterEventUtil and
                // closes instead of calling onChatPageCreate; pageHelper is already assigned, so
                // onDestroy still calls onChatPageDestroy.
                if (TextUtils.isEmpty(inquiryDetail.sid)) {
                    JdToast.toast("问诊单状态不正确");
                    FlutterEventUtil.sendFlutterEvent();
                    finish();
                    return;
                }
                pageHelper.onChatPageCreate(inquiryDetail.sid, inquiryDetail.patient.pin,
                        inquiryDetail.patient.app, false, chatInfo);

                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code decides whether the returned data is sent as camera images or as
        // gallery images.
        switch (requestCode) {
            //拍照
            case 1014:
                // Unlike the gallery branch, this one does not check resultCode before handing the
                // data on.
                mViewModel.sendImageMessagesFromCamera(data,inquiryDetail,pageHelper);

                break;

            case 1013:
                if (resultCode == RESULT_OK) {
                    mViewModel.sendImageMessagesFromGallery(data,inquiryDetail,pageHelper);
                }

                break;

            default:
                break;
        }

    }

    /**
     * Non-cancelable notice shown when a transfer-accepted card arrives; its single button
     * notifies through FlutterEventUtil and closes the page.
     */
    private void popTransferConfirmedDialog() {
        new CustomPromptDialog.Builder(this)
                .setTitleShow(false)
                .setMessage("用户已同意转诊，本次问诊结束")
                .setCancelable(false)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlutterEventUtil.sendFlutterEvent();
                        finish();
                    }
                }).show();
    }

    /**
     * Builds the two chat members for JDHMemberManager: the patient, with the fixed name 用户, and
     * the doctor, with no name set; both get the same headerResId.
     */
    private void createMemInfo() {
        List<JDHMemberInfo> memberInfos = new ArrayList<>();
        JDHMemberInfo patientInfo = new JDHMemberInfo();
        patientInfo.headerUrl = JfsImgUtil.getHttpUrl(inquiryDetail.patientImg);
        patientInfo.memberPin = inquiryDetail.patient.pin;
        patientInfo.headerResId = R.drawable.avatar_pet_im;
        patientInfo.memberName = "用户";
        memberInfos.add(patientInfo);

        JDHMemberInfo doctorInfo = new JDHMemberInfo();
        // The doctor avatar comes from the DoctorInfoManager entry for the inquiry's doctor pin;
        // its img is read directly, so that lookup must return an object.
        doctorInfo.headerUrl = JfsImgUtil.getHttpUrl(DoctorInfoManager.getInstance().getDoctorInfo(this, inquiryDetail.doctor.pin).img);
        doctorInfo.memberPin = inquiryDetail.doctor.pin;
        doctorInfo.headerResId = R.drawable.avatar_pet_im;
        memberInfos.add(doctorInfo);
        JDHMemberManager.getInstance().setMemberInfo(memberInfos);
    }

    /**
     * 初始化导航栏
     */
    private void initTitle() {
        // The back button in the title bar goes through onBackPressed, so it also sends the
        // FlutterEventUtil event.
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView petArchivesTv = findViewById(R.id.chatting_pet_archives);
        LinearLayout orlBottomLl = findViewById(R.id.activity_dd_chat_butler_ll);

        // When doctorSummaryListStatus is 2, the top archives link is hidden with INVISIBLE, which
        // keeps its space, and a bottom bar offers archives and summary; otherwise only the top
        // link is shown. The two archive paths differ only in the boolean passed to
        // gotoPetArchives.
        if (inquiryDetail.doctorSummaryListStatus == 2) {
            petArchivesTv.setEnabled(false);
            petArchivesTv.setVisibility(View.INVISIBLE);
            orlBottomLl.setVisibility(View.VISIBLE);
            findViewById(R.id.activity_dd_chat_butler_archives_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_inquirydetail");
                    mViewModel.gotoPetArchives(DdChattingActivity.this, inquiryDetail, true);
                }
            });
            findViewById(R.id.activity_dd_chat_butler_summary_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewModel.historySummary(DdChattingActivity.this, inquiryDetail);
                }
            });
        } else {
            petArchivesTv.setEnabled(true);
            petArchivesTv.setVisibility(View.VISIBLE);
            petArchivesTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_inquirydetail");
                    mViewModel.gotoPetArchives(DdChattingActivity.this, inquiryDetail, false);
                }
            });
            orlBottomLl.setVisibility(View.GONE);
        }


        ((TextView) findViewById(R.id.title_text)).setText(getTitleString());
    }

    /**
     * First fill of the screen: push handling, countdown, header, drawer and tag bar. The observer
     * repeats the last three on each refresh, but it never restarts the countdown.
     */
    private void initData() {
        handleClickPush();
        handleTimeDown();
        updateTopView();
        setupFunctionDrawerItems();
        updateBottomOperationBar();
    }

    /**
     * After a diagnosis, the header waits for the free bag count: a request fires 500 ms later, is
     * skipped if the page is finishing, and its result arrives through the observer. Otherwise the
     * status is drawn at once with a count of 0.
     */
    private void updateTopView() {
        if (inquiryDetail.afterDiagnose) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        mViewModel.getFreeBagNumber(inquiryDetail.sid, inquiryDetail.businessScene);
                    }
                }
            }, 500);

        } else {
            boolean isFinished = InquiryUtils.isInquiryFinished(inquiryDetail.diagStu);
            updateDiagStatusIndicatorView(inquiryDetail.diagStu, isFinished, 0);
        }
    }


    @Override
    public void onBackPressed() {
        // Notifies through FlutterEventUtil before the normal back handling finishes the page.
        FlutterEventUtil.sendFlutterEvent();
        super.onBackPressed();
    }

    /**
     * Title priority is gdiagTitle, then the patient name, and otherwise an empty string.
     */
    private String getTitleString() {
        if (inquiryDetail != null) {
            if (!TextUtils.isEmpty(inquiryDetail.gdiagTitle)) {
                return inquiryDetail.gdiagTitle;
            } else if (inquiryDetail.patient != null) {
                return inquiryDetail.patient.name;
            }
        }
        return "";
    }

    @Override
    protected void onResume() {
        // Each return to the foreground records a page view, resumes the chat page and refreshes
        // the inquiry, so status changes made while away appear on screen.
        super.onResume();
        JDMABaseUtils.sendPvData("JDDoctorPet_chat");
        pageHelper.onChatPageResume();
        mViewModel.updateDiagState(inquiryDetail);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the chat page with an empty argument, pairing with onChatPageResume.
        pageHelper.onChatPageStop("");
    }

    @Override
    protected void onDestroy() {
        // Releases the text link manager, the page helper and the countdown, so no tick writes to
        // leftTimeTv after destruction.
        super.onDestroy();
        ChatTextLinkManager.getInstance().destroy();
        if (pageHelper != null) pageHelper.onChatPageDestroy(""); // null when the page closed at once (no inquiry)
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
            countDownSubscription.unsubscribe();
        }
    }


    /**
     * Starts the header countdown when timeoutSecond is positive and otherwise cancels any running
     * one. interval(0, 1, SECONDS) ticks at once, so the first value shown is already one lower:
     * with timeoutSecond 3 the label shows 2, then 1, and the third tick reaches 0, unsubscribes
     * and clears the label.
     */
    private void handleTimeDown() {
        if (inquiryDetail == null || inquiryDetail.timeoutSecond <= 0) {
            if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
                countDownSubscription.unsubscribe();
            }
        } else {
            currTimeLeft = inquiryDetail.timeoutSecond;
            countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            currTimeLeft -= 1;
                            if (currTimeLeft > 0) {
                                // Only the time part gets the font color tag, which Html.fromHtml
                                // turns into a colored span.
                                String str = "预计<font color=\"#0C0D0D\">"
                                        + TimeUtils.formatChattingLeftTime(currTimeLeft) + "</font>后结束";
                                leftTimeTv.setText(Html.fromHtml(str));
                            } else {
                                if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
                                    countDownSubscription.unsubscribe();
                                }
                                leftTimeTv.setText("");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Opening the page from a video_call push raises the video call at once; other push types and
     * a null type do nothing.
     */
    private void handleClickPush() {
        if (pushType != null) {
            switch (pushType) {
                case "video_call":
                    mViewModel.doRaiseVideoTelephony(this, inquiryDetail);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新状态指示View
     *
     * @param diagStatus    问诊状态，1 为待接诊
     * @param isFinished    问诊是否已结束
     * @param freeBagNumber 剩余追问次数
     */
    private void updateDiagStatusIndicatorView(int diagStatus, boolean isFinished, int freeBagNumber) {
        // A positive free bag count takes priority over every other state. For example, a finished
        // inquiry with 2 left shows 追问中 with 2 and does not stop the countdown.
        if (freeBagNumber > 0) {
            statusTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chatting_circle_contact_online),
                    null, null, null);
            String text = "追问中，剩余<font size=\"14\" color=\"#0C0D0D\">" + freeBagNumber + "</font>次";
            statusTv.setText(Html.fromHtml(text));
        } else {
            // A finished inquiry with no count left also clears the countdown label and stops the
            // ticks, so they cannot write the label again.
            if (isFinished) {
                statusTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chatting_circle_chatting_online),
                        null, null, null);
                statusTv.setText("已结束");
                leftTimeTv.setText("");
                if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
                    countDownSubscription.unsubscribe();
                }
            } else {
                statusTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chatting_circle_contact_online),
                        null, null, null);
                // Any unfinished status other than 1 shows 咨询中.
                statusTv.setText(diagStatus == 1 ? "待接诊" : "咨询中");
            }
        }

    }

    /**
     * 设置聊天页面功能抽屉的元素
     */
    private void setupFunctionDrawerItems() {
        // Rebuilds the function drawer from the button list requested with 2; this runs on start
        // and on every inquiry refresh.
        List<CustomDrawFunEntry> entries = new LinkedList<>();

        List<ChattingButtons> chattingButtons = ChattingButtonManager.getInstance().getShowList(2, inquiryDetail);
        if (chattingButtons != null && chattingButtons.size() > 0) {
            for (ChattingButtons chattingButton : chattingButtons) {
                if (chattingButton.badge != null) {
                    // Each rebuild records a show for every button that has a badge.
                    ChattingButtonManager.getInstance().saveButtonShowTime(chattingButton.tag, chattingButton.badge.flag);
                }
                CustomDrawFunEntry entry = new CustomDrawFunEntry();
                // Drawer buttons must carry an icon, because its URL is read here without a null
                // check.
                entry.iconUrl = chattingButton.icon.iconUrl;
                entry.text = chattingButton.text;
                entry.subscriptType = 0;
                entry.setTag(chattingButton.tag);
                entry.setAction(chattingButton.action);

                // A badge stays hidden once its tag and flag have been clicked.
                if (chattingButton.badge != null && ChattingButtonManager.getInstance().getButtonClickTimes(chattingButton.tag, chattingButton.badge.flag) > 0) {
                    // This writes to the button object itself rather than to the drawer entry.
                    chattingButton.badge.isShow = false;
                }
                if (chattingButton.badge != null && chattingButton.badge.isShow) {
                    entry.subscriptType = 3;

                    // Only empty colors fall back to the defaults: white text on a #FB1D47 fill
                    // and border. A non-empty but malformed string makes Color.parseColor throw
                    // IllegalArgumentException.
                    String textColorStr = chattingButton.badge.style.textColor;
                    if (TextUtils.isEmpty(textColorStr)) {
                        textColorStr = "#FFFFFF";
                    }

                    String borderColorStr = chattingButton.badge.style.borderColor;
                    if (TextUtils.isEmpty(borderColorStr)) {
                        borderColorStr = "#FB1D47";
                    }

                    String bgColorStr = chattingButton.badge.style.bgColor;
                    if (TextUtils.isEmpty(bgColorStr)) {
                        bgColorStr = "#FB1D47";
                    }
                    int textColor = Color.parseColor(textColorStr);
                    // The sizes are cast to int, which drops any fraction (a borderWidth of 1.5
                    // becomes 1); the padding is fixed at 2.
                    JDHCutomSubscriptStyle subscriptStyle = new JDHCutomSubscriptStyle((int) chattingButton.badge.style.fontSize, textColor);
                    subscriptStyle.subscriptBackgroundColor = Color.parseColor(bgColorStr);
                    subscriptStyle.subscriptBackgroundBorderColor = Color.parseColor(borderColorStr);
                    subscriptStyle.subscriptBackgroundBorderWidth = (int) chattingButton.badge.style.borderWidth;
                    subscriptStyle.subscriptBackgroundCornerRadius = (int) chattingButton.badge.style.cornerRadius;
                    subscriptStyle.subscriptHeight = (int) chattingButton.badge.style.height;
                    subscriptStyle.subscriptPadding = 2;
                    subscriptStyle.subscriptText = chattingButton.badge.text;
                    entry.subscriptStyle = subscriptStyle;
                }

                // The click is recorded before the dispatch, so the next rebuild hides the badge.
                entry.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chattingButton.badge != null) {
                            ChattingButtonManager.getInstance().saveButtonClickTimes(chattingButton.tag, chattingButton.badge.flag);
                        }
                        onButtonClicked(chattingButton.tag, chattingButton.action);
                    }
                };

                entries.add(entry);
            }
        }

        // Replaces the drawer contents; a null or empty button list leaves the drawer with no
        // entries.
        chatView.getViewController().getChatFunctionController().setFunctionData(entries);
    }


    /**
     * Dispatches a button by its tag. With no tag, the action, if present, is opened through
     * NavigatorUtils.doOpenApp. A known tag ignores the action, and an unknown tag falls back to
     * opening it.
     */
    private void onButtonClicked(String tag, String action) {
        if (TextUtils.isEmpty(tag)) {
            if (!TextUtils.isEmpty(action)) {
                NavigatorUtils.doOpenApp(getApplicationContext(), action);
            }
            return;
        }
        switch (tag) {
            case "CreateConsultation":
                // A click event is sent before navigating; ProductRecommend sends the same event
                // with 2.
                mViewModel.sendProductOrRxClickEvent(1, inquiryDetail.diagId);
                GuidSuggestionActivity.start(this, inquiryDetail.diagId);
                break;
            case "RaiseVideotelephony":
                mViewModel.doRaiseVideoTelephony(this, inquiryDetail);
                break;
            case "ProductRecommend":
                mViewModel.sendProductOrRxClickEvent(2, inquiryDetail.diagId);//（产品推荐）
                mViewModel.doProductRecommend(this, inquiryDetail.diagId);
                break;
            case "QuickAnswer":
                JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_quickreply");
                doQuickAnswer();
                break;
            case "Album":
                JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_updatephoto");
                mViewModel.doAlbum(this);
                break;
            case "Camera":
                JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_camera");
                mViewModel.doCamera(this);
                break;
            case "FinishDiag":
                JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_finishdiagnose");
                mViewModel.doFinishDiag(this, inquiryDetail);
                break;
            case "InterrogationReferral":
                // The transfer click is logged even when the eligibility check in
                // doInterrogationReferral then refuses the transfer.
                mViewModel.sendTransferClickEvent(inquiryDetail.diagId);
                doInterrogationReferral();
                break;
            // 追问单
            case "FreePackage":
                showFreeBagDialog();
                break;
            case "reCommandDoctorButton":
                mViewModel.reCommendDoctor(this, inquiryDetail);
                break;
            case "DoctorTestServiceSummary":
                mViewModel.historySummary(this, inquiryDetail);
                break;
            case "CollectFile":
                mViewModel.collectArchives(inquiryDetail);
                break;
            case "historyRecord":
                showBottomHistoryDialog();
                break;
            case "quickInquiryButton":
                showBottomQuickInquireDialog();
                break;
            case "healthGuidanceButton":
                mViewModel.checkGuidance(this, inquiryDetail);
                break;
            case "RecommendedStores":
                showConfirmDialog();
                break;
            default:
                if (!TextUtils.isEmpty(action)) {
                    NavigatorUtils.doOpenApp(getApplicationContext(), action);
                }
        }
    }


    /**
     * 显示历史聊天记录对话框
     */
    private void showBottomHistoryDialog() {
        // Shows the history sheet for this diagId and sid under an empty fragment tag.
        BottomChattingHistoryDialogFragment mFragment = new BottomChattingHistoryDialogFragment(inquiryDetail.diagId,
                inquiryDetail.sid);
        mFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * 显示快捷求诊选择问诊对话框
     */
    private void showBottomQuickInquireDialog() {
        BottomQuickInquireDialogFragment mFragment = new BottomQuickInquireDialogFragment(inquiryDetail);
        mFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * 显示追问单对话框
     */
    private void showFreeBagDialog() {
        // A new sheet is created on each call; choosing a bag type first dismisses the sheet, then
        // asks the view model to send that bag.
        BottomFreeBagDialogFragment dialogFragment = new BottomFreeBagDialogFragment();
        dialogFragment.setSelectListener(new BottomFreeBagDialogFragment.OnSelectListener() {
            @Override
            public void onSelect(int bagType) {
                dialogFragment.dismiss();
                mViewModel.sendFreeBag(inquiryDetail, bagType);
            }
        });

        dialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * 快捷回复
     */
    private void doQuickAnswer() {
        // Shows the quick reply panel in the function area; a tapped statement is appended to the
        // input text, not sent.
        JDHChatFunctionController chatFunctionController = chatView.getViewController().getChatFunctionController();
        if (quickReplyFragment == null) {
            quickReplyFragment = new ChattingPanelQuickReplyFragment();
            quickReplyFragment.setStatementClickListener(new ChattingPanelQuickReplyFragment.OnQuickReplyStatementClickListener() {
                @Override
                public void onQuickReplyStatementClick(String statement) {
                    chatView.getViewController().getChatInputController().appendEditText(statement);
                }
            });
        }
        chatFunctionController.showFunctionFragment(getSupportFragmentManager(), quickReplyFragment, 248);
    }


    /**
     * 转诊
     */
    private void doInterrogationReferral() {
        // Eligibility is checked before the doctor info. An inquiry whose interrogationReferral is
        // not 2 gets the refusal dialog even when docInfo is null; otherwise a null docInfo ends
        // the method without any message.
        DocInfoEntity docInfo = UserHelper.getDoctorInfo(this);

        if (inquiryDetail.interrogationReferral != 2) {
            new JDAlertDialog.Builder(this)
                    .setMessage("当前用户不满足转诊条件，无法转诊")
                    .setCancelable(false)
                    .setPositiveButton("我知道了", null)
                    .create().show();
            return;
        }

        if (docInfo == null) {
            return;
        }

        showTransferDiag(docInfo);
    }

    /**
     * 显示转诊科室选择弹框
     */
    private void showTransferDiag(DocInfoEntity docInfo) {
        // Fetches the departments on an io thread, delivers them on the main thread, and builds a
        // single-choice sheet from them.
        HttpSettingsUtils.httpSettingListCall("amos_saas_getCanServiceDepartments", TransferDepartment.class,
                null, true, false)
                .flatMap(new ColorResponseHandler<List<TransferDepartment>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ColorResponse<List<TransferDepartment>>>() {
                               @Override
                               public void call(ColorResponse<List<TransferDepartment>> transferDepartmentColorResponse) {
                                   List<TransferDepartment> resList = transferDepartmentColorResponse.getData();
                                   ArrayList<AdapterSelectBean> adapterSelectBeanList = new ArrayList<>();
                                   // A null list shows no sheet, while an empty list shows a sheet
                                   // with no rows.
                                   if (resList != null) {
                                       for (TransferDepartment resBean : resList) {
                                           AdapterSelectBean adapterSelectBean = new AdapterSelectBean();
                                           adapterSelectBean.setTitleId(resBean.getSecondDepartmentId());
                                           adapterSelectBean.setTitle(resBean.getSecondDepartmentName());
                                           // The doctor's own second department is listed but
                                           // marked unselectable; tapping it shows 同科室不允许转诊.
                                           if (docInfo.secondDepartmentId == resBean.getSecondDepartmentId()) {
                                               adapterSelectBean.setUnSelectData(true);
                                           }
                                           adapterSelectBeanList.add(adapterSelectBean);
                                       }
                                       BottomSingleDialogFragment bottomSingleDialogFragment = new BottomSingleDialogFragment();
                                       bottomSingleDialogFragment.setShowData(adapterSelectBeanList);
                                       bottomSingleDialogFragment.setShowTitle("选择科室");
                                       bottomSingleDialogFragment.setSelectListener(new BottomSingleDialogFragment.OnSelectListener() {
                                           @Override
                                           public void onSelect(Object bean) {
                                               // A null pick keeps the sheet open and shows a
                                               // prompt. A pick starts the transfer with the chosen
                                               // department id and 2, then closes the sheet.
                                               if (bean != null) {
                                                   AdapterSelectBean dateBean = (AdapterSelectBean) bean;
                                                   mViewModel.transform(inquiryDetail.orderId, dateBean.getTitleId(),
                                                           2, inquiryDetail);
                                                   bottomSingleDialogFragment.dismiss();
                                               } else {
                                                   JdToast.toast("请选择科室");
                                               }
                                           }

                                           @Override
                                           public void onUnSelectedClick(Object bean) {
                                               JdToast.toast("同科室不允许转诊");
                                           }
                                       });
                                       bottomSingleDialogFragment.show(getSupportFragmentManager(), "");
                                   }
                               }
                           }, new ColorAction() {
                               @Override
                               public void customCall(int code, @Nullable String msg) {
                                   // Errors go to the default handling in ColorAction.
                                   super.customCall(code, msg);
                               }
                           }
                );
    }

    /**
     * 更新底部标签栏
     */
    private void updateBottomOperationBar() {
        // Rebuilds the bottom tag bar from the list requested with 1, setting a fresh JDHTagConfig
        // on each call.
        List<ChattingButtons> chattingButtons = ChattingButtonManager.getInstance().getShowList(1, inquiryDetail);

        List<JDHChatTagEntry> entries = new ArrayList<>();

        JDHTagConfig config = new JDHTagConfig();
        chatView.getViewController().setTagConfig(this, config);
        JDHChatTagController tagController = chatView.getViewController().getTagController();
        // A null list skips setTags, while an empty list sets no tags.
        if (chattingButtons != null) {
            for (ChattingButtons chattingButton : chattingButtons) {
                if (chattingButton.badge != null) {
                    ChattingButtonManager.getInstance().saveButtonShowTime(chattingButton.tag, chattingButton.badge.flag);
                }
                JDHChatTagEntry jdhChatTagEntry = new JDHChatTagEntry();
                jdhChatTagEntry.tag = chattingButton.tag;
                JDHChatTagButtonEntry jdhChatTagButtonEntry = new JDHChatTagButtonEntry();
                jdhChatTagButtonEntry.text = chattingButton.text;

                // Icon, style and badge are copied only when present, and unlike in the drawer no
                // default colors are filled in.
                if (chattingButton.icon != null) {
                    JDHChatTagIconEntry iconBean = new JDHChatTagIconEntry();
                    iconBean.iconUrl = chattingButton.icon.iconUrl;
                    iconBean.isShow = chattingButton.icon.isShow;
                    jdhChatTagButtonEntry.icon = iconBean;
                }

                if (chattingButton.style != null) {
                    JDHChatTagStyleEntry styleBean = new JDHChatTagStyleEntry();
                    styleBean.bgColor = chattingButton.style.bgColor;
                    styleBean.textColor = chattingButton.style.textColor;
                    styleBean.fontSize = chattingButton.style.fontSize;
                    styleBean.cornerRadius = chattingButton.style.cornerRadius;
                    styleBean.borderWidth = chattingButton.style.borderWidth;
                    styleBean.borderColor = chattingButton.style.borderColor;
                    styleBean.height = chattingButton.style.height;
                    jdhChatTagButtonEntry.style = styleBean;
                }
                if (chattingButton.badge != null) {
                    JDHChatTagBadgeEntry badgeBean = new JDHChatTagBadgeEntry();
                    badgeBean.text = chattingButton.badge.text;
                    badgeBean.isShow = chattingButton.badge.isShow;
                    // Badge visibility is overridden on the copy only; the button object keeps its
                    // own value.
                    if (ChattingButtonManager.getInstance().getButtonClickTimes(chattingButton.tag, chattingButton.badge.flag) > 0) {
                        badgeBean.isShow = false;
                    }
                    if (chattingButton.badge.style != null) {
                        JDHChatTagStyleEntry badgeStyleBean = new JDHChatTagStyleEntry();
                        badgeStyleBean.bgColor = chattingButton.badge.style.bgColor;
                        badgeStyleBean.textColor = chattingButton.badge.style.textColor;
                        badgeStyleBean.fontSize = chattingButton.badge.style.fontSize;
                        badgeStyleBean.cornerRadius = chattingButton.badge.style.cornerRadius;
                        badgeStyleBean.borderColor = chattingButton.badge.style.borderColor;
                        badgeStyleBean.borderWidth = chattingButton.badge.style.borderWidth;
                        badgeStyleBean.height = chattingButton.badge.style.height;
                        badgeBean.style = badgeStyleBean;
                    }
                    jdhChatTagEntry.badge = badgeBean;
                }
                jdhChatTagEntry.defaultStyle = jdhChatTagButtonEntry;
                // As in the drawer, the click is saved before the dispatch, so the next rebuild
                // hides the badge.
                jdhChatTagEntry.itemClickListener = new JDHChatTagAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(JDHChatTagEntry jdhChatTagEntry) {
                        if (chattingButton.badge != null) {
                            ChattingButtonManager.getInstance().saveButtonClickTimes(chattingButton.tag, chattingButton.badge.flag);
                        }
                        onButtonClicked(chattingButton.tag, chattingButton.action);
                    }
                };

                entries.add(jdhChatTagEntry);
            }
            tagController.setTags(entries);
        }
    }

    /**
     * 弹出推荐医院Dialog
     */
    private void showConfirmDialog() {
        // Confirm dialog for the hospital recommendation: the tips text has a fixed fallback, and
        // the address line appears only when an address is given.
        final View outView = LayoutInflater.from(this).inflate(R.layout.chatting_dialog_recommend_hospital, null);
        final LinearLayout outViewLl = outView.findViewById(R.id.dialog_root_view);
        TextView contentTv = (TextView) outView.findViewById(R.id.content);
        if (!TextUtils.isEmpty(inquiryDetail.recommendPetHospitalTipsInfo)) {
            contentTv.setText(inquiryDetail.recommendPetHospitalTipsInfo);
        } else {
            contentTv.setText("线下宠物医院目前只支持北京地区。");
        }

        TextView locationTv = (TextView) outView.findViewById(R.id.location);
        if (!TextUtils.isEmpty(inquiryDetail.recommendPetHospitalPatientAddressInfo)) {
            locationTv.setText(inquiryDetail.recommendPetHospitalPatientAddressInfo);
            locationTv.setVisibility(View.VISIBLE);
        } else {
            locationTv.setVisibility(View.GONE);
        }

        //获取Dialog
        final Dialog recommendDialog = new Dialog(this, R.style.MyRecommendDialogStyle);
        //返回键可取消
        recommendDialog.setCancelable(true);
        //点击空白关闭
        recommendDialog.setCanceledOnTouchOutside(true);
        //dialog 的 Activity
        if (!this.isDestroyed()) {
            recommendDialog.setOwnerActivity(this);
        }
        // The inner root layout, found within outView, becomes the dialog content, while the
        // buttons are looked up through outView.
        recommendDialog.setContentView(outViewLl, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        outView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendDialog.cancel();
            }
        });
        outView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes the dialog first and then sends the recommendation request.
                recommendDialog.cancel();
                confirmRecommendHospital();
            }
        });
        // The dialog is full width, content height and centered, and uses the popup animation
        // style.
        Window dialogWindow = recommendDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = -1; // -1与FILL_PARENT和MATCH_PARENT相同，而-2与WRAP_CONTENT相同
        int height = -2;
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = width;
        lp.height = height;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);
        recommendDialog.show();
    }

    /**
     * Sends the RecommendPetDoctorCard script scene with the diagId; success only shows a toast,
     * and failure goes to the default handling in ColorAction.
     */
    private void confirmRecommendHospital() {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("scriptScene", "RecommendPetDoctorCard");
        requestParams.put("diagId", inquiryDetail.diagId);
        HttpSettingsUtils.httpSettingCall("NHPICore_excuteFassScript", Object.class, requestParams,
                true, false)
                .flatMap(new ColorResponseHandler<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ColorResponse<Object>>() {
                    @Override
                    public void call(ColorResponse<Object> objectColorResponse) {
                        JdToast.toast("推荐医院成功");
                    }
                }, new ColorAction() {
                    @Override
                    public void customCall(int code, @Nullable String msg) {
                        super.customCall(code, msg);
                    }
                });
    }


}
