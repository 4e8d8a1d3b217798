/*
 * Runs one consultation chat screen. It loads the conversation history over the IM channel, keeps
 * the message list current through the IM client's receive, send-ack and state callbacks, and
 * sends the text, images and voice clips the doctor enters. updateDiagState fetches server state
 * and replaces inquiryDetail, which drives the countdown, the round counter, the status header,
 * the labels and both button sets. Button taps are dispatched by tag to web pages, deep links,
 * dialogs or gateway calls. onCreate registers the IM listener and broadcast receiver, and
 * onDestroy releases them with the pending subscriptions.
 */
package com.jd.dh.chatting_shougang.fragment;

import com.jd.dh.chatting_shougang.chat.CardNativeIdType;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.ChattingTagAdapter;
import com.jd.dh.chatting_shougang.bean.AdapterSelectBean;
import com.jd.dh.chatting_shougang.bean.ChattingButtons;
import com.jd.dh.chatting_shougang.bean.DoctorReplyBean;
import com.jd.dh.chatting_shougang.bean.DoctorReplyListBean;
import com.jd.dh.chatting_shougang.bean.HistorySidsEntity;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.chatting_shougang.bean.LabelDTO;
import com.jd.dh.chatting_shougang.bean.PagedGridItem;
import com.jd.dh.chatting_shougang.bean.Patient;
import com.jd.dh.chatting_shougang.bean.RequestQueryRemindList;
import com.jd.dh.chatting_shougang.bean.RequestRemindDoctorHelper;
import com.jd.dh.chatting_shougang.bean.RequestSendInquiryCount;
import com.jd.dh.chatting_shougang.bean.SingleSelectBean;
import com.jd.dh.chatting_shougang.bean.TransferDepartment;
import com.jd.dh.chatting_shougang.cache.ChattingCacheUtil;
import com.jd.dh.chatting_shougang.evenbus.ClearPatientUnreadEvent;
import com.jd.dh.chatting_shougang.helper.ChatMessageDelegate;
import com.jd.dh.chatting_shougang.helper.DiagnoseRoundHandler;
import com.jd.dh.chatting_shougang.helper.DoctorRemindDialogHandler;
import com.jd.dh.chatting_shougang.helper.OpenRxAuthHelper;
import com.jd.dh.chatting_shougang.helper.SendInquiryDialogHandler;
import com.jd.dh.chatting_shougang.helper.SendRemindDoctorHandler;
import com.jd.dh.chatting_shougang.manager.ChattingButtonManager;
import com.jd.dh.chatting_shougang.manager.ChattingDataManager;
import com.jd.dh.chatting_shougang.manager.UIHelper;
import com.jd.dh.chatting_shougang.net.ChattingService;
import com.jd.dh.chatting_shougang.net.IMCoreClient;
import com.jd.dh.chatting_shougang.upload.UIProgressRequestListener;
import com.jd.dh.chatting_shougang.utils.EncryptUtils;
import com.jd.dh.chatting_shougang.utils.ImageSelectUtils;
import com.jd.dh.chatting_shougang.utils.InquiryUtils;
import com.jd.dh.chatting_shougang.utils.StringFormatUtils;
import com.jd.dh.chatting_shougang.utils.TimeUtils;
import com.jd.dh.chatting_shougang.utils.VideoCallDelegate;
import com.jd.dh.chatting_shougang.utils.dialog.JDSelectDialog;
import com.jd.dh.chatting_shougang.utils.dialog.LoadingDialogUtil;
import com.jd.dh.chatting_shougang.view.ChattingBottomPanel;
import com.jd.dh.chatting_shougang.view.JDLiteTipsView;
import com.jd.dh.chatting_shougang.view.PullToTopLoadListView;
import com.jd.dh.chatting_shougang.view.UIUtilAudioRecord;
import com.jd.dh.chatting_shougang.view.UIUtilMessageList;
import com.jd.dh.common.AppParam;
import com.jd.dh.common.base.fragment.BaseFragment;
import com.jd.dh.common.dialog.CustomDialog;
import com.jd.dh.common.dialog.CustomPromptDialog;
import com.jd.dh.common.dialog.JDAlertDialog;
import com.jd.dh.common.net.OldGatewayNetUtil;
import com.jd.dh.common.net.bean.BaseGatewayResponse;
import com.jd.dh.common.statistics.JDMABaseUtils;
import com.jd.dh.common.tools.dialog.JdLoadingDialog;
import com.jd.dh.common.tools.network.ColorAction;
import com.jd.dh.common.tools.network.ColorResponse;
import com.jd.dh.common.tools.network.ColorResponseHandler;
import com.jd.dh.common.tools.network.HttpSettingsUtils;
import com.jd.dh.common.tools.permission.PermissionCallback;
import com.jd.dh.common.tools.permission.PermissionUtil;
import com.jd.dh.common.tools.toast.JdToast;
import com.jd.dh.common.user.UserHelper;
import com.jd.dh.common.user.bean.DocInfoEntity;
import com.jd.dh.common.utils.AppConfig;
import com.jd.dh.common.utils.FileUtils;
import com.jd.dh.common.utils.TimLineCameraCacheFileUtil;
import com.jd.dh.common.utils.UserUtils;
import com.jd.health.berlinlib.tool.openapp.BerlinOpenApp;
import com.jd.health.laputa.platform.utils.LaputaClickCountUtils;
import com.weltetia.sdk.deeplink.DeepLinkDispatch;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jd.cdyjy.jimcore.core.utils.DateTimeUtils;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactInfo;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.down.message_ack;
import jd.cdyjy.jimcore.tcp.protocol.up.TcpUpMessageChat;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.LogUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChattingFragment extends BaseFragment {

    public static final int REQUEST_CODE_INQUIRE_COMPLETE = 1;
    /**
     * Request code whose RESULT_OK in onActivityResult triggers a fresh updateDiagState, so the
     * counters and buttons reflect what the opened screen changed.
     */
    public static final int REQUEST_CODE_SEND_WELFARE = 2;

    TextView remainWelfareTimesView;
    ImageView maskImageView;
    private JDSelectDialog selectDialog;
    EditText inputTextBox;
    View bottomOperatingBar;
    private DiagTransferDialog transferDialog;
    private JDLiteTipsView topTipsView;
    ImageView ivRegCode;
    TextView regCode;
    LinearLayout llRegCode;
    LinearLayout delpCover;

    /**
     * Main-looper handler created in onCreate. Voice, upload and lost-message callbacks post
     * Runnables through it so they touch the views on the UI thread.
     */
    private ChatMessageEventHandler chatMessageEventHandler;

    public static ChattingFragment newInstance(@NonNull InquiryDetailEntity inquiryDetailEntity) {
        return newInstance(inquiryDetailEntity, null);
    }

    /**
     * Packs the inquiry detail as a Serializable under "inquiry_detail" and the push type under
     * "push_type". onCreate reads both keys back, and a null push type means the screen was opened
     * without a push action.
     */
    public static ChattingFragment newInstance(@NonNull InquiryDetailEntity inquiryDetailEntity, String pushType){
        Bundle bundle = new Bundle();
        bundle.putSerializable("inquiry_detail", inquiryDetailEntity);
        bundle.putString("push_type", pushType);
        ChattingFragment chattingFragment = new ChattingFragment();
        chattingFragment.setArguments(bundle);
        return chattingFragment;
    }
    private TextView diagLeftTime;
    private TextView diagStateIndicatorView;
    private View bottomOperationBar;
    private RecyclerView tagsLayout;

    /**
     * One-second ticker started in onCreate. It is cancelled when it reaches zero, when
     * updateDiagStatusIndicatorView sees a finished inquiry, or in onDestroy.
     */
    private Subscription countDownSubscription;

    private UIUtilMessageList uiUtilMessageList;
    private UIUtilAudioRecord uiUtilAudioRecord;

    private ChattingBottomPanel bottomExtensionPanelView;

    private ChatMessageDelegate chatMessageDelegate;
    private InquiryDetailEntity inquiryDetail;
    private String photoPath;
    private String pushType;
    private IMCoreClient imCoreClient;
    /**
     * Receiver id used for sending and read notices when chatType is not 1. It is the
     * Base64-decoded patient pin, and it stays empty when the patient is missing or chatType is 1.
     */
    private String mTo = "";

    /**
     * Loading dialog shared by several requests. Each request assigns its own dialog here and
     * closes whatever the field holds when it finishes, so only the most recent spinner is
     * reachable.
     */
    private Dialog dialog;

    /**
     * Ordered session ids for this patient. It starts with only the current sid, and
     * loadHistoryChattingMessages walks it when one session runs out of messages.
     */
    private List<String> sidList;
    /**
     * Index bounds of the sessions already loaded. Refreshing moves currTopSidIndex toward 0, and
     * pulling up moves currBottomSidIndex toward the end of sidList.
     */
    private int currTopSidIndex = -1;
    private int currBottomSidIndex = -1;
    /**
     * Seconds left in the consultation. It is seeded from timeoutSecond in onCreate and reset on
     * every updateDiagState response, and the countdown ticker decrements it.
     */
    private long currTimeLeft = 0;

    private Subscription callbackSubscription;
    private CompositeSubscription loadRxSubscription;
    /**
     * Set in onDestroy so that history pages arriving late are ignored instead of touching
     * released views.
     */
    private boolean isDestroyed = false;

    private DiagnoseRoundHandler diagnoseRoundHandler;
    /**
     * Remaining follow-up count copied from the round handler by updateRemainFreeWelfareTimes. It
     * is 0 when there is no round handler.
     */
    private int remainFreeWelfareTimes = 0;

    /**
     * Makes updateViews open the chronic-task reminder dialog automatically at most once per
     * fragment instance, even though updateViews runs after every state refresh.
     */
    private boolean isFirstAutoAlertRemindDialog = true;
    /**
     * True between onStop and onStart. While it is set, incoming messages are shown but no read
     * notice is sent and the reply chooser is not offered.
     */
    private boolean inBackgroundRunning = false;
    private boolean isTransferring = false;

    /**
     * Receives IM events for the sid registered in onCreate and applies them to the list, the
     * session cache and the round counter.
     */
    private IMCoreClient.OnChatMessageEventListener chatEventListener = new IMCoreClient.OnChatMessageEventListener() {
        @Override
        public void onReceiveChatMessage(@NonNull TbChatMessages tbChatMessages) {
            // A transfer-received card is not added to the list. It only opens the dialog that
            // ends the screen.
            if(!TextUtils.isEmpty(tbChatMessages.templateId) && tbChatMessages.templateId.startsWith(CardNativeIdType.MSG_KIND_TRANSFER_RECEIVE)){
                //转诊
                popTransferConfirmedDialog(tbChatMessages.refTitle,tbChatMessages.refContent,tbChatMessages.refButtonStr);
                return;
            }
            // Only non-system text, image and voice messages move the session's last-activity time
            // in ChattingCacheUtil. The datetime is parsed in the same yyyy-MM-dd HH:mm:ss format
            // used everywhere in this class.
            if(!"sys".equals(tbChatMessages.render) && ("text".equals(tbChatMessages.type) || "image".equals(tbChatMessages.type) || "voice".equals(tbChatMessages.type)) ) {
                long datetime = DateTimeUtils.strToDate(tbChatMessages.datetime, "yyyy-MM-dd HH:mm:ss").getTime();
                ChattingCacheUtil.getInstance().updateCache(requireContext(), tbChatMessages.sid, datetime);
            }
            uiUtilMessageList.addChatMessage(tbChatMessages);
            uiUtilMessageList.onLoadMoreComplete();

            // Read notices and the reply chooser are skipped while the screen is in the
            // background. onStart marks the whole session read again when it returns.
            if(!inBackgroundRunning){
                ChattingDataManager.sendMessageReadNotify(tbChatMessages.rawMid,inquiryDetail.chatType == 1 ? UserUtils.getWJLoginHelper().getPin() : mTo,inquiryDetail.sid);
                checkReceivedMessage(tbChatMessages);
            }

            // Every incoming message re-requests the consultation state, so counters, timers and
            // buttons follow the server after each patient message.
            updateDiagState();

            // 判断是不是计入轮次的有效消息
            if (diagnoseRoundHandler != null && diagnoseRoundHandler.isEffectMsg(tbChatMessages)) {
                // Only messages the round handler counts as effective advance the patient side of
                // the round. The handler exists only for round-limited consultations, see
                // initRoundData.
                diagnoseRoundHandler.onPatientMsg(uiUtilMessageList);
            }
            // 当前问诊的视频通话消息，发起视频问诊
            if(!TextUtils.isEmpty(tbChatMessages.templateId)&&tbChatMessages.templateId.equals(CardNativeIdType.MSG_KIND_VIDEO_CALL_REMINDER)){
                // A video-call reminder starts a call only when its diag_id parses to this
                // consultation's diagId. A diag_id that is not numeric is caught and ignored.
                try {
                    long tbDiagId = Long.parseLong(tbChatMessages.diag_id);
                  if(tbDiagId==inquiryDetail.diagId){
                      doRaiseVideotelephony();
                  }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onSendChatMessage(@NonNull BaseMessage baseMessage) {
            // Three event shapes are handled: ack of our own sends, revoke pushes, and failure
            // replies. Other types are ignored.
            if("ack".equals(baseMessage.type)) {
                if(baseMessage.mBody instanceof message_ack.Body){
                    message_ack.Body ackBody = (message_ack.Body) baseMessage.mBody;
                    // An ack of a single or group chat message marks the doctor's turn in the
                    // round handler and refreshes the cache time with the ack's datetime.
                    if("duo_message".equals(ackBody.type) || "chat_message".equals(ackBody.type)) {
                        // 更新缓存列表时间
                        long datetime = DateTimeUtils.strToDate(baseMessage.datetime, "yyyy-MM-dd HH:mm:ss").getTime();
                        ChattingCacheUtil.getInstance().updateCache(requireContext(), baseMessage.sid, datetime);

                        if(diagnoseRoundHandler != null) {
                            diagnoseRoundHandler.onDoctorMsg(uiUtilMessageList);
                        }
                    } else if ("revoke_message".equals(ackBody.type)) {
                        String sid = ackBody.sid;
                        String gid = ackBody.gid;
                        String uuid = ackBody.uuid;
                        // A revoke applies to this screen when either the sid or the gid equals
                        // the current session id. An empty current sid never matches. The revoked
                        // message is found by uuid.
                        if (!TextUtils.isEmpty(inquiryDetail.sid) && (TextUtils.equals(inquiryDetail.sid, sid) || TextUtils.equals(inquiryDetail.sid, gid))) {
                            uiUtilMessageList.setRevokeMessage(uuid);
                        }
                    }
                }
            } else if ("revoke_message".equals(baseMessage.type)) {
                // Revoke pushes carry the message id in id rather than uuid, and are otherwise
                // matched exactly like the revoke ack above.
                String sid = baseMessage.sid;
                String gid = baseMessage.gid;
                String uuid = baseMessage.id;
                if (!TextUtils.isEmpty(inquiryDetail.sid) && (TextUtils.equals(inquiryDetail.sid, sid) || TextUtils.equals(inquiryDetail.sid, gid))) {
                    uiUtilMessageList.setRevokeMessage(uuid);
                }
            } else if("failure".equals(baseMessage.type)) {
                // Only failures of a revoke request are shown, as a toast with the server message
                // when one is present.
                if(baseMessage.mBody instanceof failure.Body){
                    failure.Body failureBody = (failure.Body) baseMessage.mBody;
                    if ("revoke_message".equals(failureBody.type)) {
                        if (!TextUtils.isEmpty(failureBody.msg)) {
                            JdToast.toast(failureBody.msg);
                        }
                    }
                }
            }
        }

        @Override
        public void onUpdateChatMessageState(long rawMid, @NonNull String uuid, int state) {
            // Forwards delivery-state changes for a message, identified by raw mid and uuid, and
            // keeps the list scrolled through onLoadMoreComplete.
            uiUtilMessageList.updateChatMessageState(rawMid, uuid, state);
            uiUtilMessageList.onLoadMoreComplete();
        }
    };

    private ChatMessageDelegate.OnFindLostChatMessageListener findLostChatMessageListener = new ChatMessageDelegate.OnFindLostChatMessageListener() {
        @Override
        public void onFindLostChatMessage(final List<TbChatMessages> findLostChatMessages) {
            // Null or empty results are ignored, so the main thread is not woken.
            if(findLostChatMessages == null || findLostChatMessages.size() == 0){
                return;
            }
            // The delegate's callback thread is not assumed, so the list is changed through the
            // main-looper handler.
            chatMessageEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Sorting, redrawing and repairing the read state in the database happen only
                    // when at least one recovered message was actually new to the list.
                    if (uiUtilMessageList != null && uiUtilMessageList.addChatMessages(findLostChatMessages) > 0) {
                        uiUtilMessageList.sortChatMessage();
                        uiUtilMessageList.notifyDataSetChanged();
                        uiUtilMessageList.onLoadMoreComplete();
                        // 找回消息后, 也修复数据库中的已读状态
                        ChattingDataManager.setMessageReadState(inquiryDetail.chatType == 1 ? UserUtils.getWJLoginHelper().getPin() : mTo, inquiryDetail.sid);
                    }
                }
            });
        }
    };

    /**
     * Reads the arguments, derives mTo, starts IM and broadcast listening for the session, seeds
     * sidList with the current sid, and starts the countdown when the detail has time left.
     * Without an inquiry detail it stops right after the arguments are read.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取传入的参数
        Bundle bundle = getArguments();
        if (bundle != null){
            inquiryDetail = (InquiryDetailEntity) bundle.getSerializable("inquiry_detail");
            pushType = bundle.getString("push_type");
        }
        if(inquiryDetail == null)return;

        // For chatType other than 1 the peer is addressed by the decoded patient pin. Every send
        // and read call later uses mTo.
        if(inquiryDetail.chatType != 1 && inquiryDetail.patient != null){
            mTo = EncryptUtils.getBase64Decode(inquiryDetail.patient.pin);
        }

        // The listener is registered for this sid only. Messages of other sessions never reach
        // chatEventListener.
        registerReceiver();
        imCoreClient = new IMCoreClient(requireContext());
        imCoreClient.registerChatMessageEvent(inquiryDetail.sid, chatEventListener);
        chatMessageEventHandler = new ChatMessageEventHandler(this);

        sidList = new ArrayList<>();
        sidList.add(inquiryDetail.sid);
        currBottomSidIndex = 0;
        currTopSidIndex = 0;
        // The countdown uses Observable.interval on the main thread. A timeoutSecond of 0 or less
        // starts no ticker, and the label keeps its layout text.
        if(inquiryDetail.timeoutSecond > 0){
            currTimeLeft = inquiryDetail.timeoutSecond;
            //沟通计时
            countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // The first tick fires at once and decrements first. With
                            // timeoutSecond 3 the label shows 2 seconds immediately, then 1, and
                            // on the third tick the value reaches 0, the label is cleared and the
                            // ticker cancels itself.
                            currTimeLeft--;
                            if(currTimeLeft > 0){
                                if(diagnoseRoundHandler != null){
                                    //循环诊断
                                    int currRound = diagnoseRoundHandler.showRound;
                                    int totalRound = diagnoseRoundHandler.totalRound;

                                    // With a round handler, the label shows the round string
                                    // resource filled with showRound and totalRound, followed by
                                    // the formatted time. Otherwise only the time is shown,
                                    // darkened through an HTML font tag.
                                    String roundInfo = getContext().getResources().getString(R.string.chatting_curr_round_state, currRound, totalRound);

                                    diagLeftTime.setText(roundInfo + ", " + TimeUtils.formatChattingLeftTime(currTimeLeft)+"后结束");
                                }else{
                                    diagLeftTime.setText(Html.fromHtml("预计<font color=\"#0C0D0D\">"+TimeUtils.formatChattingLeftTime(currTimeLeft)+"</font>后结束"));
                                }
                            }else{
                                // Once it has reached zero the ticker stays stopped. A later
                                // updateDiagState that sets a new currTimeLeft does not restart
                                // it.
                                if(countDownSubscription != null && !countDownSubscription.isUnsubscribed()){
                                    countDownSubscription.unsubscribe();
                                }
                                diagLeftTime.setText("");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }else{
            if(countDownSubscription != null && !countDownSubscription.isUnsubscribed()){
                countDownSubscription.unsubscribe();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatting, container, false);
        return view;
    }

    /**
     * Binds the views and the send and detail buttons, then builds the lost-message delegate
     * before initData. The history load started by initData calls checkLostChatMessage on
     * completion, so the delegate must already exist.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        diagStateIndicatorView = (TextView) view.findViewById(R.id.leftTimeNotice);
        diagLeftTime = (TextView) view.findViewById(R.id.leftTime);

        bottomOperationBar = view.findViewById(R.id.dialogue_operation_bar);

        tagsLayout = (RecyclerView) view.findViewById(R.id.chatting_tags_layout);
        bottomExtensionPanelView = ((ChattingBottomPanel) view.findViewById(R.id.activity_chatting_bottom_panel));

        topTipsView = view.findViewById(R.id.jdlt_top_tip);
        remainWelfareTimesView = view.findViewById(R.id.tv_remain_welfare_times);
        maskImageView = view.findViewById(R.id.iv_mask_image);
        inputTextBox = view.findViewById(R.id.editTextMiddle);
        regCode = view.findViewById(R.id.regCode);
        llRegCode = view.findViewById(R.id.llRegCode);
        ivRegCode = view.findViewById(R.id.ivRegCode);
        delpCover = view.findViewById(R.id.free_reply_count_out_tip_layout);
        bottomOperatingBar = view.findViewById(R.id.bottomOperatingBar);
        view.findViewById(R.id.inquireDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPatientDetailClicked(view);
            }
        });
        view.findViewById(R.id.sendRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendMessageButtonClick(view);
            }
        });

        chatMessageDelegate = new ChatMessageDelegate(inquiryDetail);
        //注册找回聊天消息
        chatMessageDelegate.setOnFindLostChatMessageListener(findLostChatMessageListener);

        // initData starts the first history load. initViews then builds the list, the recorder and
        // the label strip, and setupFunctionDrawerItems fills the drawer.
        initData();
        initViews(view);
        setupFunctionDrawerItems();

        bottomExtensionPanelView.setParentFramgent(this);
        // For chatType 1 the session status is requested once when the view is created.
        if (inquiryDetail.chatType == 1) {
            ChattingDataManager.getSessionStatus();
        }
        // Push handling runs last so the panel, the list and the detail are ready before a
        // push-triggered video call or results page is opened.
        handleClickPush();
    }

    /**
     * 处理点击push打开页面的逻辑
     */
    private void handleClickPush() {
        // "video_call" starts the video flow, including its permission request.
        // "doctor_test_service_submit" opens the scale results page. Any other push type does
        // nothing.
        if (pushType != null) {
            switch (pushType){
                case "video_call":
                    doRaiseVideotelephony();
                    break;
                case "doctor_test_service_submit":
                    doEndDoctorTestService();
                    break;
            }
        }
    }

    /**
     * Returning to the foreground re-enables read notices and marks the whole session read,
     * covering messages that arrived while inBackgroundRunning was set.
     */
    @Override
    public void onStart() {
        super.onStart();
        inBackgroundRunning = false;
        ChattingDataManager.setMessageReadState(inquiryDetail.chatType == 1 ? UserUtils.getWJLoginHelper().getPin() : mTo, inquiryDetail.sid);
    }

    /**
     * The proximity sensor listener is active only between onResume and onPause. Each resume also
     * reloads the consultation state and the revoke state of prescription cards.
     */
    @Override
    public void onResume() {
        // 注册传感器监听
        uiUtilAudioRecord.registerSensorEvent();
        super.onResume();
        updateDiagState();
        uiUtilMessageList.getAdapter().refreshRxRevokeStatus();
    }

    @Override
    public void onPause() {
        uiUtilAudioRecord.unregisterSensorEvent();
        super.onPause();
    }

    /**
     * Leaving the foreground suppresses read notices and posts ClearPatientUnreadEvent so other
     * screens can clear this session's unread badge.
     */
    @Override
    public void onStop() {
        super.onStop();
        inBackgroundRunning = true;
        EventBus.getDefault().post(new ClearPatientUnreadEvent(inquiryDetail.sid));
    }

    /**
     * Releases the broadcast receiver, the IM client and the phone-callback, countdown and
     * prescription subscriptions. isDestroyed makes late history pages return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        unregisterReceiver();
        imCoreClient.destroy();
        //销毁时也移除掉
        if (callbackSubscription != null && !callbackSubscription.isUnsubscribed()) {
            callbackSubscription.unsubscribe();
        }
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
            countDownSubscription.unsubscribe();
        }
        if (loadRxSubscription != null && !loadRxSubscription.isUnsubscribed()) {
            loadRxSubscription.unsubscribe();
        }
    }

    /**
     * Routes results of the camera, the image pickers and the welfare screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // The camera result is handled whatever the resultCode is. cameraChatting decides from
            // the file at photoPath whether a picture was taken.
            case UIHelper.REQUEST_CODE_CAMERA:
                //拍照取回了图片
                cameraChatting();
                break;

            // 1013 comes back from the gallery opened in doAlbum, and 1015 from the preview opened
            // by cameraChatting. Both carry the chosen images in the intent, and a null intent is
            // ignored.
            case 1013:
            case 1015:
                if(data != null){
                    onImageSelect(data);
                }
                break;
            case ChattingFragment.REQUEST_CODE_SEND_WELFARE:
                if (resultCode == Activity.RESULT_OK) {
                    updateDiagState();
                }
                break;
        }
    }

    /**
     * Builds the message list with its refresh and load-more hooks and the voice recorder with its
     * send proxy, then applies updateViews and the scrolling label strip.
     */
    private void initViews(@NonNull View v) {
        uiUtilMessageList = new UIUtilMessageList(getActivity(), new PullToTopLoadListView.ChattingListCallback() {
            @Override
            public void onRefreshing() {
                // Pulling down asks for messages older than the first item. With an empty list the
                // anchor is null, so mid -1 is sent and the lost-message check runs on completion.
                TbChatMessages chatMessages = uiUtilMessageList.getFirstMsgItem();
                loadHistoryChattingMessages(inquiryDetail.sid, chatMessages, false, false, false);
            }

            @Override
            public void onLoadingMore() {
                // Loading more anchors on the last item. isPullUp is true only when such an item
                // exists, so an empty list is loaded in the refresh direction.
                TbChatMessages chatMessages = uiUtilMessageList.getLastItem();
                loadHistoryChattingMessages(inquiryDetail.sid, chatMessages, chatMessages != null, false, false);
            }
        }, new UIUtilMessageList.OnEditTextListener() {
            @Override
            public void resetEditText(String msg) {
                setEditText(msg);
            }
        });
        uiUtilMessageList.initViewWithChattingCallback(v);
        uiUtilMessageList.initListViewAdapter(inquiryDetail.chatType == 1,inquiryDetail, mTo);

        // 语音
        uiUtilAudioRecord = new UIUtilAudioRecord(getActivity(), new UIUtilAudioRecord.SendVoiceMessageProxy() {
            @Override
            public void sendVoiceMessage(String audioPath, int audioTimeLength) {
                // The recorder's callback thread is not assumed, so the send is posted to the main
                // handler. An empty path gives a failure toast, and a length of 0 or less gives a
                // too-short toast.
                chatMessageEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(audioPath)) {
                            if(audioTimeLength > 0) {
                                onSendVoiceMessage(audioPath, audioTimeLength);
                            } else {
                                if(getContext() != null) {
                                    JdToast.toast("语音录制的事件太短了，请重新录制～");
                                }
                            }
                        } else {
                            if(getContext() != null) {
                                JdToast.toast("录制语音文件失败，请重试");
                            }
                        }
                    }
                });
            }
        });
        uiUtilAudioRecord.initView(v);
        // Passing false to initSensorEvent only prepares the sensor. onResume registers it and
        // onPause unregisters it.
        uiUtilAudioRecord.initSensorEvent(false);

        bottomExtensionPanelView.setFragmentManager(getFragmentManager());
        updateViews();
        // The scrolling label strip is shown only when enableRx is 1.
        if(inquiryDetail.enableRx == 1){
            topTipsView.showWithLabel(inquiryDetail.imScrollList);
        } else {
            topTipsView.dismiss();
        }

    }

    /**
     * 关联内容到输入框
     */
    private void setEditText(String msg) {
        // Appends a quoted text to the input box rather than replacing it, then puts the caret at
        // the end, or at 0 when the box is still empty.
        inputTextBox.append(msg);
        Editable editable = inputTextBox.getText();
        inputTextBox.setSelection(TextUtils.isEmpty(editable) ? 0 : editable.length());

    }

    /**
     * Starts the first history load as isFirstInit and registers display names and avatars for the
     * doctor and the patient in AppConfig so message rows can resolve them by uid.
     */
    private void initData() {

        loadHistoryChattingMessages(inquiryDetail.sid, null, false, false, true);

        if (inquiryDetail.doctor != null) {
            TbContactInfo tbContactInfo = new TbContactInfo();
            tbContactInfo.mShowName = inquiryDetail.doctor.name;
            tbContactInfo.uid = inquiryDetail.doctor.pin;
            tbContactInfo.avatar = CoreCommonUtils.formatImgUrl(inquiryDetail.doctor.avatar);
            AppConfig.getInst().putContactInfo(tbContactInfo);
        }

        // The patient's uid is the decoded pin, the same value mTo holds, so rows from the patient
        // resolve to this contact. This step reads inquiryDetail.patient without a null check.
        TbContactInfo tbContactInfo = new TbContactInfo();
        tbContactInfo.mShowName = inquiryDetail.patient.name;
        tbContactInfo.uid = EncryptUtils.getBase64Decode(inquiryDetail.patient.pin);
        tbContactInfo.avatar = CoreCommonUtils.formatImgUrl(inquiryDetail.patient.avatar);
        AppConfig.getInst().putContactInfo(tbContactInfo);
    }

    /**
     * 拍照后回调方法
     */
    private void cameraChatting() {
        // photoPath was set by openCamera before the camera started.
        File file = new File(photoPath);
        if (file.exists()) {
            // The camera leaves an empty file when no picture was taken. That file is deleted and
            // nothing is sent.
            if (file.length() <= 0) {
                //没有图片拍摄结果
                file.delete(); //删除空文件
                return;
            } else {
                // A media-scanner broadcast adds the new photo to the gallery before the preview
                // opens.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(photoPath)));
                getContext().sendBroadcast(intent);
                //开启图片选择
                ImageSelectUtils imageSelectUtils = new ImageSelectUtils(getActivity());
                ArrayList<String> pathList = new ArrayList<>();
                pathList.add(photoPath);
                // The photo is sent only after the preview returns with request code 1015, handled
                // in onActivityResult.
                imageSelectUtils.showActivityImageSelect(this, pathList, 1015);
            }
        }
    }

    /**
     * Sends each selected image in order. Type 0 sends the original file and any other type sends
     * the thumbnail.
     */
    private void onImageSelect(@NonNull Intent data) {
        ArrayList<ImageSelectUtils.ImageInfo> selectedImages =
                data.getParcelableArrayListExtra(ImageSelectUtils.EXTRA_IMAGES);
        if (selectedImages != null && !selectedImages.isEmpty()) {
            for (int i = 0; i < selectedImages.size(); ++i) {
                ImageSelectUtils.ImageInfo image = selectedImages.get(i);
                String imagePath;
                if(image.getImageType() == 0) {
                    //原始图片
                    imagePath = image.getLocalPath();
                }else{
                    //小图
                    imagePath = image.getThumbnailPath();
                }
                if (!TextUtils.isEmpty(imagePath)) {
                    onSendImageMessage(image, imagePath);
                } else {
                    if(getContext() != null) {
                        JdToast.toast("无法读取您选择的照片，请重新选择");
                    }
                    // The first image without a readable path aborts the rest of the batch. Images
                    // before it have already been sent.
                    return;
                }
            }
        }
    }

    /**
     * 注册广播接收
     */
    private void registerReceiver() {
        // Listens for the prescription status-change broadcast so that prescription cards and
        // state are refreshed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jd.dh.Action_rx_status_change");
        requireContext().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 解绑广播
     */
    private void unregisterReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch covers that case and any other failure here.
        try {
            requireContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final RxCardStatusReceiver mReceiver = new RxCardStatusReceiver();

    /**
     * 卡片状态变更接收
     */
    private class RxCardStatusReceiver extends BroadcastReceiver {
        /**
         * Redraws all rows so prescription cards pick up the new status, then reloads the
         * consultation state. Any exception is only logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (uiUtilMessageList != null && uiUtilMessageList.getAdapter() != null) {
                    uiUtilMessageList.getAdapter().notifyDataSetChanged();
                }
                updateDiagState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新当前会话状态综合信息
     */
    private void updateDiagState() {
        // Fetches the consultation's base info and replaces inquiryDetail with it. Without a
        // patient no request is made.
        if (inquiryDetail.patient == null) {
            return;
        }
        final Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("diagId", inquiryDetail.diagId);
        paramMap.put("patientId", inquiryDetail.patient.id);
        if(!TextUtils.isEmpty(inquiryDetail.sid)) {
            paramMap.put("sid", inquiryDetail.sid);
        }
        // The sid is sent only when it is present. diagId, patientId and the fixed versionNo are
        // always included.
        paramMap.put("versionNo", "1.3.1");
        managerSubscription(HttpSettingsUtils.<InquiryDetailEntity>httpSettingCall("amos_saas_enterDiagBaseInfo",
                InquiryDetailEntity.class, paramMap)
                .flatMap(new ColorResponseHandler<InquiryDetailEntity>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ColorResponse<InquiryDetailEntity>>() {
                    @Override
                    public void call(ColorResponse<InquiryDetailEntity> inquiryFreeReplyCountDetailEntityColorResponse) {
                        // A response without data, or one arriving after the activity is gone, is
                        // ignored, so the old detail stays.
                        if (inquiryFreeReplyCountDetailEntityColorResponse == null || inquiryFreeReplyCountDetailEntityColorResponse.getData() == null ||
                                getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        InquiryDetailEntity data = inquiryFreeReplyCountDetailEntityColorResponse.getData();
                        // The whole detail is replaced, so fields not returned by the server
                        // become their defaults for every later reader.
                        inquiryDetail = data;
                        if(inquiryDetail != null){
                            // The countdown continues from the server's remaining seconds, and the
                            // round handler is rebuilt as if it were the first load.
                            currTimeLeft = inquiryDetail.timeoutSecond;
                            initRoundData(uiUtilMessageList, true);
                            updateRemainFreeWelfareTimes();
                            updateViews();
                        }
                    }
                }, new ColorAction()));
    }

    /**
     * 获取患者历史的sid
     */
    private void getSidList() {
        // Replaces sidList with the patient's session history and points both indices at the
        // current sid.
        if (inquiryDetail == null || inquiryDetail.patient == null ||
                inquiryDetail.patient.id <= 0) {
            return;
        }
        ChattingService service = OldGatewayNetUtil.getInstance().create(ChattingService.class);
        Subscription getHistorySessionSubscription =
                service.queryHistorySessions(inquiryDetail.patient.id + "", "PET1000")
                        .map(new Func1<BaseGatewayResponse<HistorySidsEntity>, HistorySidsEntity>() {
                            @Override
                            public HistorySidsEntity call(BaseGatewayResponse<HistorySidsEntity> response) {
                                // Any code other than "0000", or a missing body, maps to null,
                                // which the subscriber treats as having no history.
                                if (!"0000".equals(response.code)) {
                                    return null;
                                }
                                if (response.data == null) {
                                    return null;
                                }
                                return response.data;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<HistorySidsEntity>() {
                            @Override
                            public void call(HistorySidsEntity historySidsEntity) {
                                if (historySidsEntity != null && historySidsEntity.sids != null && historySidsEntity.sids.size() > 0) {
                                    sidList = historySidsEntity.sids;
                                    //当前sid的位置决定向上或者向下加载
                                    currTopSidIndex = sidList.indexOf(inquiryDetail.sid);
                                    // Top and bottom start at the same position, so refreshing
                                    // walks toward older entries and pulling up walks toward later
                                    // ones.
                                    currBottomSidIndex = currTopSidIndex;

                                } else {
                                    //没有历史sid时直接使用当前的sid
                                    sidList = new ArrayList<>();
                                    // With no history, or after an error, the list falls back to
                                    // the current sid alone at index 0, so paging stops at that
                                    // session.
                                    sidList.add(inquiryDetail.sid);
                                    currTopSidIndex = 0;
                                    currBottomSidIndex = currTopSidIndex;
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                //有异常直接使用当前的sid
                                sidList = new ArrayList<>();
                                sidList.add(inquiryDetail.sid);
                                currTopSidIndex = 0;
                                currBottomSidIndex = currTopSidIndex;
                            }
                        });
        CompositeSubscription compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(getHistorySessionSubscription);
    }

    /**
     * Redraws everything that depends on inquiryDetail: the drawer, the operating bar, the status
     * header, the button strip, the fixed label, the welfare cover and the chronic reminder.
     */
    private void updateViews(){
        setupFunctionDrawerItems();
        if(inquiryDetail != null){
            // The typing bar is hidden when doctorHasChat is 1 and shown for any other value.
            bottomOperatingBar.setVisibility(inquiryDetail.doctorHasChat == 1 ? View.GONE:View.VISIBLE);
        }
        // InquiryUtils decides from diagStu whether the consultation is over, and that choice
        // drives the header and the remaining-count line below.
        boolean isOver = InquiryUtils.isInquiryFinished(inquiryDetail.diagStu);
        updateDiagStatusIndicatorView(inquiryDetail.diagStu, isOver);

        updateBottomOperationBar();

        if(isOver){
            int businessType = inquiryDetail.businessType;
        }
        // Only the first fixed label is shown. Style 0 adds the icon, and any other style shows
        // the text alone.
        if(inquiryDetail != null && inquiryDetail.imScrollListFix != null
                && inquiryDetail.imScrollListFix.size() > 0 && inquiryDetail.imScrollListFix.get(0)!=null){
            LabelDTO labelDTO = inquiryDetail.imScrollListFix.get(0);
            if (labelDTO.style == 0) {
                ivRegCode.setVisibility(View.VISIBLE);
            } else {
                ivRegCode.setVisibility(View.GONE);
            }
            llRegCode.setVisibility(View.VISIBLE);
            // Colors are parsed inside a try, so an unparsable color string leaves the text and
            // colors already set, while the label stays visible.
            try{
                llRegCode.setBackgroundColor(Color.parseColor(labelDTO.backColor));
                regCode.setText(labelDTO.labelContent);
                regCode.setTextColor(Color.parseColor(labelDTO.fontColor));
            }catch (Exception e){
                //捕捉下异常，防止颜色解析失败导致的异常
            }
        }else{
            llRegCode.setVisibility(View.GONE);
        }
        // The cover is hidden when delpStatus is 1 or gdiagId is positive. In every other case the
        // cover is shown and the remaining-count line hidden.
        if(inquiryDetail != null && (inquiryDetail.delpStatus==1||inquiryDetail.gdiagId>0)){
            delpCover.setVisibility(View.GONE);
            updateRemainFreeTimes(isOver);
        }else{
            delpCover.setVisibility(View.VISIBLE);
            remainWelfareTimesView.setVisibility(View.GONE);
            // An empty listener makes the cover clickable, so it consumes taps instead of letting
            // them reach the controls beneath it.
            delpCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // 隐藏病历详情入口
        findView(R.id.inquireDetail).setVisibility(View.GONE);
        // The chronic reminder opens automatically only when unread categories exist with status
        // 2, and the flag limits this to the first qualifying refresh.
        if(inquiryDetail != null
                && inquiryDetail.chronicTaskReminderUnReadCategoryNum > 0
                && inquiryDetail.chronicTaskReminderUnReadCategoryStatus == 2
                && isFirstAutoAlertRemindDialog){
            doChronicTaskReminder();
            isFirstAutoAlertRemindDialog = false;
        }
    }

    /**
     * Rebuilds the horizontal strip of buttons for group 1. An empty list hides the bar.
     */
    private void updateBottomOperationBar() {
        List<ChattingButtons> showList = ChattingButtonManager.getInstance().getShowList(1,inquiryDetail);
        if (showList == null || showList.size() == 0) {
            bottomOperationBar.setVisibility(View.GONE);
        } else {
            for (ChattingButtons item : showList) {
                if (item.badge != null) {
                    // Each badged button records that it was shown, keyed by tag and badge flag.
                    // Click counts are recorded separately when it is tapped.
                    ChattingButtonManager.getInstance().saveButtonShowTime(item.tag,item.badge.flag);
                }
            }
            bottomOperationBar.setVisibility(View.VISIBLE);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            tagsLayout.setLayoutManager(mLayoutManager);
            // A new adapter is created on every call, so the strip always reflects the latest
            // inquiryDetail.
            tagsLayout.setAdapter(new ChattingTagAdapter(getActivity(), inquiryDetail, showList, new ChattingTagAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ChattingButtons item) {
                    if (item.badge != null) {
                        ChattingButtonManager.getInstance().saveButtonClickTimes(item.tag,item.badge.flag);
                    }
                    onButtonClicked(item.tag, item.action);
                }
            }));
        }
    }

    /**
     * 初始化功能抽屉中的按钮
     */
    private void setupFunctionDrawerItems() {

        // Group 2 of ChattingButtonManager fills the function drawer. Each item records clicks
        // like the strip does and closes the drawer after dispatching.
        List<PagedGridItem> items = new LinkedList<>();
        List<ChattingButtons> showList = ChattingButtonManager.getInstance().getShowList(2, inquiryDetail);

        if (showList != null && showList.size() > 0) {
            for (final ChattingButtons item : showList) {
                if (item.badge != null) {
                    ChattingButtonManager.getInstance().saveButtonShowTime(item.tag,item.badge.flag);
                }
                items.add(new PagedGridItem(item.icon.iconUrl, item.text, new PagedGridItem.GridItemClickListener() {
                    @Override
                    public void onGridItemClick() {
                        if (item.badge != null) {
                            ChattingButtonManager.getInstance().saveButtonClickTimes(item.tag,item.badge.flag);
                        }
                        onButtonClicked(item.tag, item.action);
                        bottomExtensionPanelView.closeFunctionDrawer();
                    }
                }));
            }
        }

        bottomExtensionPanelView.setDrawerItems(items);
    }

    /**
     * 更新诊断状态头，如待接诊/咨询中/已结束
     */
    private void updateDiagStatusIndicatorView(int diagStu, boolean isOver) {
        // A finished consultation shows the ended header, clears the countdown label and stops the
        // ticker. Otherwise diagStu 1 reads as waiting and any other value as consulting.
        if (isOver) {
            diagStateIndicatorView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chatting_circle_chatting_online), null, null, null);
            diagStateIndicatorView.setText("已结束");
            diagLeftTime.setText("");
            //结束后取消掉计时
            if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
                countDownSubscription.unsubscribe();
            }
        } else {
            diagStateIndicatorView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chatting_circle_contact_online), null, null, null);
            diagStateIndicatorView.setText(diagStu == 1 ? "待接诊" : "咨询中");
        }
    }
    /**
     * 初始化循环问诊数据
     */
    private void initRoundData(UIUtilMessageList uiUtilMessageList, boolean isFirstInit) {
        // Only a call with isFirstInit true builds or keeps the round handler. A false call clears
        // it, so later history pages leave diagnoseRoundHandler null until the next
        // updateDiagState.
        if(!isFirstInit){
            diagnoseRoundHandler = null;
            return;
        }
        if(inquiryDetail == null){
            diagnoseRoundHandler = null;
            return;
        }
        // 判断是否是限制轮次类型的循环诊断
        if (inquiryDetail.timeLimitRestInfo != null && inquiryDetail.imLimitType == 1) {
            // Round limiting applies only to imLimitType 1 with rest info present. The handler and
            // its listener are created once and re-initialised on later calls.
            if (diagnoseRoundHandler == null) {
                diagnoseRoundHandler = new DiagnoseRoundHandler();
                diagnoseRoundHandler.setOnDiagnoseRoundListener(new DiagnoseRoundHandler.OnDiagnoseRoundListener() {
                    @Override
                    public void onOneRounds(int round) {
                        // When a round completes on a finished consultation with delpStatus 1, the
                        // count is refreshed and shown. In every other case the line is hidden.
                        boolean isOver = InquiryUtils.isInquiryFinished(inquiryDetail.diagStu);
                        if (isOver && inquiryDetail.delpStatus==1) {
                            //更新剩余次数
                            updateRemainFreeWelfareTimes();
                            updateRemainFreeTimes(true);
                        } else {
                            updateRemainFreeTimes(false);
                        }
                    }

                    @Override
                    public void onNoTimes() {
                    }
                });
            }
            // init receives the current message list so the handler can rebuild its round counts
            // from the messages already shown.
            diagnoseRoundHandler.init(uiUtilMessageList, inquiryDetail.timeLimitRestInfo);
        } else {
            diagnoseRoundHandler = null;
        }
    }

    /**
     * Copies the count from the round handler, or 0 without one.
     */
    private void updateRemainFreeWelfareTimes() {
        remainFreeWelfareTimes = diagnoseRoundHandler != null ? diagnoseRoundHandler.getRemainFreeWelfareTimes() : 0;
    }

    private void updateRemainFreeTimes(boolean isOver) {
        // The line is visible only for a finished consultation with at least one follow-up left.
        // Its text is refreshed whenever the count is positive, even while hidden.
        remainWelfareTimesView.setVisibility(isOver && remainFreeWelfareTimes > 0 ? View.VISIBLE : View.GONE);
        if (remainFreeWelfareTimes > 0) {
            String formatReleaseWordsText;
            // Counts above 999 are written as 999+, so the bold span never grows beyond four
            // characters.
            if (remainFreeWelfareTimes <= 999) {
                formatReleaseWordsText = String.valueOf(remainFreeWelfareTimes);
            } else {
                formatReleaseWordsText = "999+";
            }

            String releaseWordsText = String.format(Locale.CHINA, "患者还有 %s 次追问机会", formatReleaseWordsText);
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(releaseWordsText);
            // The number starts after four characters and a space. With 12 the text carries 12 at
            // offsets 5 to 7, and with 1500 the text carries 999+ at offsets 5 to 9, sized 16dp
            // and bold.
            int start = 5;
            int end = start + formatReleaseWordsText.length();
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(16, true);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableBuilder.setSpan(absoluteSizeSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableBuilder.setSpan(styleSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            remainWelfareTimesView.setText(spannableBuilder);
        }
    }

    /**
     * Loads one page of history for sid around the anchor message and merges it into the list. On
     * an empty page it moves to the neighbouring sid in sidList and calls itself again.
     */
    private void loadHistoryChattingMessages(final String sid, TbChatMessages tbChatMessages, final boolean
            isPullUp, final boolean isShowButtonDialog, final boolean isFirstInit) {
        // The anchor's mid, or -1 without an anchor, and direction 1 for pull-up or 2 otherwise
        // select the page.
        ChattingDataManager.loadRemoteHistoryChatMessagesByTCP(sid,
                tbChatMessages == null ? -1 : tbChatMessages.mid, isPullUp ? 1 : 2)
                .subscribe(new Subscriber<List<TbChatMessages>>() {
                    @Override
                    public void onCompleted() {
                        //补足数据后，检查一下
                        if(tbChatMessages == null){
                            // Every load without an anchor, which covers the first load and each
                            // jump to another sid, ends with a check for messages missing from the
                            // list.
                            chatMessageDelegate.checkLostChatMessage();
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtil.d("ChattingFragment", "loadHistoryChattingMessages", "throwable = " + throwable.getLocalizedMessage());
                        if(getContext() != null) {
                            JdToast.toast("聊天记录获取失败，请稍后重试");
                        }
                        // On failure the pull state is reset and the matching loading indicator is
                        // closed, so the list can be pulled again.
                        uiUtilMessageList.resetPullToRefreshState();
                        if(isPullUp) {
                            uiUtilMessageList.onLoadMoreComplete();
                        } else {
                            uiUtilMessageList.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onNext(List<TbChatMessages> chatMessages) {
                        // Pages arriving after onDestroy are dropped without touching views.
                        if(isDestroyed){
                            return;
                        }
                        if (chatMessages != null && chatMessages.size() > 0) {
                            // addChatMessages returns how many messages were new. Sorting and
                            // redrawing happen only when that count is above zero, so a page of
                            // duplicates causes no redraw.
                            int newCount = uiUtilMessageList.addChatMessages(chatMessages);
                            //拉取历史记录后都尝试初始化一遍轮次信息
                            initRoundData(uiUtilMessageList, isFirstInit);
                            // 只针对第一次初始化会话信息生效
                            if (isFirstInit ) {
                                // Only the first load refreshes the remaining count and views, and
                                // only when the page produced a round handler.
                                if (diagnoseRoundHandler != null ) {
                                    updateRemainFreeWelfareTimes();
                                    updateViews();
                                }
                            }
                            if (newCount > 0) {
                                uiUtilMessageList.sortChatMessage();
                                uiUtilMessageList.notifyDataSetChanged();
                            }

                            int i;
                            // Finds the first non-system text, image or voice message, in the
                            // order the page arrived, and moves the cache time to it. When none
                            // exists, i ends equal to the list size.
                            for (i = 0; i < chatMessages.size(); i++) {
                                TbChatMessages msg = chatMessages.get(i);
                                if(!"sys".equals(msg.render) && ("text".equals(msg.type) || "image".equals(msg.type) || "voice".equals(msg.type)) ) {
                                    long datetime = DateTimeUtils.strToDate(msg.datetime, "yyyy-MM-dd HH:mm:ss").getTime();
                                    ChattingCacheUtil.getInstance().updateCache(getActivity(), msg.sid, datetime);
                                    break;
                                }
                            }

                            // On the first load, checkTbChatMessages may open the reply chooser.
                            // The follow-up dialogs are considered only for later loads or when no
                            // chooser was opened.
                            if(!isFirstInit || !checkTbChatMessages(chatMessages)){
                                if(isShowButtonDialog) {
                                    // With isShowButtonDialog set, a page without a countable
                                    // message opens the 24-hour reminder. Otherwise the
                                    // prescription authorisation flow starts.
                                    if(i == chatMessages.size()){
                                        pop24HourNotChatDialog();
                                    } else {
                                        handleRxAuth();
                                    }
                                }
                            }

                        } else {
                            // An empty pull-up advances currBottomSidIndex and loads that session
                            // from mid -1. Example: sidList [A, B, C] with the bottom index at 1
                            // loads C next, and an empty page at index 2 falls through to the
                            // toast.
                            if(isPullUp){
                                if(currBottomSidIndex < sidList.size() - 1){
                                    currBottomSidIndex++;
                                    String sid = sidList.get(currBottomSidIndex);
                                    loadHistoryChattingMessages(sid, null, isPullUp, isShowButtonDialog, isFirstInit);
                                    return;
                                }
                            }else{
                                // An empty refresh walks back one session. From index 1 in [A, B,
                                // C] it loads A, and an empty page at index 0 ends with the toast.
                                if(currTopSidIndex > 0){
                                    currTopSidIndex--;
                                    String sid = sidList.get(currTopSidIndex);
                                    loadHistoryChattingMessages(sid, null, isPullUp, isShowButtonDialog, isFirstInit);
                                    return;
                                }
                            }
                            if(getContext() != null) {
                                JdToast.toast("没有更多数据了～");
                            }
                            if(isShowButtonDialog) {
                                pop24HourNotChatDialog();
                            }
                        }
                        uiUtilMessageList.resetPullToRefreshState();
                        // The first load and pull-ups close the load-more indicator. Only later
                        // refreshes close the pull-to-refresh indicator.
                        if (!isFirstInit && !isPullUp) {
                            uiUtilMessageList.onRefreshComplete();
                        } else {
                            uiUtilMessageList.onLoadMoreComplete();
                        }
                        // After the first load, the newest message in the list is reported read,
                        // using the same receiver rule as the other read notices.
                        if(isFirstInit){
                            TbChatMessages lastMessage = uiUtilMessageList.getLastItem();
                            if (lastMessage != null) {
                                ChattingDataManager.sendMessageReadNotify(lastMessage.rawMid
                                        , inquiryDetail.chatType == 1
                                                ? UserUtils.getWJLoginHelper().getPin()
                                                : mTo
                                        , inquiryDetail.sid);
                            }
                        }
                    }
                });
    }

    /**
     * Decides whether the doctor still owes a reply from a suggested list and opens the chooser if
     * so. A finished consultation returns false at once.
     */
    private boolean checkTbChatMessages(List<TbChatMessages> chatMessagesList) {
        boolean hasTips = false;
        if (InquiryUtils.isInquiryFinished(inquiryDetail.diagStu)) {
            return hasTips;
        }
        // Sorts the caller's list in place by time and ids, so a later reply clears the tip raised
        // by an earlier suggestion.
        Collections.sort(chatMessagesList, new ChatMsgComparator());
        DoctorReplyBean doctorReplyBean = null;
        for (int i = 0; i < chatMessagesList.size(); i++) {
            TbChatMessages chatMessages = chatMessagesList.get(i);
            if (!TextUtils.isEmpty(chatMessages.doctorReplyList)) {
                doctorReplyBean = JsonUtils.getInstance().fromJson(chatMessages.doctorReplyList, DoctorReplyBean.class);
                hasTips = true;
            }
            // The tip is cleared by a text message accepted by CoreCommonUtils.isRightMsg whose
            // content appears among the suggested values. Example: suggestions ["A", "B"] followed
            // by such a text "A" clear it, while a text "C" leaves it set.
            if (hasTips && doctorReplyBean != null && "text".equals(chatMessages.type) && CoreCommonUtils.isRightMsg(chatMessages) && doctorReplyBean.value.contains(chatMessages.content)) {
                hasTips = false;
            }
        }
        // The chooser opens with the last suggestion list seen in the page.
        if (hasTips) {
            showReplyDialog(doctorReplyBean, true);
        }
        return hasTips;
    }

    /**
     * A live message carrying a suggestion list opens the chooser straight away, with no check of
     * earlier replies.
     */
    private void checkReceivedMessage(TbChatMessages msg) {
        if (!TextUtils.isEmpty(msg.doctorReplyList)) {
            DoctorReplyBean doctorReplyBean = JsonUtils.getInstance().fromJson(msg.doctorReplyList, DoctorReplyBean.class);
            showReplyDialog(doctorReplyBean, true);
        }
    }

    /**
     * Blocking notice with a single button that only closes it.
     */
    private void pop24HourNotChatDialog() {
        new JDAlertDialog.Builder(getActivity())
                .setMessage("您24小时内未与患者沟通，请与患者沟通后再开具处方")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();
    }

    /**
     * OpenRxAuthHelper picks the path from openRxAuthType: open the prescription page for one
     * type, offer a choice for several, or do nothing.
     */
    private void handleRxAuth() {
        if(inquiryDetail == null) return;
        OpenRxAuthHelper.handleRxAuth(inquiryDetail.openRxAuthType, new OpenRxAuthHelper.RxAuthListener() {
            @Override
            public void navWritePrescription(int prescriptionType) {
                DocInfoEntity docInfoEntity = UserHelper.getDoctorInfo();
                // A doctor without a positive titleId gets no page.
                if (docInfoEntity == null || docInfoEntity.titleId <= 0) return;
                // prescriptionType 2 selects the tcm page. Any other value selects the general
                // page, and the sid, rxCategory and rxType are always appended.
                String url = "https://h5.example/doctor-pet/prescription/" + (prescriptionType == 2 ? "tcm" : "createPrescription") + "?tenantType=PET1000&appId=" + (int) UserUtils.APPID + "&docTitle=" + docInfoEntity.titleId + "&sid=" + inquiryDetail.sid + "&rxCategory=" + inquiryDetail.openRxAuthType + "&rxType=" + inquiryDetail.rxType;
                // diagId takes precedence. The patient id is sent only when there is no positive
                // diagId and the patient is present.
                if (inquiryDetail.diagId > 0) {
                    url = url + "&diagId=" + inquiryDetail.diagId;
                } else if (inquiryDetail.patient != null){
                    url = url + "&patientId=" + inquiryDetail.patient.id;
                }
                toWebView(url);
            }

            @Override
            public void showMultiAuthSelect() {
                handleMultiPermissionSelect();
            }

            @Override
            public void noAuth() {

            }
        });
    }

    /**
     * Lets the doctor choose between prescription kinds, then opens the matching page.
     */
    private void handleMultiPermissionSelect() {
        SingleSelectDialog singleSelectDialog = new SingleSelectDialog();
        singleSelectDialog.setOnSelectListener(new SingleSelectDialog.OnSelectListener() {
            @Override
            public void onSelect(SingleSelectBean bean) {
                if(!TextUtils.isEmpty(bean.selectValue)) {
                    // selectValue holds the kind as an integer. 2 selects the tcm page and any
                    // other number the general page, and an empty value does nothing.
                    int selectType = Integer.parseInt(bean.selectValue);
                    DocInfoEntity docInfoEntity = UserHelper.getDoctorInfo(getActivity());
                    if (docInfoEntity == null || docInfoEntity.titleId <= 0) return;
                    String url = "https://h5.example/prescription/" + (selectType == 2 ? "tcm" : "createPrescription") + "?tenantType=PET1000&appId=" + (int) UserUtils.APPID + "&docTitle=" + docInfoEntity.titleId + "&sid=" + inquiryDetail.sid;
                    if (inquiryDetail.patient != null) {
                        url = url + "&patientId=" + inquiryDetail.patient.id;
                    }
                    toWebView(url);
                }
            }
        });
        singleSelectDialog.show(getChildFragmentManager(),"SingleSelectDialog");
    }

    /**
     * Shows a fixed text for an accepted transfer, and the only button closes the activity hosting
     * this screen.
     */
    private void popTransferConfirmedDialog(String refTitle, String refContent, String refButtonStr) {
        new CustomPromptDialog.Builder(getActivity())
                .setTitleShow(false)
                .setMessage("用户已同意转诊，本次问诊结束")
                .setCancelable(false)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).show();
    }

    /**
     * Shows the reply chooser on the UI thread, so it can be called from any callback. One dialog
     * is created and then reused, with its items and cancelability replaced on each call.
     */
    private void showReplyDialog(final DoctorReplyBean doctorReplyBean, final boolean cancelable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectDialog != null) {
                    selectDialog.setCancelable(cancelable)
                            .setCanceledOnTouchOutside(cancelable);
                    selectDialog.setItems(doctorReplyBean.value, doctorReplyBean.key);
                } else {
                    selectDialog = new JDSelectDialog(getActivity()).builder()
                            .shouldShowCancel(false)
                            .setCancelable(cancelable)
                            .setCanceledOnTouchOutside(cancelable)
                            .setItems(doctorReplyBean.value, doctorReplyBean.key)
                            .setOnItemClickListener(new JDSelectDialog.OnItemClickListener() {
                                @Override
                                public void onClick(String item, String key) {
                                    onItemSelected(item, key);
                                }
                            });
                }
                selectDialog.show();
            }
        });
    }

    /**
     * Sends the chosen suggestion as a text message tagged with its key, shows it in the list, and
     * reports the choice to the server with markReply.
     */
    private void onItemSelected(String item, String key) {
        BaseMessage sendMsg = ChattingDataManager.sendTextMessage(item, mTo, inquiryDetail.sid, inquiryDetail.imLimitType,inquiryDetail.tenantType,inquiryDetail, key);
        uiUtilMessageList.addChatMessage(sendMsg);
        uiUtilMessageList.onLoadMoreComplete();
        // The dialog is kept in the shared field; a spinner still shown there is closed first, since
        // the reply chooser can open over another request.
        LoadingDialogUtil.closeDialog(dialog);
        dialog = LoadingDialogUtil.showLoadingDialog(getActivity(), "加载中...");
        ChattingService service = OldGatewayNetUtil.getInstance().create(ChattingService.class);
        // The outcome only closes the loading dialog. Success and failure look the same to the
        // doctor.
        Subscription subscription = service.markReply(inquiryDetail.diagId, key, "PET1000")
                .map(new Func1<BaseGatewayResponse<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(BaseGatewayResponse<Boolean> response) {
                        if (!"0000".equals(response.code)) {
                            return false;
                        }
                        if (response.data == null) {
                            return false;
                        }
                        return response.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean response) {
                        LoadingDialogUtil.closeDialog(dialog);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        LoadingDialogUtil.closeDialog(dialog);
                    }
                });
        CompositeSubscription compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(subscription);
    }

    private void doSendResult(final long rxId) {
        // The result is shown through runOnUiThread, so the same path serves the subscriber and
        // the error handler.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-negative rxId counts as sent and shows a 2.5-second success toast. A
                // -1 (-2: the known codes, whose dialog is already shown) shows the no-prescription dialog with empty texts.
                if (rxId >= 0) {
                    LoadingDialogUtil.showToastDialog(getActivity(), "发送成功", R.drawable.chatting_icon_toast_success, false, true, 2500);
                } else if (rxId == -1) {
                    LoadingDialogUtil.showNoRxDialog(getActivity(), "", "");
                }
            }
        });
    }

    /**
     * Posts to the UI thread because saveRx's map function runs on the io scheduler and calls this
     * directly.
     */
    private void showNoRxDialog(final String title, final String content) {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogUtil.showNoRxDialog(getActivity(), title, content);
            }
        });
    }

    /**
     * Opens the patient detail screen through a deep link with the diagId, the patient id and the
     * patient pin, when a patient is present.
     */
    protected void onPatientDetailClicked(View v) {
        if(inquiryDetail != null && inquiryDetail.patient != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("diagId", inquiryDetail.diagId);
            bundle.putLong("patientId", inquiryDetail.patient.id);
            bundle.putString("patientPin", inquiryDetail.patient.pin);
            DeepLinkDispatch.startActivityDirect(v.getContext(), "jingdong://bundle-inquiry/PatientDetailActivity", bundle);
        }
    }

    protected void onSendMessageButtonClick(View v) {
        String msg = inputTextBox.getText().toString();
        // Text made only of whitespace is ignored. Otherwise the trimmed text is sent and the box
        // is cleared.
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.trim())) {
            BaseMessage sendMsg = ChattingDataManager.sendTextMessage(msg.trim(), mTo, inquiryDetail.sid, inquiryDetail.imLimitType,inquiryDetail.tenantType,inquiryDetail,"");
            if (sendMsg != null) { // null: the command *#copydb#* was run, nothing was sent
                uiUtilMessageList.addChatMessage(sendMsg);
            }
            uiUtilMessageList.onLoadMoreComplete();
            inputTextBox.setText(null);
        }
    }

    /**
     * 发送图片消息
     */
    protected void onSendImageMessage(@NonNull ImageSelectUtils.ImageInfo imageInfo, @NonNull String imagePath) {
        // photoPath is overwritten with the sent image's path, so the field always holds the last
        // file handled.
        this.photoPath = imagePath;
        final TcpUpMessageChat chatMessage = ChattingDataManager.createImageMessage(imageInfo, mTo, inquiryDetail.sid, inquiryDetail.imLimitType,inquiryDetail.tenantType,inquiryDetail);
        // The message appears in the list before the upload starts, in the pending attachment
        // state, and is updated by the subscriber below.
        uiUtilMessageList.getAdapter().addChatMsg(chatMessage);
        uiUtilMessageList.updateChatMessageAttachmentState(chatMessage.id, 2, 8);

        // The chat message is sent over TCP only after a successful upload, with the URL placed in
        // its body, and the row's image URL is switched to that link.
        ChattingDataManager.uploadImageMessage(chatMessage, imagePath, new UIProgressRequestListener() {
            @Override
            public void onUIResponseProgress(long bytesRead, long contentLength, boolean done) {

            }
        }).subscribe(new Subscriber<TcpUpMessageChat>() {

            @Override
            public void onError(Throwable throwable) {
                // A failed upload marks the row with state 4 and the message is not sent.
                uiUtilMessageList.updateChatMessageState(0 , chatMessage.id, 4);//4上传失败
            }

            @Override
            public void onNext(TcpUpMessageChat message) {
                if(message != null){
                    ServiceManager.getInstance().sendChatMessage(chatMessage);
                    uiUtilMessageList.updateChatMessageAttachmentState(message.id, 2, 5);
                    uiUtilMessageList.getAdapter().updateImageUrl(message.id, ((TcpUpMessageChat.Body)chatMessage.mBody).url);
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        // The scroll is posted so it runs after the new row has been added to the list.
        chatMessageEventHandler.post(new Runnable() {
            @Override
            public void run() {
                uiUtilMessageList.onLoadMoreComplete();
            }
        });
    }

    /**
     * 发送语音消息
     */
    private void onSendVoiceMessage(@NonNull String localPath, long audioTimeLength) {
        // Same flow as images: the row appears first, the file is uploaded, and the message is
        // sent over TCP only after the upload succeeds.
        final TcpUpMessageChat chatMessage = ChattingDataManager.createVoiceMessage(localPath, audioTimeLength, mTo, inquiryDetail.sid, inquiryDetail.imLimitType,inquiryDetail.tenantType,inquiryDetail);
        uiUtilMessageList.getAdapter().addChatMsg(chatMessage);
        uiUtilMessageList.updateChatMessageAttachmentState(chatMessage.id, 2, 8);

        ChattingDataManager.uploadVoiceMessage(chatMessage, localPath, new UIProgressRequestListener() {
            @Override
            public void onUIResponseProgress(long bytesRead, long contentLength, boolean done) {

            }
        }).subscribe(new Subscriber<TcpUpMessageChat>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                uiUtilMessageList.updateChatMessageState(0 , chatMessage.id, 4);//4上传失败
            }

            @Override
            public void onNext(TcpUpMessageChat message) {
                if (message != null) {
                    ServiceManager.getInstance().sendChatMessage(chatMessage);
                    uiUtilMessageList.updateChatMessageAttachmentState(message.id, 2, 5);
                    uiUtilMessageList.getAdapter().updateImageUrl(message.id, ((TcpUpMessageChat.Body) chatMessage.mBody).url);
                }
            }
        });
        chatMessageEventHandler.post(new Runnable() {
            @Override
            public void run() {
                uiUtilMessageList.onLoadMoreComplete();
            }
        });
    }

    /**
     * 申请录音权限，授权后通知底部面板
     */
    public void requestCheckAudioAuth() {
        // Asks for the microphone permission and tells the bottom panel only when it is granted. A
        // refusal shows the permission toast.
        PermissionUtil.requestAudioPermission(requireActivity(), new PermissionCallback() {
            @Override
            public void onGranted(boolean granted) {
                if (granted) {
                    bottomExtensionPanelView.onAudioPermissionSuccess();
                } else {
                    JdToast.toast(getString(R.string.chatting_permission_cancle));
                }
            }
        });
    }

    /**
     * 底部按钮点击
     */
    private void onButtonClicked(String tag, String action) {
        // An empty tag falls back to opening the button's action link. Known tags run their
        // handler, and any other tag also falls back to the action. Several tags send a click
        // event before acting.
        if (TextUtils.isEmpty(tag)){
            if(!TextUtils.isEmpty(action))
                doOpenApp(action);
        }else{
            switch (tag){
                case "CreatePrescription":
                    doCreatePrescription();//开具处方
                    break;
                case "CreateConsultation":
                    doCreateConsultation();
                    break;
                case "LoadPrescription":
                    doLoadPrescription();//拉取处方
                    break;
                case "PhoneCallback":
                    doPhoneCallback();//电话回访
                    break;
                case "RaiseVideotelephony":
                    doRaiseVideotelephony();//视频问诊
                    break;
                case "ProductRecommend":
                    JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_pushproduct");
                    doProductRecommend();//商品推荐
                    break;
                case "QuickAnswer":
                    JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_quickreply");
                    doQuickAnswer();//快捷回复
                    break;
                case "WriteConsultantOpinion":
                    doWriteConsultantOpinion();//填写专家意见
                    break;
                case "WriteConsultantSummary":
                    doWriteConsultantSummary();//会后总结
                    break;
                case "ChronicTaskReminder":
                    doChronicTaskReminder();//慢病随访
                    break;
                case "Album":
                    JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_updatephoto");
                    doAlbum();//相册
                    break;
                case "Camera":
                    JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_camera");
                    doCamera();//拍照
                    break;
                case "FinishDiag":
                    JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_finishdiagnose");
                    doFinishDiag();//结束问诊
                    break;
                case "FreePackage":
                    doFreePackage();//免费套餐
                    break;
                case "SendArticle":
                    doSendArticle();//发送文章
                    break;
                case "SendSurvey":
                    doSendSurvey();//发送随访
                    break;
                case "SendInquirySheet":
                    doSendInquirySheet();//发送问诊单
                    break;
                case "SendScaleSheet":
                    doSendScaleSheet();//发送量表
                    break;
                case "InterrogationReferral":
                    JDMABaseUtils.sendChatClickEvent("JDDoctorPet_chat_transferdiagnose");
                    doInterrogationReferral();//转诊
                    break;
                case "RaiseConsultant":
                    doRaiseConsultant();//发起会诊
                    break;
                case "DelayDiag":
                    doDelayDiag();//续诊
                    break;
                case "SendChronicTaskReminder":
                    doSendChronicTaskReminder();//提醒服药
                    break;
                case "SelfScaleSheet":
                    doSendSelfScaleSheet();//发起量表
                    break;
                case "DoctorTestServiceSummary":
                    doStopDoctorTestService();//量表结果
                    break;
                case "EndDoctorTestService":
                    doEndDoctorTestService();
                    break;
                case "QuitDoctorTestService":
                    doQuitDoctorTestService();//终止服务
                    break;
                default:
                    if(!TextUtils.isEmpty(action))
                        doOpenApp(action);
                    break;
            }
        }

    }

    /**
     * 终止服务
     */
    private void doQuitDoctorTestService() {
        // Stopping the service reuses the end-consultation flow.
        doFinishDiag();
    }

    /**
     * Ending the service opens the same results page as the summary button. The
     * doctor_test_service_submit push lands here too.
     */
    private void doEndDoctorTestService() {
        doStopDoctorTestService();
    }

    /**
     * 量表结果
     */
    private void doStopDoctorTestService() {
        // Opens the scale results page for this patient pin and diagId. This step reads
        // inquiryDetail.patient without a null check.
        String url = "https://h5.example/doctor-pet/doctor-scale/results?patientPin=" + inquiryDetail.patient.pin + "&diagId=" +
                inquiryDetail.diagId;
        toWebView(url);
    }

    /**
     * 发起量表
     */
    private void doSendSelfScaleSheet() {
        // Opens the scale list in single mode for this patient and session.
        String url = "https://h5.example/doctor-pet/doctorfollowup/scaleList"
                +"?single=true&patientId="+inquiryDetail.patient.id+"&sid="+inquiryDetail.sid;
        toWebView(url);
    }

    /**
     * 开具处方
     */
    private void doCreatePrescription() {
        handleRxAuth();
    }

    /**
     * Loads suggested replies for this consultation and shows them in the chooser. An empty list
     * or a failure goes to the prescription authorisation flow instead.
     */
    private void getReply() {
        if (inquiryDetail == null) {
            return;
        }
        dialog = LoadingDialogUtil.showLoadingDialog(getActivity(), "加载中...");
        ChattingService service = OldGatewayNetUtil.getInstance().create(ChattingService.class);
        Subscription subscription = service.getReply(inquiryDetail.diagId, "", "PET1000")
                .map(new Func1<BaseGatewayResponse<DoctorReplyListBean>, DoctorReplyListBean>() {
                    @Override
                    public DoctorReplyListBean call(BaseGatewayResponse<DoctorReplyListBean> response) {
                        if (!"0000".equals(response.code)) {
                            return null;
                        }
                        if (response.data == null) {
                            return null;
                        }
                        return response.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DoctorReplyListBean>() {
                    @Override
                    public void call(DoctorReplyListBean listBean) {
                        LoadingDialogUtil.closeDialog(dialog);
                        // A missing list, an empty list or a failed response proceeds to
                        // handleRxAuth, so the doctor is never left without a next step.
                        if (listBean == null || listBean.candidateMsgList == null || listBean.candidateMsgList.size() == 0) {
                            handleRxAuth();
                            return;
                        }
                        DoctorReplyBean doctorReplyBean = new DoctorReplyBean();
                        doctorReplyBean.key = listBean.nextActionCode;
                        doctorReplyBean.value = listBean.candidateMsgList;
                        showReplyDialog(doctorReplyBean, true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        LoadingDialogUtil.closeDialog(dialog);
                        handleRxAuth();
                    }
                });
        CompositeSubscription compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(subscription);
    }
    /**
     * Opens the consultation-sheet page with the session and diagId when the doctor has a positive
     * titleId.
     */
    private void doCreateConsultation() {
        DocInfoEntity docInfoEntity = UserHelper.getDoctorInfo(requireActivity());
        if (docInfoEntity == null || docInfoEntity.titleId <= 0) return;
        toWebView("https://h5.example/prescription/createCS?tenantType=PET1000&appId=" + (int) UserUtils.APPID + "&docTitle=" + docInfoEntity.titleId + "&sid=" + inquiryDetail.sid+ "&diagId=" + inquiryDetail.diagId);
    }
    /**
     * 拉取处方
     */
    private void doLoadPrescription() {

        // Asks the server to pull the prescription for this consultation and reports the outcome
        // with doSendResult.
        if (inquiryDetail == null || inquiryDetail.patient == null) {
            return;
        }
        dialog = LoadingDialogUtil.showLoadingDialog(getActivity(), "获取处方中");
        ChattingService service = OldGatewayNetUtil.getInstance().create(ChattingService.class);
        Subscription subscription = service.saveRx(String.valueOf(inquiryDetail.diagId), String.valueOf(inquiryDetail.patient.id), String.valueOf(inquiryDetail.rxType), "PET1000")
                .map(new Func1<BaseGatewayResponse<Long>, Long>() {
                    @Override
                    public Long call(BaseGatewayResponse<Long> response) {
                        // map runs on the io scheduler, since observeOn comes after it. That is
                        // why showNoRxDialog posts to the UI thread. The known codes yield -2, every
                        // other non-success path -1.
                        if ("6421".equals(response.code)) {
                            //已经购买了
                            showNoRxDialog("无法拉取处方", "患者已购药，您无法再次拉取处方");
                            return -2L;
                        } else if ("6402".equals(response.code)) {
                            //处方为空
                            showNoRxDialog("处方不存在", "请确认是否开具处方");
                            return -2L;
                        }
                        if (!"0000".equals(response.code)) {
                            return -1L;
                        }
                        if (response.data == null) {
                            return -1L;
                        }
                        return response.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long rxId) {
                        LoadingDialogUtil.closeDialog(dialog);
                        doSendResult(rxId);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        LoadingDialogUtil.closeDialog(dialog);
                        doSendResult(-1);
                    }
                });
        CompositeSubscription compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(subscription);
        // Stored so that onDestroy can cancel a pending request.
        loadRxSubscription = compositeSubscription;
    }

    /**
     * 电话回访
     */
    private void doPhoneCallback() {
        phoneInquiryCallBack();
    }

    /**
     * Asks the server to start a phone call-back for this consultation. The loading dialog is
     * shown on subscribe and dismissed on success and on error.
     */
    private void phoneInquiryCallBack() {
        if (inquiryDetail == null)
            return;
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("diagId", inquiryDetail.diagId);
        callbackSubscription = HttpSettingsUtils.<Boolean>httpSettingCall("amos_saas_mobileCallBack",
                Boolean.class, paramMap)
                .flatMap(new ColorResponseHandler<Boolean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        new JdLoadingDialog.Builder(
                                getChildFragmentManager()
                        ).message("加载中...").build().show();
                    }
                })
                .subscribe(new Action1<ColorResponse<Boolean>>() {
                    @Override
                    public void call(ColorResponse<Boolean> response) {
                        // Only a true result shows the dialling toast. A missing result or false
                        // closes the dialog silently.
                        JdLoadingDialog.Companion.dismiss();
                        if (response == null || response.getData() == null) {
                            return;
                        }
                        Boolean result = response.getData();
                        if (result) {
                            JdToast.toast("正在为您拨通电话，请稍后");
                        }
                    }
                }, new ColorAction() {
                    @Override
                    public void customCall(int errorCode, @Nullable String errorMessage) {
                        // The error path dismisses the loading dialog before the default
                        // ColorAction handling runs.
                        JdLoadingDialog.Companion.dismiss();
                        super.customCall(errorCode, errorMessage);
                    }
                });
    }

    /**
     * 视频问诊
     */
    private void doRaiseVideotelephony(){
        // Requests camera, microphone and phone-state permissions together, and starts the call
        // only when they are granted.
        PermissionUtil.requestPermission(requireActivity(), "为了保证您正常使用视频问诊功能，需要获取您的麦克风使用权限、读取通话状态和移动网络信息，请允许，拒绝或取消授权不会影响您使用其他服务", new PermissionCallback() {
            @Override
            public void onGranted(boolean granted) {
                if (granted) {
                    VideoCallDelegate.doRaiseVideoTelephony(inquiryDetail,String.valueOf(inquiryDetail.diagId),getActivity());
                } else {
                    JdToast.toast("同意权限之后才能使用此功能");
                }
            }
        }, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE});
    }

    /**
     * 商品推荐
     */
    private void doProductRecommend() {
        DocInfoEntity docInfoEntity = UserHelper.getDoctorInfo();
        // Needs the activity and the doctor's info. The doctor's name goes into the URL unencoded,
        // and toWebView encodes the whole URL afterwards.
        if(getActivity() == null || docInfoEntity == null) return;
        toWebView("https://h5.example/doctor-pet/mall/mycollection" + "?from=inquiry&diagId=" + inquiryDetail.diagId + "&accountName=" + docInfoEntity.name);
    }

    /**
     * 快捷回复
     */
    private void doQuickAnswer() {
        // Opens the function drawer first when it is closed, so the quick-reply panel has a place
        // to show.
        if(!bottomExtensionPanelView.isFunctionDrawerOpen()) {
            bottomExtensionPanelView.onFunctionDrawerClicked();
        }
        bottomExtensionPanelView.onQuickReplyClicked();
    }

    /**
     * 填写专家意见
     */
    protected void doWriteConsultantOpinion() {
        // Builds the title from the patient's name, gender string and age through the template
        // resource. The title is encoded here so it stays one query value after toWebView encodes
        // the whole URL.
        try {
            Patient p = inquiryDetail.patient;
            String patientName = p.name;
            String patientSex = StringFormatUtils.getGenderString(requireActivity(), p.gender);
            String patientAge = p.getAgeString();
            String consultantTitle = getString(R.string.chatting_patient_title_template1, patientName, patientSex, patientAge);
            String url = "https://h5.example/consultation/opinion" + "?gdiagId=" + inquiryDetail.gdiagId + "&title=" + URLEncoder.encode(consultantTitle, "UTF-8");
            toWebView(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 会后总结
     */
    protected void doWriteConsultantSummary() {
        // The summary page opens only after confirmation. Cancel just closes the dialog.
        new CustomDialog.Builder(getContext())
                .setMessage("确认提交？")
                .setTitleShow(false)
                .setCancelable(true)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            Patient p = inquiryDetail.patient;
                            String patientName = p.name;
                            String patientSex = StringFormatUtils.getGenderString(getActivity(), p.gender);
                            String patientAge = p.getAgeString();
                            String consultantTitle = getString(R.string.chatting_patient_title_template1, patientName, patientSex, patientAge);

                            String url = "https://h5.example/consultation/conclusion" + "?gdiagId=" + inquiryDetail.gdiagId + "&title=" + URLEncoder.encode(consultantTitle, "UTF-8");
                            toWebView(url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    /**
     * 慢病随访
     */
    private void doChronicTaskReminder() {
        if(inquiryDetail == null){
            return;
        }
        // Fast double taps are ignored, so two reminder dialogs cannot be opened at once.
        if (LaputaClickCountUtils.isFastDoubleClick()) return;
        RequestQueryRemindList remindQuery = new RequestQueryRemindList();
        remindQuery.groupId = inquiryDetail.sid;
        // Queries reminders for this session with subscribeStatus 10.
        remindQuery.subscribeStatus = 10;
        DoctorRemindDialogHandler helper = new DoctorRemindDialogHandler(getActivity());
        helper.show(remindQuery);
        // The helper observes the activity lifecycle, and a refresh inside it reloads the
        // consultation state.
        getActivity().getLifecycle().addObserver(helper);
        helper.setOnRefreshTaskCountListener(new DoctorRemindDialogHandler.OnRefreshTaskCountListener() {
            @Override
            public void onRefresh() {
                updateDiagState();
            }
        });
    }

    /**
     * 相册
     */
    private void doAlbum() {
        // Opens the gallery after camera and storage permissions are granted. The result returns
        // with request code 1013.
        PermissionUtil.requestCameraAndPicPermission(requireActivity(), new PermissionCallback() {
            @Override
            public void onGranted(boolean granted) {
                if (granted) {
                    ImageSelectUtils imageSelectUtils = new ImageSelectUtils(getActivity());
                    imageSelectUtils.showGalleryActivity(ChattingFragment.this, true, 1013);
                } else {
                    JdToast.toast("请打开存储空间权限");
                }
            }
        });
    }

    /**
     * 拍照
     */
    private void doCamera() {
        PermissionUtil.requestCameraAndPicPermission(requireActivity(), new PermissionCallback() {
            @Override
            public void onGranted(boolean granted) {
                // Only a granted permission opens the camera. A refusal shows a toast.
                if (granted) {
                    openCamera();
                } else {
                    JdToast.toast("您没有允许相机权限，不能拍照");
                }
            }
        });
    }

    private void openCamera() {
        // The target file is created before the camera starts, and cameraChatting later reads it
        // back through photoPath.
        photoPath = TimLineCameraCacheFileUtil.CreateCameraPhotoPath();
        File outputImage = FileUtils.makeFileExist(photoPath);
        Uri uriForFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriForFile = FileProvider.getUriForFile(getActivity(), AppParam.application.getApplicationInfo().packageName + ".provider", outputImage);
        } else {
            uriForFile = Uri.fromFile(outputImage);
        }
        UIHelper.invokeCameraWithFileUri(this, uriForFile);
    }

    /**
     * 结束问诊
     */
    private void doFinishDiag() {
        // Opens the end-consultation screen with the diagId, the service type and two derived
        // values.
        Bundle bundle = new Bundle();
        bundle.putLong("diagId", inquiryDetail.diagId);
        bundle.putInt("serviceType", inquiryDetail.serviceType);
        // inquiryStatus is 0 when diagStu is 1 and 1 for any other diagStu.
        bundle.putInt("inquiryStatus", inquiryDetail.diagStu ==1?0:1);
        // diagType packs the two types into one int: serviceType 2 with businessType 5 gives
        // 20005.
        bundle.putInt("diagType", inquiryDetail.serviceType*10000+inquiryDetail.businessType);
        DeepLinkDispatch.startActivityDirect(getActivity(), "jingdong://bundle-dhapp/BaseActivityHandleWithReason", bundle);
    }

    /**
     * 免费套餐
     */
    private void doFreePackage() {
        // The helper observes this fragment's lifecycle and asks for request parameters through
        // the callback when it needs them.
        SendInquiryDialogHandler helper = new SendInquiryDialogHandler(getContext(),null);
        getLifecycle().addObserver(helper);
        helper.setSendInquiryParamsCallback(new SendInquiryDialogHandler.SendInquiryParamsCallback() {
            @Override
            public RequestSendInquiryCount onParams() {
                // Without a doctor the callback returns an empty request. With one it fills the
                // session, pins, patient id, vendor and tenant.
                if(inquiryDetail != null && inquiryDetail.doctor != null){
                    RequestSendInquiryCount params = new RequestSendInquiryCount();
                    params.sid = inquiryDetail.sid;
                    params.doctorPin = inquiryDetail.doctor.pin;
                    params.patientId = inquiryDetail.patient.id;
                    params.userPin = inquiryDetail.patient.pin;
                    params.venderId = inquiryDetail.venderId;
                    params.tenantType = inquiryDetail.tenantType;
                    return params;
                }
                return new RequestSendInquiryCount();
            }
        });
        helper.show();
    }

    /**
     * 发送文章
     */
    private void doSendArticle() {
        Bundle bundle = new Bundle();
        // A missing patient is sent as patientId "0". The article list hides its banner and
        // publish button.
        bundle.putString("patientId", String.valueOf(inquiryDetail.patient == null ? 0 : inquiryDetail.patient.id));
        bundle.putString("sid", inquiryDetail.sid);
        bundle.putBoolean("hideMyTabBanner", true);
        bundle.putString("articleStatus", "3");
        bundle.putBoolean("hidePubArticleBt", true);
        DeepLinkDispatch.startActivityDirect(getActivity(), "jingdong://bundle-sufferingArticles/SufferingArticlesActivity", bundle);
    }

    /**
     * 发送随访
     */
    private void doSendSurvey() {
        // Opens the follow-up list for this patient and session. This step reads the patient
        // without a null check.
        String url = "https://h5.example/app/follow_up_list"
                +"?patientId="+inquiryDetail.patient.id+"&sid="+inquiryDetail.sid;
        toWebView(url);
    }

    /**
     * 发送问诊单
     */
    private void doSendInquirySheet() {
        String url = "https://h5.example/app/interrogationTableAndScale"
                +"?pageType=interrogationPage&single=true&patientId="+inquiryDetail.patient.id+"&sid="+inquiryDetail.sid;
        toWebView(url);
    }

    /**
     * 发送量表
     */
    private void doSendScaleSheet() {
        String url = "https://h5.example/app/interrogationTableAndScale"
                +"?pageType=scalePage&single=true&patientId="+inquiryDetail.patient.id+"&sid="+inquiryDetail.sid;
        toWebView(url);
    }

    /**
     * 转诊
     */
    private void doInterrogationReferral() {
        DocInfoEntity docInfoEntity = UserHelper.getDoctorInfo(getContext());
        // A transfer is possible only when interrogationReferral equals 2. Any other value shows
        // the not-eligible notice, and without doctor info nothing happens.
        if(inquiryDetail.interrogationReferral != 2) {
            new JDAlertDialog.Builder(getActivity())
                    .setMessage("当前用户不满足转诊条件，无法转诊")
                    .setCancelable(false)
                    .setPositiveButton("我知道了", null)
                    .create().show();
        } else {
            if(docInfoEntity != null){
                showTransferDiag(docInfoEntity);
            }
        }

    }

    /**
     * 科室选择框
     */
    private void showTransferDiag(DocInfoEntity docInfoEntity) {
        // Loads the departments the consultation can be transferred to, without cache, and lists
        // them in a bottom sheet.
        boolean cacheable = false;
        HttpSettingsUtils.httpSettingListCall("amos_saas_getCanServiceDepartments", TransferDepartment.class, null, true, cacheable)
                .flatMap(new ColorResponseHandler<List<TransferDepartment>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ColorResponse<List<TransferDepartment>>>() {
                    @Override
                    public void call(ColorResponse<List<TransferDepartment>> response) {
                        // Without department data no sheet is shown.
                        List<TransferDepartment> dh = response.getData();
                        ArrayList<AdapterSelectBean> cityData = new ArrayList<>();
                        if (dh != null) {
                            for (TransferDepartment department : dh) {
                                AdapterSelectBean cityBean = new AdapterSelectBean();
                                cityBean.setTitleId(department.getSecondDepartmentId());
                                cityBean.setTitle(department.getSecondDepartmentName());
                                // The doctor's own second-level department is marked unselectable,
                                // and tapping it shows the same-department toast.
                                if(docInfoEntity.secondDepartmentId == department.getSecondDepartmentId()){
                                    cityBean.setUnSelectData(true);
                                }
                                cityData.add(cityBean);
                            }
                            BottomSingleDialogFragment bottomSingleDialogFragment = new BottomSingleDialogFragment();
                            bottomSingleDialogFragment.setShowData(cityData);
                            bottomSingleDialogFragment.setShowTitle("选择科室");
                            bottomSingleDialogFragment.setSelectListener(new BottomSingleDialogFragment.OnSelectListener() {
                                @Override
                                public void onSelect(Object bean) {
                                    if(bean != null){
                                        // Transfers the order to the picked department with
                                        // transfer type 2, then closes the sheet. A null pick
                                        // keeps the sheet open with a prompt.
                                        AdapterSelectBean department = (AdapterSelectBean) bean;
                                        //转诊
                                        transform(inquiryDetail.orderId,department.getTitleId(),2);
                                        bottomSingleDialogFragment.dismiss();
                                    }else{
                                        JdToast.toast("请选择科室");
                                    }
                                }

                                @Override
                                public void onUnSelectedClick(Object bean){
                                    //相同科室不允许转诊
                                    JdToast.toast("同科室不允许转诊");
                                }
                            });
                            bottomSingleDialogFragment.show(requireFragmentManager(), "");
                        }
                    }
                }, new ColorAction() {
                    @Override
                    public void customCall(int errorCode, @Nullable String errorMessage) {
                        super.customCall(errorCode, errorMessage);

                    }
                });
    }

    /**
     * Submits the department transfer. A response with data reloads the consultation state, and
     * errors go to the default ColorAction handling.
     */
    private void transform(long orderId,long secondDepartmentCode,int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("secondDepartmentCode", secondDepartmentCode);
        params.put("transferType",type);
        HttpSettingsUtils.httpSettingCall("amos_saas_transferDiagHandle", Boolean.class, params)
                .flatMap(new ColorResponseHandler<Boolean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ColorResponse<Boolean>>() {
                    @Override
                    public void call(ColorResponse<Boolean> response) {
                        if(response != null && response.getData() != null){
                            updateDiagState();
                        }
                    }
                }, new ColorAction(){
                    @Override
                    public void customCall(int code, @Nullable String message) {
                        super.customCall(code, message);
                    }
                });
    }

    /**
     * Transfers the order from the source doctor with a message. isTransferring stays set from the
     * start until a result or error arrives.
     */
    private void transformDiag(final String sourceDoctorPin, String msg) {
        if (inquiryDetail == null || inquiryDetail.patient == null) {
            return;
        }
        isTransferring = true;
        dialog = LoadingDialogUtil.showLoadingDialog(getActivity(), "转诊中...");
        ChattingService service = OldGatewayNetUtil.getInstance().create(ChattingService.class);
        Subscription subscription = service.transformDiag(inquiryDetail.orderId, sourceDoctorPin, msg, 2, "PET1000")
                .map(new Func1<BaseGatewayResponse<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(BaseGatewayResponse<Boolean> response) {
                        // The map step shows the failure toast itself: the server message when it
                        // has one, or a fixed text. It passes false on, so the subscriber only has
                        // to report success.
                        if (!"0000".equals(response.code)) {
                            if(!TextUtils.isEmpty(response.msg)) {
                                JdToast.toast(response.msg);
                            } else {
                                JdToast.toast("转诊失败");
                            }
                            return false;
                        }
                        if (response.data == null) {
                            JdToast.toast("转诊失败");
                            return false;
                        }
                        // A false result still passes through as false after its toast.
                        if (!response.data) {
                            if(!TextUtils.isEmpty(response.msg)) {
                                JdToast.toast(response.msg);
                            } else {
                                JdToast.toast("转诊失败");
                            }
                        }
                        return response.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean response) {
                        LoadingDialogUtil.closeDialog(dialog);
                        isTransferring = false;
                        if(response) {
                            JdToast.toast("转诊成功");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        LoadingDialogUtil.closeDialog(dialog);
                        isTransferring = false;
                        JdToast.toast("续诊失败");
                    }
                });
        CompositeSubscription compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(subscription);
    }

    /**
     * 发起会诊
     */
    private void doRaiseConsultant() {
        // Builds the same patient title as the opinion page and opens the group consultation page
        // for this diagId, then closes the drawer.
        try{
            Patient p = inquiryDetail.patient;
            String patientName = p.name;
            String patientSex = StringFormatUtils.getGenderString(getActivity(), p.gender);
            String patientAge = p.getAgeString();
            String consultantTitle = getString(R.string.chatting_patient_title_template1,patientName,patientSex,patientAge);
            String url = "https://h5.example/consultation/group"+"?diagId="+inquiryDetail.diagId+"&title="+URLEncoder.encode(consultantTitle, "UTF-8");
            toWebView(url);
            bottomExtensionPanelView.closeFunctionDrawer();
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    /**
     * 续诊
     */
    private void doDelayDiag() {
        // Asks for confirmation before extending the consultation, and only the positive button
        // calls delayDiag.
        new JDAlertDialog.Builder(getActivity())
                .setTitle("续诊确认")
                .setMessage("您将为用户免费续诊30分钟")
                .setCancelable(false)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delayDiag();
                    }
                })
                .create().show();
    }
    /**
     * Requests the extension for this diagId and patient pin. The map step handles failure toasts
     * the same way transformDiag does.
     */
    private void delayDiag() {
        if (inquiryDetail == null || inquiryDetail.patient == null) {
            return;
        }
        dialog = LoadingDialogUtil.showLoadingDialog(getActivity(), "续诊中...");
        ChattingService service = OldGatewayNetUtil.getInstance().create(ChattingService.class);
        Subscription subscription = service.delayDiag(inquiryDetail.diagId, inquiryDetail.patient.pin, "PET1000")
                .map(new Func1<BaseGatewayResponse<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(BaseGatewayResponse<Boolean> response) {
                        if (!"0000".equals(response.code)) {
                            if(!TextUtils.isEmpty(response.msg)) {
                                JdToast.toast(response.msg);
                            } else {
                                JdToast.toast("续诊失败");
                            }
                            return false;
                        }
                        if (response.data == null) {
                            JdToast.toast("续诊失败");
                            return false;
                        }
                        if (!response.data) {
                            if(!TextUtils.isEmpty(response.msg)) {
                                JdToast.toast(response.msg);
                            } else {
                                JdToast.toast("续诊失败");
                            }
                        }
                        return response.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean response) {
                        LoadingDialogUtil.closeDialog(dialog);
                        // Only a true result shows the success toast, and the loading dialog
                        // closes in both outcomes.
                        if(response) {
                            JdToast.toast("续诊成功");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        LoadingDialogUtil.closeDialog(dialog);
                        JdToast.toast("续诊失败");
                    }
                });
        CompositeSubscription compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(subscription);
    }

    /**
     * 提醒用药
     */
    private void doSendChronicTaskReminder() {
        // Opens the medication-reminder sheet prefilled for this patient, session and
        // consultation, with an empty title and publisher.
        if(inquiryDetail == null || inquiryDetail.patient == null){
            return;
        }
        SendRemindDoctorHandler helper = new SendRemindDoctorHandler(getActivity());
        RequestRemindDoctorHelper params = new RequestRemindDoctorHelper();
        params.taskTitle = "";
        params.publisherId = "";
        params.patientId =inquiryDetail.patient.id+"";
        // The reminder targets the decoded patient pin, the same value used for mTo.
        params.patientPin = EncryptUtils.getBase64Decode(inquiryDetail.patient.pin);
        params.groupId = inquiryDetail.sid;
        params.diagId = inquiryDetail.diagId +"";
        getLifecycle().addObserver(helper);
        helper.show(params,getChildFragmentManager(),inquiryDetail.chronicTaskReminderLaunchName);
    }

    /**
     * 打开第三方应用
     */
    private void doOpenApp(String uri) {
        // Hands the raw link to BerlinOpenApp, which decides how to open it.
        BerlinOpenApp.getInstance().openApp(getContext(),uri);
    }

    /**
     * 拉起页面
     */
    private void toWebView(String url){
        LogUtil.d("ChattingMessageListAdapter","toWebView","url = "+url);
        // An empty URL or a detached fragment opens nothing.
        if(TextUtils.isEmpty(url)) return;
        if(getActivity() == null) return;
        try {
            // The whole target is percent-encoded so that its ? & = characters stay inside the url
            // field of the openApp JSON. For example, a?b=1 becomes a%3Fb%3D1. If encoding throws,
            // the raw URL is embedded.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String openUrl = "openApp.jdDoctor://virtual?params={\"category\":\"jump\",\"des\":\"m\",\"url\":\"" + url + "\"}";
        BerlinOpenApp.getInstance().openApp(getActivity(), openUrl);
    }

    /**
     * 聊天记录排序
     */
    public class ChatMsgComparator implements Comparator<Object> {
        /**
         * Orders messages by datetime, then rawMid, then mid, then id. checkTbChatMessages uses it
         * so suggestions and replies are seen in sending order.
         */
        @Override
        public int compare(Object obj1, Object obj2) {
            TbChatMessages t1 = (TbChatMessages) obj1;
            TbChatMessages t2 = (TbChatMessages) obj2;
            // Datetimes are compared as text. For fixed-width yyyy-MM-dd HH:mm:ss strings that
            // matches time order.
            long m1 = t1.datetime.compareTo(t2.datetime);
            if(0 == m1) {
                // Ties fall through to the ids in turn. With equal datetimes, rawMid 10 against 7
                // decides the order before mid or id are looked at.
                m1 = t1.rawMid - t2.rawMid;
                if(0 == m1) {
                    m1 = t1.mid - t2.mid;
                    if(0 == m1) m1 = t1.id - t2.id;
                }
            }
            // Long.signum reduces the difference to -1, 0 or 1, so rawMid 10 against 7 gives 3 and
            // returns 1.
            return Long.signum(m1);
        }
    }

    /**
     * Handler on the main looper that holds the fragment only weakly, so pending posts do not keep
     * a destroyed fragment reachable.
     */
    private static class ChatMessageEventHandler extends Handler {
        private WeakReference<ChattingFragment> weakReferenceFragment;
        public ChatMessageEventHandler(ChattingFragment chattingFragment) {
            super(Looper.getMainLooper());
            weakReferenceFragment = new WeakReference<>(chattingFragment);
        }

        /**
         * Runnables given to post run through the message's callback and never reach
         * handleMessage.
         */
        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;

        }
    }
}
