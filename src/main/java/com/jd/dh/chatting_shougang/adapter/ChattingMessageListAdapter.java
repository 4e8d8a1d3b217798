/*
 * Backs a chat message list in which each row is a TbChatMessages and its msgType chooses both the
 * layout inflated in createItemView and the binding done by the inner holder's setupViewItem and
 * fillViewItem. Messages enter through addChatMsg or insertChatMsgNoNotifyUI. Both drop duplicate
 * msgids, precompute text, image, voice and avatar data, and insert a time row when DateTimeUtils
 * says two neighbouring real messages are not within its three-minute check. Voice download and
 * playback share adapter fields for the current audio item, its view and its list position. Upload
 * and download listeners write results into the database and then into the matching list item by
 * msgid, and most repaints go through a Handler that merges bursts of requests. The holder also
 * wires each card type to web pages, native screens, popup menus and long-press dialogs.
 */
package com.jd.dh.chatting_shougang.adapter;

import com.jd.dh.chatting_shougang.chat.CardNativeIdType;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.activity.WelfareRoleIntroActivity;
import com.jd.dh.chatting_shougang.audio.AudioTrackController;
import com.jd.dh.chatting_shougang.audio.AudioTrackPlay;
import com.jd.dh.chatting_shougang.bean.ChattingHistoryEntity;
import com.jd.dh.chatting_shougang.bean.ConsultationReportCardBean;
import com.jd.dh.chatting_shougang.bean.ConsultationSheetCardBean;
import com.jd.dh.chatting_shougang.bean.ConsultationSuggestCardBean;
import com.jd.dh.chatting_shougang.bean.FollowupCardBean;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.chatting_shougang.bean.RxDetailEntity;
import com.jd.dh.chatting_shougang.bean.SendProductBean;
import com.jd.dh.chatting_shougang.fragment.ChattingHistoryDialog;
import com.jd.dh.chatting_shougang.helper.PopupList;
import com.jd.dh.chatting_shougang.helper.RxCardTypeHelper;
import com.jd.dh.chatting_shougang.manager.ChattingDataManager;
import com.jd.dh.chatting_shougang.manager.ChattingMemberInfoHelper;
import com.jd.dh.chatting_shougang.manager.TextViewURLHandler;
import com.jd.dh.chatting_shougang.manager.UIHelper;
import com.jd.dh.chatting_shougang.upload.ChatImageUploadListener;
import com.jd.dh.chatting_shougang.upload.DownLoadUtils;
import com.jd.dh.chatting_shougang.upload.EntityUpLoad;
import com.jd.dh.chatting_shougang.upload.UIProgressRequestListener;
import com.jd.dh.chatting_shougang.upload.UIProgressResponseListener;
import com.jd.dh.chatting_shougang.upload.UpLoadManager;
import com.jd.dh.chatting_shougang.upload.UpLoadUtils;
import com.jd.dh.chatting_shougang.utils.APICompatUtil;
import com.jd.dh.chatting_shougang.utils.JfsImgUtil;
import com.jd.dh.chatting_shougang.utils.MessageImageUtil;
import com.jd.dh.chatting_shougang.utils.SerializeUtils;
import com.jd.dh.chatting_shougang.utils.StringFormatUtils;
import com.jd.dh.chatting_shougang.utils.VideoCallDelegate;
import com.jd.dh.chatting_shougang.utils.dialog.ListDialog;
import com.jd.dh.chatting_shougang.view.NoScrollGridView;
import com.jd.dh.chatting_shougang.view.UIUtilMessageList;
import com.jd.dh.chatting_shougang.view.VisualizerView;
import com.jd.dh.chatting_shougang.voiceVisualizer.BarGraphRenderer;
import com.jd.dh.common.broadcast.BCLocaLightweight;
import com.jd.dh.common.core.BinderProxyClient;
import com.jd.dh.common.core.QiPaFactory;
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
import com.jd.dh.common.utils.AppConfig;
import com.jd.dh.common.utils.BitmapUtils;
import com.jd.dh.common.utils.CommonUtil;
import com.jd.dh.common.utils.DensityUtil;
import com.jd.dh.common.utils.FileUtils;
import com.jd.dh.common.utils.ToastUtils;
import com.jd.dh.common.utils.UserUtils;
import com.jd.health.berlinlib.tool.openapp.BerlinOpenApp;
import com.weltetia.sdk.deeplink.DeepLinkDispatch;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.core.utils.DateTimeUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactInfo;
import jd.cdyjy.jimcore.http.protocol.TCrashLog;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.LogUtil;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Every element of mItems is cast to TbChatMessages throughout, so an element of any other type
 * would fail with a ClassCastException in getItemViewType, the update loops or the holder.
 */
public class ChattingMessageListAdapter extends VHAdapter {

    /**
     * Tag set on clickable row views that pairs a message with its list index. setViewTag replaces
     * it whenever the msgid or the index differs from the current binding, and the voice click
     * handler reads the index back into mCurrPlayAudioMsgPos.
     */
    public static class ItemTag {
        TbChatMessages msg;
        int index;
    }

    /**
     * The handler's "what" value for repaint requests. handleMessage removes any queued copies
     * before it repaints, so many requests in one pass end in a single notifyDataSetChanged.
     */
    private final static int MSG_UPDATE_UI_MSG = 7;

    /**
     * Minimum voice bubble width: 40% of the screen width in pixels, converted to dp. On a 1080 px
     * wide screen that is px2dip of 432 px. The initializer runs right after super(ctx) returns,
     * so mContext is already available here.
     */
    float miniWidth = DensityUtil.px2dip(mContext, BitmapUtils.mScreenWidth * 0.4F);
    /**
     * List index of the voice message last tapped, and -1 until then. onStop moves it forward by
     * one to chain playback and moves it back when the next row does not qualify.
     */
    private int mCurrPlayAudioMsgPos = -1;
    /**
     * True from onStart to onStop of a playback. Together with mCurrPlayAudioMsgPos it decides
     * whether a rebound voice row shows the running animation or the still frame.
     */
    private boolean mVoicePlaying = false;
    /**
     * Icon view of the voice item that is currently downloading or playing. When it is non-null,
     * the next start, stop, error or tap first clears the isAudioPlaying flag of the item it
     * belongs to.
     */
    private View mCurrAnimAudioPlayingView = null;
    /**
     * msgid of the item behind mCurrAnimAudioPlayingView. It is what updateItemAudioPlayStatus
     * searches for when the previous item is reset.
     */
    private String mCurrAnimAudioPlayingMsgId = null;
    private boolean isGroupChat;
    /**
     * formatAvatar branches on this flag. When it is true a missing contact is requested through
     * the binder proxy, and otherwise the uid is queued on mUiUtilMsgList. chatClosed sets it to
     * false.
     */
    private boolean mIsChatOpen = false;
    /**
     * Selection mode. It shows checkboxes bound to msg.checked, strips links from text views,
     * skips the tap and long-press menus, and skips creating the AudioManager.
     */
    private boolean isEditMode;
    /**
     * Filled only by deleteMessage, which clears it and adds one msgid, so it holds at most one
     * entry at a time.
     */
    private ArrayList<String> mDeleteMsgids;
    /**
     * Companion to mDeleteMsgids. It holds the same message's mid as a string and is also cleared
     * on every deleteMessage call.
     */
    private ArrayList<String> mDeletetMids;
    /**
     * Host list helper. It collects uids whose contact info is missing, scrolls to the bottom
     * after a text resend, and receives recalled text for re-editing. Each use checks it for null
     * first.
     */
    private UIUtilMessageList mUiUtilMsgList;
    /**
     * Consultation details used for patient ids, the patient avatar and pin, the age string, the
     * withdrawal permission and the session id. Several call sites dereference it and its patient
     * directly, so the adapter expects both to be set.
     */
    private InquiryDetailEntity inquiryDetail;
    /**
     * Peer id passed with the session id when a recall notice is sent.
     */
    private String mTo;
    /**
     * Created only when edit mode is off. openSpeaker and closeSpeaker call it without a null
     * check, so voice playback assumes edit mode is off.
     */
    private AudioManager mAudioManager;
    /**
     * Voice-call stream volume read by openSpeaker. Both speaker methods write it back after
     * changing the routing. It stays 0 until openSpeaker first runs.
     */
    private int currVolume;
    /**
     * Maximum pixel width for right-side text and video-status bubbles. The constructor sets it
     * once from one of two dimension resources.
     */
    private int mMaxItemWidth;

    /**
     * Stores the chat context and the per-chat settings. The inflater is fetched only when the
     * base class left it null, and the AudioManager only outside edit mode.
     */
    public ChattingMessageListAdapter(Activity ctx, boolean isGroupChat, boolean isEditMode,
                                      UIUtilMessageList uiUtilMsgList, InquiryDetailEntity inquiryDetail, String sTo) {
        super(ctx);
        this.isEditMode = isEditMode;
        this.isGroupChat = isGroupChat;
        mUiUtilMsgList = uiUtilMsgList;
        this.inquiryDetail = inquiryDetail;
        this.mTo = sTo;
        if (null == mInflater) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (!this.isEditMode) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        // Screens wider than 720 px use the larger maximum bubble width dimension, and others use
        // the smaller one.
        if (BitmapUtils.mScreenWidth > 720) {
            mMaxItemWidth = (int) mContext.getResources().getDimension(R.dimen.chatting_max_chat_item_w);
        } else {
            mMaxItemWidth = (int) mContext.getResources().getDimension(R.dimen.chatting_max_chat_item_w_min);
        }
    }

    /**
     * Inflates the layout for the row's msgType against parent without attaching it. Several types
     * share a layout: 0 and 44 get the system tip, 5 and 14 the right diag card, 10 and 16 the
     * left diag card, 22 and 115 the right questionnaire, and 23, 25, 33 and 114 the left
     * questionnaire.
     */
    @Override
    protected View createItemView(int position, ViewGroup parent) {
        int msgType = getItemViewType(position);
        LogUtil.d("ChattingMessageListAdapter", "createItemView", "msg_type = " + msgType);
        switch (msgType) {
            case 0:
            case 44:
                return mInflater.inflate(R.layout.chatting_msg_item_system, parent, false);
            case 1:
                return mInflater.inflate(R.layout.chatting_msg_item_right_template_rx, parent, false);
            case 2:
                return mInflater.inflate(R.layout.chatting_msg_item_right_text_msg, parent, false);
            case 3:
                return mInflater.inflate(R.layout.chatting_msg_item_right_image_msg, parent, false);
            case 4:
                return mInflater.inflate(R.layout.chatting_msg_item_right_voice_msg, parent, false);
            case 5:
            case 14:
                return mInflater.inflate(R.layout.chatting_msg_item_right_template_diag, parent, false);
            case 6:
                return mInflater.inflate(R.layout.chatting_msg_item_left_template_rx, parent, false);
            case 7:
                return mInflater.inflate(R.layout.chatting_msg_item_left_text_msg, parent, false);
            case 8:
                return mInflater.inflate(R.layout.chatting_msg_item_left_image_msg, parent, false);
            case 9:
                return mInflater.inflate(R.layout.chatting_msg_item_left_voice_msg, parent, false);
            case 10:
            case 16:
                return mInflater.inflate(R.layout.chatting_msg_item_left_template_diag, parent, false);
            case 11:
                return mInflater.inflate(R.layout.chatting_msg_item_recent, parent, false);
            case 12:
                return mInflater.inflate(R.layout.chatting_msg_item_time_msg, parent, false);
            case 13:
                return mInflater.inflate(R.layout.chatting_msg_item_left_template_physical, parent, false);
            case 15:
                return mInflater.inflate(R.layout.chatting_msg_list_item_right_free_inquiry_msg, parent, false);
            case 17:
                return mInflater.inflate(R.layout.chatting_msg_item_right_template_consult_summary, parent, false);
            case 18:
                return mInflater.inflate(R.layout.chatting_msg_item_right_template_booking, parent, false);
            case 19:
                return mInflater.inflate(R.layout.chatting_msg_item_right_template_transfer_wait_confirm, parent, false);
            case 20:
                return mInflater.inflate(R.layout.chatting_msg_item_left_template_transfer_chatting_history, parent, false);
            case 21:
                return mInflater.inflate(R.layout.chatting_msg_list_item_right_followup_followup, parent, false);
            case 22:
            case 115:
                return mInflater.inflate(R.layout.chatting_msg_item_right_health_questionnaire, parent, false);
            case 23:
            case 25:
            case 33:
            case 114:
                return mInflater.inflate(R.layout.chatting_msg_item_left_health_questionnaire, parent, false);
            case 24:
                return mInflater.inflate(R.layout.chatting_msg_list_item_left_template_product_details, parent, false);
            case 26:
                return mInflater.inflate(R.layout.chatting_msg_item_dialogue_round, parent, false);
            case 27:
                return mInflater.inflate(R.layout.chatting_msg_item_left_template_consult_summary, parent, false);
            case 28:
                return mInflater.inflate(R.layout.chatting_msg_list_item_left_free_inquiry_msg, parent, false);
            case 29:
                return mInflater.inflate(R.layout.chatting_msg_item_left_template_booking, parent, false);
            case 31:
                return mInflater.inflate(R.layout.chatting_msg_item_left_template_transfer_wait_confirm, parent, false);
            case 32:
                return mInflater.inflate(R.layout.chatting_msg_list_item_left_followup_followup, parent, false);
            case 34:
                return mInflater.inflate(R.layout.chatting_msg_list_item_left_template_send_product, parent, false);
            case 35:
                return mInflater.inflate(R.layout.chatting_msg_list_item_right_template_send_product, parent, false);
            case 36:
                return mInflater.inflate(R.layout.chatting_consultation_suggest_left, parent, false);
            case 37:
                return mInflater.inflate(R.layout.chatting_consultation_suggest_right, parent, false);
            case 38:
                return mInflater.inflate(R.layout.chatting_consultation_interrogation_left, parent, false);
            case 39:
                return mInflater.inflate(R.layout.chatting_consultation_interrogation_right, parent, false);
            case 40:
                return mInflater.inflate(R.layout.chatting_consultation_report_left, parent, false);
            case 41:
                return mInflater.inflate(R.layout.chatting_consultation_report_right, parent, false);
            case 42:
                return mInflater.inflate(R.layout.chatting_consultation_sheet_left, parent, false);
            case 43:
                return mInflater.inflate(R.layout.chatting_consultation_sheet_right, parent, false);
            case 45:
                return mInflater.inflate(R.layout.chatting_msg_item_revoke, parent, false);
            case 46:
                return mInflater.inflate(R.layout.chatting_msg_item_left_video_call_status, parent, false);
            case 47:
                return mInflater.inflate(R.layout.chatting_msg_item_right_video_call_status, parent, false);
            case 48:
                return mInflater.inflate(R.layout.chatting_item_launch_video_consultation, parent, false);
            case 49:
                return mInflater.inflate(R.layout.chatting_msg_item_service_summary, parent, false);
            case 50:
                // Type 50 gets a bare TextView with no layout, so the holder finds none of its
                // views in it.
                return new TextView(mContext);
            case 113:
                return mInflater.inflate(R.layout.chatting_item_evaluate, parent, false);
            case 116:
                return mInflater.inflate(R.layout.chatting_item_prompt_after_treatment, parent, false);
            default:
                break;
        }
        // Any msgType not listed, for example 30, gets an empty View. The holder fields then stay
        // null, and the fill methods for such rows must not reach them.
        return new View(mContext);
    }

    @Override
    protected VH createViewHolder(int pos) {
        return new ChattingMessageListVH();
    }

    /**
     * The view type is the raw msgType. The adapter contract needs it to lie in
     * 0..getViewTypeCount()-1, so any msgType of 117 or more would break view recycling.
     */
    @Override
    public int getItemViewType(int position) {
        return ((TbChatMessages) mItems.get(position)).msgType;
    }

    /**
     * 117 types cover the values 0 through 116, the highest being the value createItemView
     * inflates for type 116.
     */
    @Override
    public int getViewTypeCount() {
        return 117;
    }


    /**
     * After this, formatAvatar queues unknown senders on mUiUtilMsgList instead of requesting them
     * straight away.
     */
    public void chatClosed() {
        mIsChatOpen = false;
    }

    /**
     * Linear scan by msgid that returns the first match or -1. TextUtils.equals treats two nulls
     * as equal, so a null msgId matches the first item whose msgid is null. checkAndFormatMsg uses
     * this scan to reject duplicates.
     */
    public int findMsgIndex(String msgId) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(msgId, ((TbChatMessages) getItem(i)).msgid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gathers the non-empty rx_id of every listed message and sends them to RxCardTypeHelper in
     * one checkRxStatus call. With no prescription ids in the list, no call is made.
     */
    public void refreshRxRevokeStatus() {
        List<String> rxIds = new ArrayList<>();
        for (Object object : mItems) {
            if (object instanceof TbChatMessages) {
                String rxId = ((TbChatMessages) object).rx_id;
                if (!TextUtils.isEmpty(rxId)) {
                    rxIds.add(rxId);
                }
            }
        }
        if (rxIds.size() > 0) {
            RxCardTypeHelper.getInstance().checkRxStatus(rxIds);
        }
    }

    /**
     * Updates the url of the first item with this msgid and lets CoreCommonUtils derive its
     * thumbnail download URL from it. It does not repaint, so the caller must notify the list.
     */
    public void updateImageUrl(String msgid, String url) {
        List<TbChatMessages> items = (List<TbChatMessages>) (List) mItems;
        for (TbChatMessages item : items) {
            if (item.msgid != null && item.msgid.equals(msgid)) {
                item.url = url;
                CoreCommonUtils.formatDownloadThumbnailUrl(item);
                break;
            }
        }
    }

    /**
     * Inserts at atIndex without repainting. A rejected or duplicate message changes nothing.
     * Otherwise a time row may be inserted first, and then the message goes in at atIndex, pushing
     * the existing rows down.
     */
    public void insertChatMsgNoNotifyUI(final int atIndex, final TbChatMessages msg) {
        if (checkAndFormatMsg(msg)) {
            // The time row is built from the current first real message, not from the new one, and
            // it labels that message. Example: for list [time, A] and atIndex 0, index becomes 1
            // because row 0 is not real. The result is [new, time, timeA, A].
            if (checkNextDate(msg)) {
                TbChatMessages nextTime = getNextMsgTime();
                int index = atIndex;
                // Skipping one non-real row at atIndex places the new time row after an existing
                // time or tip row rather than in front of it.
                if (getCount() > 0) {
                    TbChatMessages chatMessages = (TbChatMessages) mItems.get(atIndex);
                    if (!CoreCommonUtils.isRealMsg(chatMessages)) {
                        index++;
                    }
                }
                insertNoNotifyUI(index, MessageFactory.createTimeMsg(nextTime));
            }
            // The message itself goes in at the original atIndex, above any time row just
            // inserted.
            insertNoNotifyUI(atIndex, msg);
        }
    }

    /**
     * True only when the message is real, the list already holds a real message, and DateTimeUtils
     * says the two datetimes are not within its three-minute check. An empty list, or a list
     * holding only time and tip rows, gives false.
     */
    private boolean checkNextDate(TbChatMessages msg) {
        boolean isReal = CoreCommonUtils.isRealMsg(msg);
        if (isReal) {
            String datetime = msg.datetime;
            if (getCount() == 0) {
                return false;
            }
            TbChatMessages nextTime = getNextMsgTime();
            if (nextTime == null) {
                return false;
            }
            return !DateTimeUtils.compareDatetimeBetween3Minutes(nextTime.datetime, datetime);
        }
        return false;
    }

    /**
     * Returns the first real message from the top of the list, or null. The callers read that
     * message's datetime or build a time row from it.
     */
    private TbChatMessages getNextMsgTime() {
        for (int i = 0; i <= getCount() - 1; i++) {
            TbChatMessages msg = (TbChatMessages) mItems.get(i);
            if (CoreCommonUtils.isRealMsg(msg)) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Converts a protocol message with the logged-in user's pin and appends it through the
     * overload below. The converted row is returned even when it was rejected as a duplicate and
     * never added.
     */
    public TbChatMessages addChatMsg(BaseMessage baseMsg) {
        String myPin = UserUtils.getWJLoginHelper().getPin();
        TbChatMessages msg = TbChatMessages.convertToTbChatMsg(myPin, baseMsg);
        addChatMsg(msg);
        return msg;
    }

    /**
     * Appends at the end. When the message is real and the list is empty, or the last real message
     * is not within the three-minute check, a time row made from this message is added first.
     * Duplicates add nothing, not even a time row.
     */
    public void addChatMsg(final TbChatMessages msg) {
        if (checkAndFormatMsg(msg)) {
            if (checkPreDate(msg, items().size())) {
                TbChatMessages prevTime = MessageFactory.createTimeMsg(msg);
                add(prevTime);
            }
            add(msg);
        }
    }

    /**
     * position is the current list size, so the look-back starts at the last row. An empty list
     * always gets a time row for a real message, and non-real messages never get one.
     */
    private boolean checkPreDate(TbChatMessages msg, int position) {
        boolean isReal = CoreCommonUtils.isRealMsg(msg);
        if (isReal) {
            String datetime = msg.datetime;
            if (position == 0) {
                return true;
            }
            String preTime = getPrevMsgTime(position, msg);
            return !DateTimeUtils.compareDatetimeBetween3Minutes(preTime, datetime);
        }
        return false;
    }

    /**
     * Walks back from position-1 to index 0 looking for the nearest real message. If there is
     * none, it returns the new message's own datetime, so the caller compares that datetime with
     * itself.
     */
    private String getPrevMsgTime(int position, TbChatMessages msg) {
        for (int i = position; i > 0; i--) {
            TbChatMessages preMessage = (TbChatMessages) mItems.get(i - 1);
            if (CoreCommonUtils.isRealMsg(preMessage)) {
                return preMessage.datetime;
            }
        }
        return msg.datetime;
    }

    /**
     * Gate for both insert paths. It returns false for a msgid already in the list. Otherwise it
     * fills per-type display fields on msg itself, so the object inserted is the formatted one.
     * Avatar lookup runs only for types that CommonUtil.isChatViewMsg accepts.
     */
    private boolean checkAndFormatMsg(final TbChatMessages msg) {
        int index = findMsgIndex(msg.msgid);
        // A duplicate is rejected before any formatting, so the object already listed keeps its
        // own fields.
        if (index != -1) {
            return false;
        }
        switch (msg.msgType) {
            case 0:
                msg.tipMsg = CommonUtil.formatTipMsg(msg);
                break;
            case 2:
            case 7:
                CommonUtil.formatTxt(msg);
                break;
            case 3:
            case 8:
                formatImageMsg(msg);
                break;
            case 4:
            case 9:
                // random bar heights for the voice visualizer
                Random r = new Random();
                // 1024 bytes, each r.nextInt(10)+2, which gives values from 2 to 11. fillVoiceMsg
                // passes this array to the visualizer, so the bar pattern is created once per
                // insertion and is not derived from the audio.
                msg.mFFtData = new byte[1024];
                for (int i = 0; i < 1024; i++) {
                    byte rfk = (byte) (r.nextInt(10) + 2);
                    msg.mFFtData[i] = rfk;
                }
                break;
            default:
                break;
        }
        // Type 0 rows get tipMsg, types 2 and 7 text formatting, and 3 and 8 image preloading
        // before this avatar step.
        if (CommonUtil.isChatViewMsg(msg.msgType)) {
            formatAvatar(msg);
        }
        return true;
    }

    /**
     * Starts loading the image as the message is inserted, before the row is bound.
     */
    private void formatImageMsg(final TbChatMessages msg) {
        CommonUtil.preloadImage(msg);
    }

    /**
     * Looks up the sender from2 in the contact cache. For a cached contact, the avatar URL is
     * formatted into mChatAvatar. For a missing one, details are requested directly while
     * mIsChatOpen is true, and otherwise the uid is added to mUiUtilMsgList.mGetInfoUids.
     */
    private void formatAvatar(final TbChatMessages msg) {
        TbContactInfo from = AppConfig.getInst().getContactInfo(msg.from2);
        if (from == null) {
            if (mIsChatOpen) {
                BinderProxyClient.proxyGetErpDetailInfo(msg.from2, true,
                        "NotifyActivityChattingAdapter", false, true);
            } else {
                if (mUiUtilMsgList != null) {
                    mUiUtilMsgList.mGetInfoUids.add(msg.from2);
                }
            }

        } else {
            from.mChatAvatar = CommonUtil.formatAvatarUrl(from.avatar);
        }
    }

    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException for malformed JSON.
     * The follow-up fillers check for the null result before using the bean.
     */
    private FollowupCardBean mapToFollowupCardBean(String customJsonData) {
        Gson gson = new Gson();
        return gson.fromJson(customJsonData, FollowupCardBean.class);
    }

    /**
     * Feeds fillConsultationSuggest, which reads primaryDiag, diagDesc and diagId from the bean.
     */
    private ConsultationSuggestCardBean mapToConsultationSuggestCardBean(String customJsonData) {
        Gson gson = new Gson();
        return gson.fromJson(customJsonData, ConsultationSuggestCardBean.class);
    }

    /**
     * Feeds fillConsultationSheet, which reads doctors, dest and diagId.
     */
    private ConsultationSheetCardBean mapToConsultationSheetCardBean(String customJsonData) {
        Gson gson = new Gson();
        return gson.fromJson(customJsonData, ConsultationSheetCardBean.class);
    }

    /**
     * Feeds fillConsultationReport, which reads primaryDiag and diagId.
     */
    private ConsultationReportCardBean mapToConsultationReportCardBean(String customJsonData) {
        Gson gson = new Gson();
        return gson.fromJson(customJsonData, ConsultationReportCardBean.class);
    }

    /**
     * Called once per JSON array element by both product fillers, each time with that element's
     * own JSON text.
     */
    private SendProductBean mapToSendProductBean(String customJsonData) {
        Gson gson = new Gson();
        return gson.fromJson(customJsonData, SendProductBean.class);
    }

    /**
     * Each branch matches either a template id or an itemType, and the first match wins. Example:
     * a templateId equal to the second constant together with itemType 1 still returns the first
     * icon. Anything that matches neither test gets the last icon.
     */
    private int mapTemplateIdToFollowupIcon(String templateId, int itemType) {
        if ("00010016".equals(templateId) || 1 == itemType) {
            // 身心量表
            return R.drawable.chatting_item_r_rx_icon_health_questionnaire;
        } else if ("00010017".equals(templateId) || 2 == itemType) {
            // 问诊表
            return R.drawable.chatting_ic_imcard_inquire_table;
        } else {
            // 医生宣教
            return R.drawable.chatting_ic_imcard_doctor_teach;
        }
    }

    /**
     * Returns a jumpUrl that starts with http unchanged. Otherwise it builds a detail URL with
     * patientId always appended and toolId and ticketId only when they are non-empty. Example:
     * itemType 3, patientId 42 and toolId t1 give the article path with ?patientId=42&toolId=t1.
     */
    private String buildFollowupDetailUrl(String jumpUrl, int itemType, long patientId, String templateId, String toolId, String ticketId) {
        if (!TextUtils.isEmpty(jumpUrl) && jumpUrl.startsWith("http")) {
            return jumpUrl;
        }

        StringBuilder sb = new StringBuilder("https://h5.example");
        sb.append("/doctor-pet");
        // The two template ids are checked before itemType, so they lead to the sheet path even
        // when itemType is 3. Every other itemType except 3 also lands on the sheet path.
        if ("00010019".equals(templateId) || "00010021".equals(templateId)) {
            sb.append("/doctorfollowup").append("/sheetDetail");
        } else if (3 == itemType) {
            sb.append("/articalDetail");
        } else {
            sb.append("/doctorfollowup").append("/sheetDetail");
        }
        // The query values are appended as given, with patientId printed as a long.
        sb.append("?").append("patientId=").append(patientId);
        if (!TextUtils.isEmpty(toolId)) {
            sb.append("&").append("toolId=").append(toolId);
        }
        if (!TextUtils.isEmpty(ticketId)) {
            sb.append("&").append("ticketId=").append(ticketId);
        }

        return sb.toString();
    }

    /**
     * Row views are recycled, so every bind resets the voice icon. Only the row at
     * mCurrPlayAudioMsgPos, and only while mVoicePlaying is true, gets the running animation.
     * Every other voice row gets the still first frame for its side.
     */
    private void initPlayRecordingAudioAnimation(ImageView voicePlay, boolean left, int pos) {
        if (mCurrPlayAudioMsgPos == pos && mVoicePlaying) {
            if (left) {
                playRecordingAudioAnimation(voicePlay, R.drawable.chatting_animation_audio_file_play_left);
            } else {
                playRecordingAudioAnimation(voicePlay, R.drawable.chatting_animation_audio_file_play_right);
            }
        } else {
            if (left) {
                cancelRecordingAudioAnimation(voicePlay, R.drawable.chatting_audio_file_play_left_1);
            } else {
                cancelRecordingAudioAnimation(voicePlay, R.drawable.chatting_audio_file_play_right_1);
            }
        }
    }

    /**
     * Stops any animation already running on the view before swapping the resource. The new
     * drawable is then cast to AnimationDrawable and started, so resId must be an animation-list
     * drawable.
     */
    private void playRecordingAudioAnimation(ImageView voicePlay, int resId) {
        Drawable drawable = voicePlay.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) drawable;
            if (anim.isRunning()) {
                anim.stop();
            }
        }
        voicePlay.setImageResource(resId);
        // The cast reads back whatever drawable setImageResource just installed from resId.
        AnimationDrawable anim = (AnimationDrawable) voicePlay.getDrawable();
        anim.start();
    }

    /**
     * Same stop step, then a still frame. There is no cast here, so any drawable resource works.
     */
    private void cancelRecordingAudioAnimation(ImageView voicePlay, int resId) {
        Drawable drawable = voicePlay.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) drawable;
            if (anim.isRunning()) {
                anim.stop();
            }
        }
        voicePlay.setImageResource(resId);
    }

    /**
     * Clears isAudioPlaying on the first item with this msgid and repaints immediately. The audio
     * paths call it to reset the previously playing item before another one starts. A null msgId
     * matches nothing.
     */
    private void updateItemAudioPlayStatus(final String msgId) {
        List<TbChatMessages> items = (List<TbChatMessages>) (List) mItems;
        for (TbChatMessages item : items) {
            if (item.msgid != null && item.msgid.equals(msgId)) {
                item.isAudioPlaying = false;
                notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * Plays from localPath when that file exists on disk. With no path, or with a path whose file
     * is gone, it downloads first. isReceiveMsg, true for left-side messages, picks the visualizer
     * and the animation side.
     */
    private void audioMessagePlay(View audioMassage, TbChatMessages item, boolean isReset) {
        boolean isReceiveMsg = !CoreCommonUtils.isRightMsg(item);
        if (TextUtils.isEmpty(item.localPath)) {
            downloadAudioAndPlay(item, isReceiveMsg, audioMassage);
        } else {
            // A stored path is checked again because the file may have been deleted since the
            // message recorded it.
            boolean isFileExist = new File(item.localPath).exists();
            if (isFileExist) {
                playAudio(item, isReceiveMsg, audioMassage, item.localPath, isReset);
            } else {
                downloadAudioAndPlay(item, isReceiveMsg, audioMassage);
            }
        }
    }

    /**
     * Marks this message as the current audio item before the download starts. The completion
     * callback relies on this, because it plays into mCurrAnimAudioPlayingView. The previous
     * current item is reset first.
     */
    private void downloadAudioAndPlay(TbChatMessages msg, boolean isReceiveMsg, View audioMassage) {
        if (mCurrAnimAudioPlayingView != null) {
            updateItemAudioPlayStatus(mCurrAnimAudioPlayingMsgId);
        }
        mCurrAnimAudioPlayingView = audioMassage;
        mCurrAnimAudioPlayingMsgId = msg.msgid;
        msg.isAudioPlaying = true;
        msg.attachmentState = 10;
        // Writes the same attachmentState 10 that onStart writes, so the left row's unread dot
        // disappears as soon as the download begins.
        DbHelper.updateMsgAttachmentStatus(msg.msgid, 10);
        updateListViewByItem();
        ChatVoiceDownLoadListener listener = new ChatVoiceDownLoadListener();
        listener.setMsg(msg);
        // The voice URL is adjusted by StringFormatUtils, and the msgid serves as the download id.
        String audioUrl = StringFormatUtils.handleVoiceFileUrl(msg.url);
        DownLoadUtils.getInstance().downLoad(msg.msgid, audioUrl, listener);
    }

    /**
     * Carries one message into the voice download callbacks. Cancel and failure reset the playing
     * state, completion saves the file and plays it, and both progress callbacks are left empty.
     */
    private class ChatVoiceDownLoadListener extends
            UIProgressResponseListener {
        private TbChatMessages mMessage;

        public void setMsg(TbChatMessages msg) {
            mMessage = msg;
        }

        public TbChatMessages getMsg() {
            return mMessage;
        }

        @Override
        public void onThreadResponseProgress(long bytesRead, long contentLength, boolean done) {
        }

        @Override
        public void onUIResponseProgress(long bytesRead, long contentLength,
                                         boolean done) {
        }

        /**
         * Cancel and failure take the same route, passing a null path and false so
         * updateVoiceDownStatus clears the playing flags.
         */
        @Override
        public void onCancle(String downLoadId) {
            super.onCancle(downLoadId);
            //取消下载
            if (mMessage != null) {
                updateVoiceDownStatus(mMessage, null, false);
            }
        }

        @Override
        public void onFailure(String downLoadId, String caughtException) {
            super.onFailure(downLoadId, caughtException);
            //下载失败
            if (mMessage != null) {
                updateVoiceDownStatus(mMessage, null, false);
            }
        }

        /**
         * The downloaded file path is passed on and becomes the message's localPath before
         * playback starts.
         */
        @Override
        public void onComplete(String tag, String filePath) {
            super.onComplete(tag, filePath);
            //下载成功
            if (mMessage != null) {
                updateVoiceDownStatus(mMessage, filePath, true);
            }
        }
    }

    /**
     * Audio routing follows MyInfo.mConfig.listenMode: 1 calls closeSpeaker and any other value
     * calls openSpeaker. isReset releases the shared AudioTrackController before a new
     * AudioTrackPlay is built for this file.
     */
    private void playAudio(final TbChatMessages itemObject, final boolean isReceiveMsg, final View view, final String filePath, boolean isReset) {
        if (MyInfo.mConfig.listenMode == 1) {
            closeSpeaker();
        } else {
            openSpeaker();
        }
        if (isReset) {
            AudioTrackController.getInst().releaseAudioTrackController();
        }
        // Only the direct parent of the given view is searched, so the icon view must sit in the
        // same group as the left or right visualizer.
        ViewGroup group = (ViewGroup) view.getParent();
        VisualizerView visualizerView = null;
        if (isReceiveMsg) {
            visualizerView = (VisualizerView) group.findViewById(R.id.leftVisualizer);
        } else {
            visualizerView = (VisualizerView) group.findViewById(R.id.rightVisualizer);
        }
        AudioTrackPlay audioTrackPlay = new AudioTrackPlay(view.getContext(),
                view, filePath, visualizerView, AudioTrackPlay.SPEAKER_MODE);
        // A bar renderer is added to the visualizer on each play, with grey bars on the left side
        // and white on the right.
        addBarGraphRenderers(visualizerView, isReceiveMsg);
        audioTrackPlay.setOnAudioTrackPlayListener(new AudioTrackPlay.OnAudioTrackPlayListener() {
            // Resets the previously playing item, animates this icon, then records this message as
            // current and saves attachmentState 10. Setting mVoicePlaying to true keeps the
            // animation on this position when the list rebinds.
            @Override
            public void onStart(View view) {
                if (mCurrAnimAudioPlayingView != null) {
                    updateItemAudioPlayStatus(mCurrAnimAudioPlayingMsgId);
                }
                if (isReceiveMsg) {
                    playRecordingAudioAnimation((ImageView) view, R.drawable.chatting_animation_audio_file_play_left);
                } else {
                    playRecordingAudioAnimation((ImageView) view, R.drawable.chatting_animation_audio_file_play_right);
                }

                mCurrAnimAudioPlayingView = view;
                mCurrAnimAudioPlayingMsgId = itemObject.msgid;
                itemObject.isAudioPlaying = true;
                itemObject.attachmentState = 10;
                DbHelper.updateMsgAttachmentStatus(itemObject.msgid, 10);
                mVoicePlaying = true;
                updateListViewByItem();
            }

            // Stops the animation and clears the flags for this item, then tries to play the
            // following row. The position moves forward by one when a later row exists. For
            // example, position 5 in a list of 8 becomes 6, while position 7 in a list of 8 chains
            // nothing.
            @Override
            public void onStop(View view) {
                if (mCurrAnimAudioPlayingView != null) {
                    updateItemAudioPlayStatus(mCurrAnimAudioPlayingMsgId);
                }
                if (isReceiveMsg) {
                    cancelRecordingAudioAnimation((ImageView) view, R.drawable.chatting_audio_file_play_left_1);
                } else {
                    cancelRecordingAudioAnimation((ImageView) view, R.drawable.chatting_audio_file_play_right_1);
                }

                itemObject.isAudioPlaying = false;
                mVoicePlaying = false;
                updateListViewByItem();
                // continue with the next received voice message
                if (mCurrPlayAudioMsgPos < mItems.size() - 1) {
                    mCurrPlayAudioMsgPos += 1;
                    TbChatMessages nextMsg = (TbChatMessages) mItems.get(mCurrPlayAudioMsgPos);
                    if (isNextAudioMsg(nextMsg)) {
                        // A qualifying voice row plays only when its attachmentState is 9, using
                        // the icon view that updateLeftVoiceItem saved on the message. With any
                        // other state nothing plays, and the position stays advanced.
                        if (nextMsg.attachmentState == 9) {
                            View audioMassage = nextMsg.audioAnimation;
                            audioMessagePlay(audioMassage, nextMsg, false);
                        }
                    } else {
                        // The next row is not an incoming voice message, so the position steps
                        // back to the message that just finished.
                        mCurrPlayAudioMsgPos -= 1;
                    }
                }
            }

            // Clears the flags and shows a static play icon for the side. mVoicePlaying is not
            // changed in this path.
            @Override
            public void onError(View view) {
                if (mCurrAnimAudioPlayingView != null) {
                    updateItemAudioPlayStatus(mCurrAnimAudioPlayingMsgId);
                }
                if (isReceiveMsg) {
                    ((ImageView) view).setImageResource(R.drawable.chatting_play_gray);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.chatting_play);
                }
                itemObject.isAudioPlaying = false;
                updateListViewByItem();
            }
        });
        audioTrackPlay.startPlay();
    }

    /**
     * Handler bound to the looper of the thread that builds the adapter. Each repaint message
     * first removes queued duplicates, so several updateListViewByItem calls in one pass end in a
     * single notifyDataSetChanged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_UI_MSG:
                    removeMessages(MSG_UPDATE_UI_MSG);
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts a repaint request instead of repainting directly. Callers on any thread therefore get
     * notifyDataSetChanged on the handler's thread, merged with other pending requests.
     */
    public void updateListViewByItem() {
        if (null != handler) {
            handler.sendEmptyMessage(MSG_UPDATE_UI_MSG);
        }
    }

    /**
     * Always reads the voice-call volume. Only when the speaker is off does it turn the speaker
     * on, set MODE_NORMAL and write that volume back.
     */
    private void openSpeaker() {
        currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        if (!mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    currVolume, Integer.MIN_VALUE);
        }
    }

    /**
     * Acts only when the speaker is on. It turns the speaker off, sets the communication mode for
     * the platform level and restores the volume saved by the last openSpeaker.
     */
    private void closeSpeaker() {
        if (mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(false);
            // API 11 and later use MODE_IN_COMMUNICATION, and older releases use MODE_IN_CALL.
            mAudioManager.setMode(Build.VERSION.SDK_INT >= 11 ?
                    AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    currVolume, 0);
        }
    }

    /**
     * Builds a 4 px anti-aliased paint, medium grey for received messages and opaque white for
     * sent ones, and adds one BarGraphRenderer to the visualizer with the arguments given.
     */
    private void addBarGraphRenderers(VisualizerView visualizerView, boolean isReceiveMsg) {
        Paint paint = new Paint();
        paint.setStrokeWidth(4f);
        paint.setAntiAlias(true);
        if (isReceiveMsg) {
            paint.setColor(mContext.getResources().getColor(R.color.chatting_medium_gray));
        } else {
            paint.setColor(Color.argb(255, 255, 255, 255));
        }
        BarGraphRenderer barGraphRendererReceiver = new BarGraphRenderer(2, paint, false);
        visualizerView.addRenderer(barGraphRendererReceiver);
    }

    /**
     * Accepts only a non-null incoming chat message whose type string is exactly voice.
     * Auto-continue in onStop therefore skips the user's own messages and non-voice rows.
     */
    private boolean isNextAudioMsg(TbChatMessages itemObject) {
        return itemObject != null && CoreCommonUtils.isChatMsg(itemObject)
                && !CoreCommonUtils.isRightMsg(itemObject)
                && !TextUtils.isEmpty(itemObject.type)
                && ("voice").equals(itemObject.type);
    }

    /**
     * Applies a download result on the UI thread, whatever thread the callback ran on. On success
     * the path is saved in memory and in the database, then playback starts in
     * mCurrAnimAudioPlayingView, the view recorded when this download started.
     */
    private void updateVoiceDownStatus(final TbChatMessages msg, final String filePath, final boolean isSuccess) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isReceiveMsg = !CoreCommonUtils.isRightMsg(msg);
                if (isSuccess) {
                    msg.localPath = filePath;
                    DbHelper.updateMsgLocalFile(msg);
                    playAudio(msg, isReceiveMsg, mCurrAnimAudioPlayingView, filePath, false);
                }
                else {
                    if (mCurrAnimAudioPlayingView != null) {
                        updateItemAudioPlayStatus(mCurrAnimAudioPlayingMsgId);
                    }

                    msg.isAudioPlaying = false;
                    updateListViewByItem();
                }
            }
        });
    }

    /**
     * Returns a new listener on every call. Callers must attach a message with setMessage before
     * uploading, as reSentVoiceMessage does, because each callback does nothing while mMessage is
     * null.
     */
    public ChatFileUpLoadListener getUpLoadListener() {
        return new ChatFileUpLoadListener();
    }

    /**
     * Tracks one outgoing file upload. Each outcome first updates the message and saves it with
     * DbHelper.updateMsg3, then mirrors the change into the matching list item on the UI thread.
     * Cancel and failure also broadcast the message and unregister the upload.
     */
    public class ChatFileUpLoadListener extends
            UIProgressRequestListener {

        private TbChatMessages mMessage;
        private View mProgress;

        public void setMessage(TbChatMessages msg) {
            mMessage = msg;
        }

        public TbChatMessages getMessage() {
            return mMessage;
        }

        public void setProgressView(View view) {
            mProgress = view;
        }

        /**
         * Cancellation stores state 4 and attachmentState 7. State 4 is the value that makes
         * updateRightStatus show the fail icon and showListDialog offer resend.
         */
        @Override
        public void onCancled(String address) {
            super.onCancled(address);
            if (mMessage != null) {
                mMessage.state = 4;
                mMessage.attachmentState = 7;
                DbHelper.updateMsg3(mMessage);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null) {
                            ((ProgressBar) mProgress).setProgress(0);
                        }
                        updateItemSendFileStatus(mMessage.msgid,
                                mMessage.attachmentState);
                        // The send state is written with mid 0. updateItemSendState leaves an item
                        // alone if its state is already 3.
                        updateItemSendState(0L, mMessage.msgid,
                                mMessage.state);
                        updateListViewByItem();
                    }
                });
                // The broadcast goes out before unregistering. The upload is removed from
                // UpLoadManager only if the message still holds a listener, and that reference is
                // cleared at the same time.
                BCLocaLightweight.notifyPhotoShare(mContext, mMessage);
                if (mMessage.upLoadProgressListener != null) {
                    mMessage.upLoadProgressListener = null;
                    UpLoadManager.getInstance().remove(mMessage.msgid);
                }
            }
        }

        /**
         * Progress is bytesWritten / contentLength * 100, truncated to an int: 512 of 2048 bytes
         * gives 25. It is stored on the message so that updateUpLoadProgress can restore the bar
         * after the row is rebound.
         */
        @Override
        public void onUIResponseProgress(final long bytesWritten, final long contentLength,
                                         boolean done) {
            if (mProgress != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // With contentLength 0 the float division gives Infinity or NaN. The int
                        // cast turns these into Integer.MAX_VALUE or 0.
                        int progress = (int) (bytesWritten * 1.0f / contentLength * 100);
                        if (mMessage != null) {
                            mMessage.progress = progress;
                        }
                        ((ProgressBar) mProgress).setProgress(progress);
                    }
                });
            }
        }

        /**
         * Same sequence as cancellation, but attachmentState 6 records a failure rather than a
         * cancel.
         */
        @Override
        public void onFailure(String address) {
            super.onFailure(address);
            if (mMessage != null) {
                mMessage.state = 4;
                mMessage.attachmentState = 6;
                DbHelper.updateMsg3(mMessage);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null) {
                            ((ProgressBar) mProgress).setProgress(0);
                        }
                        updateItemSendFileStatus(mMessage.msgid,
                                mMessage.attachmentState);
                        updateItemSendState(0L, mMessage.msgid,
                                mMessage.state);
                        updateListViewByItem();
                    }
                });
                BCLocaLightweight.notifyPhotoShare(mContext, mMessage);
                if (mMessage.upLoadProgressListener != null) {
                    mMessage.upLoadProgressListener = null;
                    UpLoadManager.getInstance().remove(mMessage.msgid);
                }
            }
        }

        @Override
        public void onCompleted(String address, String localPath, final String url) {
            super.onCompleted(address, localPath, url);
            if (mMessage != null) {
                // elapse must hold the upload start time in milliseconds when this runs, and it
                // becomes whole seconds. Example: start 10000 and now 25500 give 15.
                mMessage.elapse = (System.currentTimeMillis() - mMessage.elapse) / 1000;
                mMessage.attachmentState = 5;
                DbHelper.updateMsg3(mMessage);
                // content and url both take the remote url before the packet is built, so the peer
                // receives the uploaded file's address rather than a local path.
                mMessage.content = url;
                mMessage.url = url;
                DbHelper.updateMsgContent(mMessage);
                // The chat message is sent only after the upload succeeds, and this callback does
                // not remove the entry from UpLoadManager.
                QiPaFactory.sendChatPacket(mMessage.convertTbMSGToTcpUpChatMessage());
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null) {
                            ((ProgressBar) mProgress).setProgress(0);
                        }
                        updateItemElpase(mMessage.msgid, mMessage.elapse);
                        updateItemUrl(mMessage.msgid, mMessage.url);
                        updateItemContent(mMessage.msgid, mMessage.content);
                        updateItemSendFileStatus(mMessage.msgid,
                                mMessage.attachmentState);
                        updateListViewByItem();
                    }
                });
            }
        }
    }

    /**
     * Sorts mItems in place with ChatMsgComparator, synchronized on the adapter. Any exception,
     * such as a null datetime, is only printed. The method does not repaint.
     */
    public synchronized void sort() {
        if (mItems.size() > 1) {
            try {
                Collections.sort(mItems, mChatMsgComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ChatMsgComparator mChatMsgComparator = new ChatMsgComparator();

    /**
     * Orders by the datetime string compared lexicographically, so the stored format must sort
     * chronologically. Ties fall back to rawMid, then mid, then id. Both String.compareTo and
     * Long.compare return int-sized values, so the cast keeps the sign.
     */
    public class ChatMsgComparator implements Comparator<Object> {
        @Override
        public int compare(Object arg0, Object arg1) {
            final TbChatMessages obj1 = (TbChatMessages) arg0;
            final TbChatMessages obj2 = (TbChatMessages) arg1;
            long compare = obj1.datetime.compareTo(obj2.datetime);
            if (0 == compare) {
                compare = Long.compare(obj1.rawMid, obj2.rawMid);
                if (0 == compare) {
                    compare = Long.compare(obj1.mid, obj2.mid);
                    if (0 == compare) {
                        compare = Long.compare(obj1.id, obj2.id);
                    }
                }
            }
            return (int) compare;
        }
    }

    /**
     * Sets both state and attachmentState on the first item with the msgid and repaints directly.
     * An unknown msgid is ignored.
     */
    public void updateChatMessageAttachmentState(String msgid, int attachmentState, int state) {
        List<TbChatMessages> items = (List<TbChatMessages>) (List) mItems;
        for (TbChatMessages item : items) {
            if (item.msgid != null && item.msgid.equals(msgid)) {
                item.state = state;
                item.attachmentState = attachmentState;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Runs stopAudioPlay on every voice row of both sides. This only resets flags and queues
     * repaints, which the handler merges, and it does not talk to the player.
     */
    public void updateItemAudioPlayState() {
        List<TbChatMessages> items = (List<TbChatMessages>) (List) mItems;
        for (TbChatMessages item : items) {
            if (item == null) {
                continue;
            }
            // Types 4 and 9 are the right and left voice rows that createItemView inflates.
            if (9 == item.msgType || 4 == item.msgType) {
                stopAudioPlay(item);
            }
        }
    }

    /**
     * Resets the current item and this one and clears mVoicePlaying. Any exception is reported
     * through TCrashLog together with the serialized message.
     */
    private void stopAudioPlay(final TbChatMessages itemObject) {
        try {
            CoreCommonUtils.isRightMsg(itemObject);
            if (mCurrAnimAudioPlayingView != null) {
                updateItemAudioPlayStatus(mCurrAnimAudioPlayingMsgId);
            }
            itemObject.isAudioPlaying = false;
            mVoicePlaying = false;
            updateListViewByItem();

        } catch (Exception e) {
            TCrashLog log = new TCrashLog(e.toString() + " msg = " + SerializeUtils.serialize(itemObject));
            log.execute();
        }
    }

    /**
     * Returns true only when an item with the msgid exists and its state is not 3. Such an item
     * gets the new state and mid and is repainted. The search stops at the first match either way.
     */
    public boolean updateItemSendState(long mid, String msgid, final int state) {
        if (mItems == null) {
            return false;
        }
        List<TbChatMessages> items = (List<TbChatMessages>) (List) mItems;
        for (TbChatMessages item : items) {
            if (item.msgid != null && item.msgid.equals(msgid)) {
                // State 3 is final here: no later state or mid replaces it.
                if (item.state != 3) {
                    item.state = state;
                    item.mid = mid;
                    notifyDataSetChanged();
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Marks a message as recalled once. revokeFlag becomes 1 and msgType switches to 45 for the
     * user's own messages or 44 otherwise, so the next repaint inflates the revoke or system-tip
     * layout. It returns false when the message is missing or already recalled.
     */
    public boolean updateItemRevokeState(String msgid) {
        if (mItems == null) {
            return false;
        }
        List<TbChatMessages> items = (List<TbChatMessages>) (List) mItems;
        for (TbChatMessages msg : items) {
            if (msg.msgid != null && msg.msgid.equals(msgid)) {
                if (msg.revokeFlag != 1) {
                    msg.revokeFlag = 1;
                    if (CoreCommonUtils.isRightMsg(msg)) {
                        msg.msgType = 45;
                    } else {
                        msg.msgType = 44;
                    }
                    notifyDataSetChanged();
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * This helper and the three below each find the first item with the msgid, set one field and
     * repaint. ChatFileUpLoadListener calls them from its UI-thread runnables.
     */
    private void updateItemSendFileStatus(String msgId, int attachmentState) {
        List<TbChatMessages> items = (List<TbChatMessages>) (List) mItems;
        for (TbChatMessages item : items) {
            if (item.msgid != null && item.msgid.equals(msgId)) {
                item.attachmentState = attachmentState;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Receives the elapsed seconds computed in onCompleted.
     */
    private void updateItemElpase(String msgId, long elapse) {
        List<TbChatMessages> items = (List<TbChatMessages>) (List) mItems;
        for (TbChatMessages item : items) {
            if (item.msgid != null && item.msgid.equals(msgId)) {
                item.elapse = elapse;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Receives the uploaded url as the message content.
     */
    private void updateItemContent(String msgId, String content) {
        List<TbChatMessages> items = (List<TbChatMessages>) (List) mItems;
        for (TbChatMessages item : items) {
            if (item.msgid != null && item.msgid.equals(msgId)) {
                item.content = content;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Receives the uploaded url, which later binds pass through formatHealthImgUrl.
     */
    private void updateItemUrl(String msgId, String url) {
        List<TbChatMessages> items = (List<TbChatMessages>) (List) mItems;
        for (TbChatMessages item : items) {
            if (item.msgid != null && item.msgid.equals(msgId)) {
                item.url = url;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Records the msgid and mid of the row at position, replacing any earlier entries. It does not
     * remove the row or repaint. The mid is stored in its string form.
     */
    private void deleteMessage(int position) {
        if (mDeletetMids == null) {
            mDeletetMids = new ArrayList<>();
        } else {
            mDeletetMids.clear();
        }
        TbChatMessages item = (TbChatMessages) mItems.get(position);
        if (mDeleteMsgids == null) {
            mDeleteMsgids = new ArrayList<>();
        } else {
            mDeleteMsgids.clear();
        }
        mDeleteMsgids.add(item.msgid);
        mDeletetMids.add(String.valueOf(item.mid));
    }

    /**
     * Sets isGifLoad on every image row, on either side, whose url equals this one. url must be
     * non-null because equals is called on it. No repaint follows.
     */
    private void updateGifStatus(String url) {
        List<TbChatMessages> items = (List<TbChatMessages>) (List) items();
        for (TbChatMessages item : items) {
            if ((item.msgType == 8 || item.msgType == 3) && url.equals(item.url)) {
                item.isGifLoad = true;
            }
        }
    }

    /**
     * URL-encodes the target in UTF-8 and places it as the url value inside an openApp link with
     * JSON params, then hands that link to BerlinOpenApp. Encoding turns quotes, ampersands and
     * question marks into percent codes so they cannot break the JSON or the outer link.
     */
    private void toWebView(String url) {
        LogUtil.d("ChattingMessageListAdapter", "toWebView", "url = " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mContext == null) {
            return;
        }
        try {
            // If encoding throws, the exception is printed and the raw url is embedded as it is.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the url field varies; category and des stay fixed for every jump.
        String openAppUrl = "openApp.jdDoctor://virtual?params={\"category\":\"jump\",\"des\":\"m\",\"url\":\"" + url + "\"}";
        BerlinOpenApp.getInstance().openApp(mContext, openAppUrl);
    }

    /**
     * Maps itemType to a detail-page title. Types 1, 2, 3 and 5 have titles, and every other value
     * gets an empty string.
     */
    private String buildDetailTitle(int itemType) {
        switch (itemType) {
            case 1:
                return "量表详情";
            case 2:
                return "问诊表详情";
            case 3:
                return "文章详情";
            case 5:
                return "随访计划";
            default:
                return "";
        }
    }

    /**
     * One holder per row view. setupViewItem stores the views of the row's type in shared fields,
     * and fillViewItem binds the message into them. Fields that a type does not use stay null,
     * which is why several fill methods test them. The holder is also the click listener for the
     * ids handled in onClick.
     */
    private class ChattingMessageListVH extends VH implements View.OnClickListener, View.OnLongClickListener {
        TextView chat_message;
        TextView message_time;
        TextView message_user_name;
        ProgressBar msgSendStatePb;
        ImageView msgSendFailStatus;
        ImageView contact_avatar;

        // Audio
        VisualizerView visualizerView;
        ImageView audio_massage;
        TextView audioPlayTime;
        View audio_massage_bg;
        ImageView audio_massage_unread_tip;

        // Image
        ImageView chat_message_picture;
        View chat_message_picture_rl;
        ProgressBar chat_message_image_send_pb;

        // rx
        TextView rx_case;
        ImageView rx_arrow;
        LinearLayout rx_layout;
        ImageView rx_revoke;
        View diag_lookup;

        // diag
        TextView diag_name;
        TextView diag_sex;
        TextView diag_age;
        TextView diag_case;
        NoScrollGridView detailList;

        LinearLayout diag_linear;
        TextView tvDiseaseDesc;

        TextView tvDiagName;
        TextView tvDiagDesc;
        TextView tvDiagPicListTip;

        // 医生转诊
        LinearLayout leftTransferLl;
        LinearLayout leftTransferPatientLl;
        TextView leftTransferPatientTv;
        TextView leftTransferPatientContentTv;
        LinearLayout leftTransferDoctorLl;
        TextView leftTransferDoctorTv;
        TextView leftTransferDoctorContentTv;
        TextView leftTransferDetailTv;

        TextView reEditText;
        CheckBox checkbox;
        TextView systemTipText;

        // physical card
        TextView physicalDate;
        TextView physicalOrg;
        View physicalLookup;
        View physicalCardInfo;

        //free inquiry
        View freeInquiryContentView;
        TextView tvDiagCountDesc;

        TextView medicines;

        // product details
        View productLayout;
        ImageView productImage;
        TextView productName;

        //send product card
        LinearLayout productList;

        View viewRoot;

        TextView tvConsultationTitle;
        TextView tvConsultationContentTop;
        TextView tvConsultationContentBottom;
        View viewConsultationCheck;
        View tvConsultationPayStatus;


        TextView tvCheckDetail;

        /**
         * Menu kinds for showListDialog. mLongClickType records which string array was shown, so
         * that onItemClick can map a tapped position back to an action.
         */
        private final int LONG_CLICK_TXT = 0;
        private final int LONG_CLICK_VOICE = 1;
        private final int LONG_CLICK_FILE = 2;
        private final int LONG_CLICK_ERR_FILE = 3;
        private final int LONG_CLICK_RED_PACKET = 4;
        private int mLongClickType = 0;

        /**
         * Picks the setup method by msgType. Types with no case here, such as 5, 14, 50 and 113 to
         * 116, leave every field null. The fill paths for 5 and 14 guard against that.
         */
        @Override
        public void setupViewItem(View v, int pos) {
            int msgType = getItemViewType(pos);
            switch (msgType) {
                case 0:
                case 11:
                case 26:
                case 44:
                    setupTipView(v);
                    break;
                case 1:
                    setupRightTmpRx(v);
                    break;
                case 2:
                    setupRightTextView(v);
                    break;
                case 3:
                    setupRightImgView(v);
                    break;
                case 4:
                    setupRightVoiceView(v);
                    break;
                case 6:
                    setupLeftTmpRx(v);
                    break;
                case 7:
                    setupLeftTextView(v);
                    break;
                case 8:
                    setupLeftImgView(v);
                    break;
                case 9:
                    setupLeftVoiceView(v);
                    break;
                case 10:
                case 16:
                    setupLeftTmpDiag(v);
                    break;
                case 12:
                    setupDateView(v);
                    break;
                case 13:
                    setupLeftTemplatePhysical(v);
                    break;
                case 15:
                    setupRightFreeInquiryView(v);
                    break;
                case 17:
                    setupRightTmpConsultSummary(v);
                    break;
                case 18:
                    setupRightTmpBooking(v);
                    break;
                case 19:
                    setupRightTmpTransferWaitConfirm(v);
                    break;
                case 20:
                    setupLeftTmpTransferChatHistory(v);
                    break;
                case 21:
                    setupRightFollowupFollowupView(v);
                    break;
                case 22:
                    setupRightFollowupWhiteView(v);
                    break;
                case 23:
                case 25:
                case 33:
                    setupLeftFollowupWhiteView(v);
                    break;
                case 24:
                    setupLeftProductDetailsView(v);
                    break;
                case 27:
                    setupLeftTmpConsultSummary(v);
                    break;
                case 28:
                    setupLeftFreeInquiryView(v);
                    break;
                case 29:
                    setupLeftTmpBooking(v);
                    break;
                case 31:
                    setupLeftTmpTransferWaitConfirm(v);
                    break;
                case 32:
                    setupLeftFollowupFollowupView(v);
                    break;
                case 34:
                    setupLeftSendProductView(v);
                    break;
                case 35:
                    setupRightSendProductView(v);
                    break;
                case 36:
                    setupLeftConsultationSuggestView(v);
                    break;
                case 37:
                    setupRightConsultationSuggestView(v);
                    break;
                case 38:
                    setupLeftPatientInterrogationView(v);
                    break;
                case 39:
                    setupRightPatientInterrogationView(v);
                    break;
                case 40:
                    setupLeftConsultationReportView(v);
                    break;
                case 41:
                    setupRightConsultationReportView(v);
                    break;
                case 42:
                    setupLeftConsultationSheetView(v);
                    break;
                case 43:
                    setupRightConsultationSheetView(v);
                    break;
                case 45:
                    setupRevokeView(v);
                    break;
                case 46:
                    setupVideoCallStatusLeftView(v);
                    break;
                case 47:
                    setupVideoCallStatusRightView(v);
                    break;
                case 48:
                    setupVideoCallReminderView(v);
                    break;
                case 49:
                    setupDoctorScaleSummaryView(v);
                    break;
                default:
                    break;
            }
        }

        /**
         * Consultation card setups. Left variants omit the send progress bar, while right variants
         * add it together with the fail icon that fillViewItem makes tappable.
         */
        private void setupLeftConsultationSuggestView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            tvConsultationContentTop = (TextView) v.findViewById(R.id.tv_consultation_suggest_diag);
            tvConsultationContentBottom = (TextView) v.findViewById(R.id.tv_consultation_suggest_diag_desc);
            viewConsultationCheck = v.findViewById(R.id.tv_consultation_suggest_check);//查看详情
        }

        private void setupRightConsultationSuggestView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            tvConsultationContentTop = (TextView) v.findViewById(R.id.tv_consultation_suggest_diag);
            tvConsultationContentBottom = (TextView) v.findViewById(R.id.tv_consultation_suggest_diag_desc);
            viewConsultationCheck = v.findViewById(R.id.tv_consultation_suggest_check);//查看详情
        }

        private void setupLeftPatientInterrogationView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            tvConsultationTitle = (TextView) v.findViewById(R.id.tv_consultation_interrogation_title);
            tvConsultationContentTop = (TextView) v.findViewById(R.id.tv_consultation_primary_diag);
            viewConsultationCheck = v.findViewById(R.id.tv_consultation_interrogation_check);//查看详情
        }

        private void setupRightPatientInterrogationView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            tvConsultationTitle = (TextView) v.findViewById(R.id.tv_consultation_interrogation_title);
            tvConsultationContentTop = (TextView) v.findViewById(R.id.tv_consultation_primary_diag);
            viewConsultationCheck = v.findViewById(R.id.tv_consultation_interrogation_check);//查看详情
        }

        private void setupLeftConsultationSheetView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            tvConsultationTitle = (TextView) v.findViewById(R.id.tv_consultation_sheet_title);
            tvConsultationContentTop = (TextView) v.findViewById(R.id.tv_consultation_sheet_doctors);
            tvConsultationContentBottom = (TextView) v.findViewById(R.id.tv_consultation_sheet_dest);
            viewConsultationCheck = v.findViewById(R.id.ll_consultation_sheet_check);//查看详情
            tvConsultationPayStatus = v.findViewById(R.id.tv_consultation_sheet_pay_status);
        }

        private void setupRightConsultationSheetView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            tvConsultationTitle = (TextView) v.findViewById(R.id.tv_consultation_sheet_title);
            tvConsultationContentTop = (TextView) v.findViewById(R.id.tv_consultation_sheet_doctors);
            tvConsultationContentBottom = (TextView) v.findViewById(R.id.tv_consultation_sheet_dest);
            viewConsultationCheck = v.findViewById(R.id.ll_consultation_sheet_check);//查看详情
            tvConsultationPayStatus = v.findViewById(R.id.tv_consultation_sheet_pay_status);
        }

        private void setupLeftConsultationReportView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            tvConsultationContentTop = (TextView) v.findViewById(R.id.tv_consultation_report_primary_diag);
            viewConsultationCheck = v.findViewById(R.id.tv_consultation_report_check);//查看详情
        }

        private void setupRightConsultationReportView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            tvConsultationContentTop = (TextView) v.findViewById(R.id.tv_consultation_report_primary_diag);
            viewConsultationCheck = v.findViewById(R.id.tv_consultation_report_check);//查看详情
        }

        /**
         * Only the root is needed, because fillVideoCallReminder makes the whole card start a
         * video call.
         */
        private void setupVideoCallReminderView(View v) {
            viewRoot = v.findViewById(R.id.view_root);
        }

        /**
         * Left video-status rows reuse the text-message views and show the sender name in group
         * chats.
         */
        private void setupVideoCallStatusLeftView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            chat_message = (TextView) v.findViewById(R.id.chat_message_content_left_tv);
            // In edit mode autolinks and the movement method are removed, so the text shows no
            // tappable links while rows are being selected.
            if (isEditMode) {
                chat_message.setAutoLinkMask(0);
                chat_message.setMovementMethod(null);
            }
        }

        private void setupVideoCallStatusRightView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            chat_message = (TextView) v.findViewById(R.id.chat_message_content_right_tv);
            // The right bubble is capped at mMaxItemWidth like right text messages.
            chat_message.setMaxWidth(mMaxItemWidth);
            if (isEditMode) {
                chat_message.setAutoLinkMask(0);
                chat_message.setMovementMethod(null);
            }
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
        }

        /**
         * Summary row: the avatar plus the click area that fillDoctorScaleCard wires to the scale
         * detail page.
         */
        private void setupDoctorScaleSummaryView(View v) {
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            diag_lookup = v.findViewById(R.id.right_item_diag_click);
        }

        /**
         * Reads the message from mItems at pos rather than from the object argument. Tip, time and
         * recall rows get their text first. updateViewItem then refreshes image and voice state,
         * the send status and the avatar, and the second switch fills type-specific content.
         */
        @Override
        public void fillViewItem(Object object, final int pos) {
            final TbChatMessages msg = (TbChatMessages) mItems.get(pos);
            int msgType = msg.msgType;
            switch (msgType) {
                case 0:
                case 11:
                case 26:
                    fillSystemTipMsg(msg);
                    break;
                case 12:
                    fillDataTimeMsg(msg);
                    break;
                case 44:
                    fillRecokeMsg(msg);
                    break;
                case 45:
                    fillMyRecokeMsg(msg);
                    break;
                default:
                    break;
            }
            // Runs for every type, including ones with no setup. Its helpers either check their
            // views for null or act only on the types that set them.
            updateViewItem(msg);

            // Several msgTypes share one filler. Each pair differs only in which side's layout
            // setupViewItem bound.
            switch (msgType) {
                case 1:
                    fillRx(false, msg);
                    break;
                case 2:
                    fillTextMsg(false, msg, pos);
                    break;
                case 3:
                    fillImageMsg(false, msg, pos);
                    break;
                case 4:
                    fillVoiceMsg(false, msg, pos);
                    break;
                case 5:
                case 10:
                case 16:
                    fillDiag(msg);
                    break;
                case 6:
                    fillRx(true, msg);
                    break;
                case 7:
                    fillTextMsg(true, msg, pos);
                    break;
                case 8:
                    fillImageMsg(true, msg, pos);
                    break;
                case 9:
                    fillVoiceMsg(true, msg, pos);
                    break;
                case 13:
                case 14:
                    fillPhysicalTemplate(msg);
                    break;
                case 15:
                case 28:
                    fillFreeInquiryTemplateView(msg);
                    break;
                case 17:
                case 27:
                    fillConsultSummary(msg);
                    break;
                case 18:
                case 29:
                    fillBookingCard(msg);
                    break;
                case 19:
                case 31:
                    fillTransferWaitConfirmCard(msg);
                    break;
                case 20:
                    fillTransferChatHistoryCard(msg);
                    break;
                case 21:
                case 32:
                    fillFollowupFollowupView(msg);
                    break;
                case 22:
                    fillRightFollowupWhiteView(msg);
                    break;
                case 23:
                case 25:
                case 33:
                    fillLeftFollowupWhiteView(msg);
                    break;
                case 24:
                    fillLeftTemplateProductDetailsView(msg);
                    break;
                case 34:
                case 35:
                    fillSendProductView(msg);
                    break;
                case 36:
                case 37:
                    fillConsultationSuggest(msg);
                    break;
                case 38:
                case 39:
                    fillConsultationPatientInterrogation(msg);
                    break;
                case 40:
                case 41:
                    fillConsultationReport(msg);
                    break;
                case 42:
                case 43:
                    fillConsultationSheet(msg);
                    break;
                case 46:
                    fillVideoStatus(true, msg, pos);
                    break;
                case 47:
                    fillVideoStatus(false, msg, pos);
                    break;
                case 48:
                    fillVideoCallReminder(msg);
                    break;
                case 49:
                    fillDoctorScaleCard(msg, pos);
                    break;
                default:
                    break;
            }

            // A new fail-icon listener is set on every bind, so it always captures the message and
            // position currently shown. Without a network it only shows a toast.
            if (!isEditMode) {
                if (msgSendFailStatus != null) {
                    msgSendFailStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!CommonUtil.isNetworkAvailable()) {
                                if (mContext != null) {
                                    ToastUtils.show(mContext, R.string.chatting_network_error_tips_msg);
                                }
                            } else {
                                resentMessage(msg, pos);
                            }
                        }
                    });
                }
            } else if (checkbox != null) {
                // In edit mode each row's checkbox is made visible and reflects msg.checked.
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(msg.checked);
                // The message is carried in the checkbox tag, so the listener updates whichever
                // message is bound when it is tapped.
                checkbox.setTag(msg);
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TbChatMessages msg = (TbChatMessages) view.getTag();
                        msg.checked = ((CheckBox) view).isChecked();
                    }
                });
            }
        }

        /**
         * Shows the primary diagnosis from customJsonData and opens the report page for that
         * diagId on tap.
         */
        private void fillConsultationReport(final TbChatMessages msg) {
            final ConsultationReportCardBean bean = mapToConsultationReportCardBean(msg.customJsonData);
            tvConsultationContentTop.setText("初步诊断：" + bean.primaryDiag);
            viewConsultationCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "https://h5.example/consultation/report?gdiagId=" + bean.diagId;
                    toWebView(url);
                }
            });
        }

        /**
         * Title reads name | sex | age, where diag_sex 1 gives the male label and any other value
         * the female label. The pay status view is hidden for every sheet card.
         */
        private void fillConsultationSheet(final TbChatMessages msg) {
            if (msg == null) return;
            String title = String.format("%s | %s | %s", msg.diag_name,
                    (msg.diag_sex == 1 ? "男" : "女"), msg.diag_age);
            tvConsultationTitle.setText(title);
            final ConsultationSheetCardBean bean = mapToConsultationSheetCardBean(msg.customJsonData);
            tvConsultationContentTop.setText("会诊医生：" + bean.doctors);
            tvConsultationContentBottom.setText("会诊目的：" + bean.dest);
            tvConsultationPayStatus.setVisibility(View.GONE);
            viewConsultationCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "https://h5.example/consultation/hospitallist?gdiagId=" + bean.diagId;
                    toWebView(url);
                }
            });
        }

        /**
         * Shows the primary diagnosis and its description, and opens the opinions page for the
         * card's diagId.
         */
        private void fillConsultationSuggest(final TbChatMessages msg) {
            final ConsultationSuggestCardBean bean = mapToConsultationSuggestCardBean(msg.customJsonData);
            tvConsultationContentTop.setText("初步诊断：" + bean.primaryDiag);
            tvConsultationContentBottom.setText("诊断描述：" + bean.diagDesc);
            viewConsultationCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "https://h5.example/consultation/opinions?gdiagId=" + bean.diagId;
                    toWebView(url);
                }
            });
        }

        /**
         * Unlike the other consultation cards, the check button is routed to the holder's onClick,
         * which opens the native patient detail for inquiryDetail.
         */
        private void fillConsultationPatientInterrogation(TbChatMessages msg) {
            if (msg != null) {
                String title = String.format("%s | %s | %s", msg.diag_name,
                        (msg.diag_sex == 1 ? "男" : "女"), msg.diag_age);
                tvConsultationTitle.setText(title);
                tvConsultationContentTop.setText(msg.diag_case);
            }
            viewConsultationCheck.setOnClickListener(this);
        }


        /**
         * Dispatches taps by view id. The diag and interrogation ids open the patient detail
         * screen. The rx lookup, physical and product ids read their target from the view's tag,
         * which the fill methods set.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_item_diag_click
                    || id == R.id.left_item_diag_info_rl
                    || id == R.id.tv_consultation_interrogation_check) {
                Bundle bundle = new Bundle();
                // diagId and patientId are added only when inquiryDetail, or its patient, is
                // present. The screen is still opened when they are missing.
                if (inquiryDetail != null) {
                    bundle.putLong("diagId", inquiryDetail.diagId);
                    if (inquiryDetail.patient != null) {
                        bundle.putLong("patientId", inquiryDetail.patient.id);
                    }
                }
                DeepLinkDispatch.startActivityDirect(mContext,
                        "jingdong://bundle-inquiry/PatientDetailActivity", bundle);
            } else if (id == R.id.right_item_diag_click) {
                // The tag holds either an rx id or a URL. fillRx and fillConsultSummary store
                // rx_id, and fillBookingCard stores medicalRecordsUrl.
                String rxId = (String) v.getTag();
                if (!TextUtils.isEmpty(rxId)) {
                    try {
                        // A tag starting with http is opened directly as a web page.
                        if (rxId.startsWith("http")) {
                            toWebView(rxId);
                        } else {
                            TextView tv = (TextView) v.findViewById(R.id.right_item_diag_tip);
                            // A card whose tip text is the consult-summary label opens the summary
                            // page by rx id. Other cards look up the prescription category first
                            // in getRxType.
                            if (tv != null && "查看咨询总结".equals(tv.getText().toString())) {
                                DocInfoEntity docInfoEntity = UserHelper.getDoctorInfo(mContext);
                                // Both the summary page and the prescription pages need the
                                // doctor's title id, so the tap does nothing without a positive
                                // one.
                                if (docInfoEntity == null || docInfoEntity.titleId <= 0) return;
                                String url = "https://h5.example/prescription/csDetail?tenantType=PET1000&appId=" +
                                        (int) UserUtils.APPID + "&docTitle=" + docInfoEntity.titleId + "&rxId=" + Long.parseLong(rxId);
                                toWebView(url);
                            } else {
                                // A tag that is not a number makes Long.parseLong throw. The catch
                                // only prints the error, so the tap has no effect.
                                getRxType(Long.parseLong(rxId));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (id == R.id.left_item_physical_click || id == R.id.left_item_physical_info_rl) {
                // Both physical-card click views carry the medicalRecordsUrl set by
                // fillPhysicalTemplate.
                String testUrl = (String) v.getTag();
                if (!TextUtils.isEmpty(testUrl)) {
                    try {
                        toWebView(testUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (id == R.id.chat_message_item_left_product_layout) {
                // Product details open only when the tagged URL starts with http.
                String productUrl = (String) v.getTag();
                if (!TextUtils.isEmpty(productUrl) && productUrl.startsWith("http")) {
                    toWebView(productUrl);
                }
            }
        }

        /**
         * Queries the prescription detail on an io thread and handles the reply on the main
         * thread. rxCategory 2 opens the tcmDetail page, and any other category, or null data,
         * opens the standard prescription page.
         */
        private void getRxType(final long rxId) {
            HashMap<String, Object> header = new HashMap<>();
            header.put("rxId", rxId);
            HttpSettingsUtils.httpSettingCall("amos_saas_queryDiagRxDetailByRxId",
                    RxDetailEntity.class, header)
                    .flatMap(new ColorResponseHandler<RxDetailEntity>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ColorResponse<RxDetailEntity>>() {
                        // Nothing opens when the doctor profile lacks a positive title id or the
                        // response is null.
                        @Override
                        public void call(ColorResponse<RxDetailEntity> rxResponse) {
                            DocInfoEntity docInfoEntity = UserHelper.getDoctorInfo(mContext);
                            if (docInfoEntity == null || docInfoEntity.titleId <= 0 || rxResponse == null)
                                return;
                            RxDetailEntity rxEntity = rxResponse.getData();
                            if (rxEntity != null && rxEntity.rxCategory == 2) {
                                String url = "https://h5.example/prescription/tcmDetail?tenantType=PET1000&appId=" +
                                        (int) UserUtils.APPID + "&rxId=" + rxId + "&docTitle=" + docInfoEntity.titleId;
                                toWebView(url);
                            } else {
                                String url = "https://h5.example/doctor-pet/prescription/prescriptionDetail?rxId=" +
                                        rxId + "&docTitle=" + docInfoEntity.titleId + "&isFromApp=true";
                                toWebView(url);
                            }

                        }

                    }, new ColorAction() {
                        // On request failure the standard prescription page is opened, so a tap
                        // still leads somewhere as long as the doctor has a title id.
                        @Override
                        public void customCall(int code, @Nullable String msg) {
                            super.customCall(code, msg);
                            //failure handler
                            DocInfoEntity docInfoEntity = UserHelper.getDoctorInfo(mContext);
                            if (docInfoEntity == null || docInfoEntity.titleId <= 0) return;
                            String url = "https://h5.example/doctor-pet/prescription/prescriptionDetail?rxId=" +
                                    rxId + "&docTitle=" + docInfoEntity.titleId + "&isFromApp=true";
                            toWebView(url);
                        }
                    });
        }

        /**
         * Always consumes the long press. When the view's tag is not an ItemTag it only repaints,
         * and the menus themselves come from the popup bound in setViewTag.
         */
        @Override
        public boolean onLongClick(View v) {
            final Object orgTag = v.getTag();
            if (orgTag == null || !(orgTag instanceof ItemTag)) {
                notifyDataSetChanged();
            }
            return true;
        }

        /**
         * Binds a PopupList to the view for the row at index. Menu items are computed when the
         * popup opens, and the bounds check is repeated then because the list may have shrunk
         * since the row was bound.
         */
        private void setMenuDialog(View v, final int index) {
            if (index >= mItems.size()) {
                notifyDataSetChanged();
                return;
            }
            final TbChatMessages message = (TbChatMessages) mItems.get(index);
            new PopupList(mContext).bind(v, new ArrayList<String>(), new PopupList.PopupListListener() {
                @Override
                public List<String> getNewItemList() {
                    // Returns null and repaints when the row is gone, instead of building a list
                    // for a stale index.
                    if (index >= mItems.size()) {
                        notifyDataSetChanged();
                        return null;
                    }
                    int msgType = getItemViewType(index);
                    ArrayList<String> list = new ArrayList<>();
                    switch (msgType) {
                        case 2:
                        case 7:
                            list.add("复制");
                            return list;
                        case 4:
                        case 9:
                            // Voice rows get one label for listenMode 1 and the other for
                            // listenMode 2. Any other value leaves the menu empty.
                            if (MyInfo.mConfig.listenMode == 1) {
                                list.add("扬声器模式");
                            } else if (MyInfo.mConfig.listenMode == 2) {
                                list.add("听筒模式");
                            }
                            return list;
                        default:
                            break;
                    }
                    return list;
                }

                @Override
                public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                    return true;
                }

                @Override
                public void onPopupListClick(View contextView, int contextPosition, int position) {
                    // The type is read again at click time, so the action matches the row's
                    // current msgType.
                    int msgType = getItemViewType(index);
                    switch (msgType) {
                        case 2:
                        case 7:
                            if (0 == position) {
                                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setPrimaryClip(ClipData.newPlainText("", message.content));
                                ToastUtils.show(mContext, R.string.chatting_copy_toast);
                            } else if (1 == position) {
                                ChattingDataManager.sendMessageRevokeNotify(
                                        message.msgid, message.mid, mTo, inquiryDetail.sid, isGroupChat);
                            }
                            break;
                        case 4:
                        case 9:
                            // Toggle: listenMode 1 switches to 2, and any other value switches to
                            // 1.
                            if (0 == position) {
                                if (MyInfo.mConfig.listenMode == 1) {
                                    setVoicePlayType(false);
                                } else {
                                    setVoicePlayType(true);
                                }
                            } else if (1 == position) {
                                ChattingDataManager.sendMessageRevokeNotify(
                                        message.msgid, message.mid, mTo, inquiryDetail.sid, isGroupChat);
                            }
                            break;
                        case 3:
                            if (0 == position) {
                                ChattingDataManager.sendMessageRevokeNotify(
                                        message.msgid, message.mid, mTo, inquiryDetail.sid, isGroupChat);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Returns true only when the consultation allows withdrawal, the type is 2, 3 or 4 (the
         * right text, image and voice layouts), and DateTimeUtils finds the time within two
         * minutes of server time.
         */
        private boolean canRevoke(int msgType, String time) {
            if (!inquiryDetail.messageWithdraw) {
                return false;
            }
            if (2 == msgType || 4 == msgType || 3 == msgType) {
                if (DateTimeUtils.compareDatetimeBetweenNMinutes(time, ServerTime.getServerTime(), 2)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds the long-press dialog. An unnamed voice message gets the voice array, and an
         * unnamed text message (or one with a null type) gets the file array when its content has
         * a picture link label, otherwise the text array. A named message gets the error-file
         * array when url is empty, otherwise the file array.
         */
        private void showListDialog(View v, final int pos) {
            if (pos >= mItems.size()) {
                notifyDataSetChanged();
                return;
            }
            ListDialog dialog = null;
            final TbChatMessages message = (TbChatMessages) mItems.get(pos);
            int height = -1;
            String[] items = null;
            // An unnamed message whose type is neither text nor voice gets no items, so no dialog
            // is shown.
            if (TextUtils.isEmpty(message.name)) {
                if (message.type != null && !message.type.equals("text")) {
                    if (message.type.equals("voice")) {
                        mLongClickType = LONG_CLICK_VOICE;
                        items = mContext.getResources().getStringArray(R.array.chatting_list_dialog_voice_message);
                        if (MyInfo.mConfig.listenMode == 1) {
                            items[0] = "扬声器模式";
                        } else if (MyInfo.mConfig.listenMode == 2) {
                            items[0] = "听筒模式";
                        }
                        height = (int) (BitmapUtils.mScreenHeight / 3.5);
                    }
                } else {
                    // Height is a fraction of the screen height, truncated: on a 1920 px screen
                    // 2.9 gives 662 and 3.5 gives 548.
                    if (CoreCommonUtils.isIncludePictureLinkLable(message.content)) {
                        mLongClickType = LONG_CLICK_FILE;
                        items = mContext.getResources().getStringArray(R.array.chatting_list_dialog_file_message);
                        height = (int) (BitmapUtils.mScreenHeight / 2.9);
                    } else {
                        mLongClickType = LONG_CLICK_TXT;
                        items = mContext.getResources().getStringArray(R.array.chatting_list_dialog_message);
                        height = (int) (BitmapUtils.mScreenHeight / 2.9);
                    }
                }
            } else {
                // Named messages are treated as files, and the url decides between the error-file
                // array and the normal file array.
                if (TextUtils.isEmpty(message.url)) {
                    mLongClickType = LONG_CLICK_ERR_FILE;
                    items = mContext.getResources().getStringArray(R.array.chatting_list_dialog_err_file_message);
                } else {
                    mLongClickType = LONG_CLICK_FILE;
                    items = mContext.getResources().getStringArray(R.array.chatting_list_dialog_file_message);
                }
                height = (int) (BitmapUtils.mScreenHeight / 3.5);
            }
            // Width -1 and the computed height are passed to ListDialog as they are. The click
            // handler maps positions by mLongClickType as it was when this dialog was built.
            dialog = new ListDialog(mContext, -1, height, new ListDialog.ListItemClick() {
                @Override
                public void onItemClick(int position) {
                    // a failed outgoing message gets "resend" as the first entry
                    if (CoreCommonUtils.isRightMsg(message)
                            && 4 == message.state
                            && position == 0) {
                        resentMessage(message, position);
                        return;
                    }

                    // For these messages the list starts with the extra resend entry, so the
                    // position shifts back by one to index the resource array. Example: delete at
                    // array index 2 arrives as 3 and becomes 2.
                    if (CoreCommonUtils.isRightMsg(message)
                            && 4 == message.state) {
                        position--;
                    }

                    if (mLongClickType == LONG_CLICK_TXT) {

                        switch (position) {
                            case 0:
                                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setPrimaryClip(ClipData.newPlainText("", message.content));
                                ToastUtils.show(mContext, R.string.chatting_copy_toast);
                                break;
                            case 1:
                                // Stores a flag and the message in AppConfig for code outside this
                                // adapter to read. Nothing is sent from here.
                                AppConfig.getInst().mSendPhoto = true;
                                AppConfig.getInst().mMessageContent = message;
                                break;
                            case 2:// 删除
                                deleteMessage(pos);
                                break;
                            default:
                                break;
                        }
                    } else if (LONG_CLICK_VOICE == mLongClickType) {
                        switch (position) {
                            case 0:
                                if (MyInfo.mConfig.listenMode == 1) {
                                    setVoicePlayType(false);
                                } else {
                                    setVoicePlayType(true);
                                }
                                break;
                            case 1:
                                AppConfig.getInst().mSendPhoto = true;
                                AppConfig.getInst().mMessageContent = message;
                                break;
                            case 2:// 删除
                                deleteMessage(pos);
                                break;
                            default:
                                break;
                        }
                    } else if (LONG_CLICK_FILE == mLongClickType) {
                        switch (position) {
                            case 0:
                                AppConfig.getInst().mSendPhoto = true;
                                AppConfig.getInst().mMessageContent = message;
                                break;
                            case 1:
                                deleteMessage(pos);
                                break;
                            default:
                                break;
                        }
                    } else if (LONG_CLICK_ERR_FILE == mLongClickType) {
                        switch (position) {
                            case 0:
                                deleteMessage(pos);
                                break;
                            default:
                                break;
                        }
                    } else if (LONG_CLICK_RED_PACKET == mLongClickType) {
                        switch (position) {
                            case 0:
                                deleteMessage(pos);
                                break;
                            default:
                                break;
                        }
                    }

                }
            });
            // The resend entry is added in front only for failed outgoing messages, which matches
            // the shift in onItemClick. Without items, the dialog is never shown.
            ArrayList<Object> temp = new ArrayList<Object>();
            if (CoreCommonUtils.isRightMsg(message) && 4 == message.state) {
                temp.add("重发");
            }
            if (items != null && items.length > 0) {
                Collections.addAll(temp, items);
                dialog.setTitleText("选项");
                dialog.setListData(temp);
                dialog.show();
            }
        }

        /**
         * Speaker maps to listenMode 1 and earpiece to 2. The change is then announced through
         * BCLocaLightweight.notifySetEarplugMode.
         */
        private void setVoicePlayType(boolean isSpeaker) {
            if (isSpeaker) {
                MyInfo.mConfig.listenMode = 1;
            } else {
                MyInfo.mConfig.listenMode = 2;
            }
            BCLocaLightweight.notifySetEarplugMode(mContext);
        }

        /**
         * Image and voice messages whose attachmentState is already 5, the value onCompleted
         * writes after a successful upload, only resend the chat packet. Otherwise the file is
         * uploaded again. Text messages always take the packet route, and other kinds are ignored.
         */
        private void resentMessage(TbChatMessages msg, int pos) {
            if (CoreCommonUtils.isImgMsg(msg)) {
                if (msg.attachmentState == 5) {
                    reSendTextMessage(msg, pos);
                } else {
                    reSendImageMessage(msg);
                    notifyDataSetChanged();
                }
            } else if (CoreCommonUtils.isTextChatMsg(msg)) {
                reSendTextMessage(msg, pos);
            } else if (CoreCommonUtils.isVoiceMsg(msg)) {
                if (msg.attachmentState == 5) {
                    reSendTextMessage(msg, pos);
                } else {
                    reSentVoiceMessage(msg);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Needs the recorded file on disk. It sets state 2, saves, links a new
         * ChatFileUpLoadListener to the message so upload outcomes update it, and uploads under
         * the msgid. A missing path or file only shows a toast.
         */
        private void reSentVoiceMessage(TbChatMessages item) {
            String localPath = item.localPath;
            if (!TextUtils.isEmpty(localPath)) {
                if (FileUtils.isFileExist(localPath)) {
                    item.state = 2;
                    DbHelper.updateMsg2(item);
                    ChatFileUpLoadListener listener = getUpLoadListener();
                    item.upLoadProgressListener = listener;
                    listener.setMessage(item);
                    UpLoadUtils.getInstance().upLoadFile(item.msgid, localPath, listener);
                } else {
                    if (mContext != null) {
                        ToastUtils.show(mContext, R.string.chatting_voice_not_found);
                    }
                }
            } else {
                if (mContext != null) {
                    ToastUtils.show(mContext, R.string.chatting_voice_not_found);
                }
            }
        }

        /**
         * Prefers thumbnailPath and falls back to localPath only when thumbnailPath is empty. If
         * thumbnailPath is set but its file is gone, localPath is not tried. Results go to a
         * ChatImageUploadListener.
         */
        private void reSendImageMessage(TbChatMessages item) {
            if (!TextUtils.isEmpty(item.thumbnailPath)) {
                String localPath = item.thumbnailPath;
                if (FileUtils.isFileExist(localPath)) {
                    item.state = 2;
                    DbHelper.updateMsg2(item);
                    UpLoadUtils.getInstance().upLoadBitmap(item.msgid, localPath, new ChatImageUploadListener(mContext));
                } else {
                    if (mContext != null) {
                        ToastUtils.show(mContext, R.string.chatting_pic_not_found);
                    }
                }
            } else {
                // Same steps as above, but reading the full local image path.
                if (!TextUtils.isEmpty(item.localPath)) {
                    String localPath = item.localPath;
                    if (FileUtils.isFileExist(localPath)) {
                        item.state = 2;
                        DbHelper.updateMsg2(item);
                        UpLoadUtils.getInstance().upLoadBitmap(item.msgid, localPath, new ChatImageUploadListener(mContext));
                    } else {
                        if (mContext != null) {
                            ToastUtils.show(mContext, R.string.chatting_pic_not_found);
                        }
                    }
                } else {
                    if (mContext != null) {
                        ToastUtils.show(mContext, R.string.chatting_pic_not_found);
                    }
                }
            }
        }

        /**
         * Moves the message to the end of the list. It is removed together with a time row it no
         * longer needs, stamped with server time and state 2, saved and sent, then appended again.
         */
        private void reSendTextMessage(TbChatMessages msg, int pos) {
            // Removing it first is what lets addChatMsg accept it again, because a listed msgid
            // would be rejected as a duplicate.
            removeTimeMsg(msg, pos);
            msg.state = 2;
            // The new datetime decides whether addChatMsg puts a fresh time row in front of the
            // message at the end.
            msg.datetime = ServerTime.getServerTime();
            DbHelper.updateMsg(msg);
            QiPaFactory.sendChatPacket(msg.convertTbMSGToTcpUpChatMessage());
            addChatMsg(msg);

            if (mUiUtilMsgList != null) {
                mUiUtilMsgList.scrollToBottom();
            }
        }

        /**
         * pos must be msg's index in mItems. Both neighbours are read before anything is removed,
         * so the indices are still valid when they are looked up.
         */
        private void removeTimeMsg(TbChatMessages msg, int pos) {
            TbChatMessages prevMsg = null;
            TbChatMessages nextMsg = null;
            // At index 0 there is no row above, so no time row is removed. Only the row just above
            // is examined, and only when its mode is 10002.
            if (pos > 0) {
                prevMsg = (TbChatMessages) mItems.get(pos - 1);
            }
            if (pos < mItems.size() - 1) {
                nextMsg = (TbChatMessages) mItems.get(pos + 1);
            }
            // drop the preceding time label unless the next message still needs it
            if (prevMsg != null && prevMsg.mode == 10002) {
                if (nextMsg != null) {
                    if (!DateTimeUtils.compareDatetimeBetween3Minutes(msg.datetime, nextMsg.datetime)) {
                        remove(prevMsg);
                    }
                } else {
                    remove(prevMsg);
                }
            }
            // The message itself is removed in every case, after any time row.
            remove(msg);
        }

        /**
         * With the movement method cleared, tip text neither scrolls inside the row nor handles
         * link taps.
         */
        private void setupTipView(View v) {
            systemTipText = (TextView) v.findViewById(R.id.chatting_msg_item_sys_tip);
            systemTipText.setMovementMethod(null);
        }

        /**
         * Recall row for the user's own messages. fillMyRecokeMsg shows reEditText only while
         * re-editing is still allowed.
         */
        private void setupRevokeView(View v) {
            systemTipText = (TextView) v.findViewById(R.id.chatting_msg_item_sys_tip);
            reEditText = (TextView) v.findViewById(R.id.chatting_msg_item_reedit);
        }

        private void setupDateView(View v) {
            message_time = (TextView) v.findViewById(R.id.chat_message_item_image_sendtime_tv);
        }

        /**
         * Left image rows keep a loading bar for downloads. Right rows use their bar for send
         * progress and add the fail icon.
         */
        private void setupLeftImgView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            chat_message_picture_rl = v.findViewById(R.id.chat_message_content_left_picture_msg_rl);
            chat_message_picture = (ImageView) v.findViewById(R.id.chat_message_content_left_picture_msg_iv);
            chat_message_image_send_pb = (ProgressBar) v.findViewById(R.id.chat_message_content_left_picture_msg_loading_pb);
        }

        /**
         * Right image rows have no msgSendStatePb, so sendPbShow does nothing for them unless an
         * earlier bind of this holder set that field.
         */
        private void setupRightImgView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_image_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            chat_message_picture = (ImageView) v.findViewById(R.id.chat_message_content_right_image);
            chat_message_picture_rl = v.findViewById(R.id.chat_message_content_right_image_rl);
            chat_message_image_send_pb = (ProgressBar) v.findViewById(R.id.chat_message_right_image_send_pb);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
        }

        private void setupLeftTextView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            chat_message = (TextView) v.findViewById(R.id.chat_message_content_left_tv);
            if (isEditMode) {
                chat_message.setAutoLinkMask(0);
                chat_message.setMovementMethod(null);
            }
        }

        private void setupRightTextView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            chat_message = (TextView) v.findViewById(R.id.chat_message_content_right_tv);
            chat_message.setMaxWidth(mMaxItemWidth);
            if (isEditMode) {
                chat_message.setAutoLinkMask(0);
                chat_message.setMovementMethod(null);
            }
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
        }

        /**
         * Left voice rows have an unread dot and a name view. Right rows instead have the send
         * progress bar and the fail icon.
         */
        private void setupLeftVoiceView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            audio_massage_bg = v.findViewById(R.id.chat_message_audio_left_ll);
            audio_massage = (ImageView) v.findViewById(R.id.voicePlay);
            visualizerView = (VisualizerView) v.findViewById(R.id.leftVisualizer);
            audio_massage_unread_tip = (ImageView) v.findViewById(R.id.chat_message_audio_unread_tip_left_iv);
            audioPlayTime = (TextView) v.findViewById(R.id.chat_message_audio_playtime_left_tv);
        }

        /**
         * Right voice rows use their own icon id, and fillVoiceMsg plays into this icon rather
         * than into msg.audioAnimation.
         */
        private void setupRightVoiceView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_audio_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            audio_massage_bg = v.findViewById(R.id.chat_message_audio_right_ll);
            audio_massage = (ImageView) v.findViewById(R.id.chat_message_audio_right_iv);
            visualizerView = (VisualizerView) v.findViewById(R.id.rightVisualizer);
            audioPlayTime = (TextView) v.findViewById(R.id.chat_message_audio_playtime_right_tv);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
        }

        /**
         * Prescription layouts register the holder as listener on the lookup area, so onClick
         * reads the rx id that fillRx places in its tag.
         */
        private void setupLeftTmpRx(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            rx_case = (TextView) v.findViewById(R.id.item_left_rx_case);
            rx_arrow = (ImageView) v.findViewById(R.id.item_left_diag_arrow);
            rx_layout = (LinearLayout) v.findViewById(R.id.item_right_rx_top);
            rx_revoke = (ImageView) v.findViewById(R.id.item_left_rx_revoke);
            diag_lookup = v.findViewById(R.id.right_item_diag_click);
            diag_lookup.setOnClickListener(this);
        }

        private void setupRightTmpRx(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            rx_case = (TextView) v.findViewById(R.id.item_right_rx_case);
            rx_arrow = (ImageView) v.findViewById(R.id.item_right_rx_arrow);
            rx_layout = (LinearLayout) v.findViewById(R.id.item_right_rx_top);
            rx_revoke = (ImageView) v.findViewById(R.id.item_right_rx_revoke);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
            diag_lookup = v.findViewById(R.id.right_item_diag_click);
            diag_lookup.setOnClickListener(this);
        }

        /**
         * Consult summary cards reuse the rx lookup area, and fillConsultSummary puts rx_id in its
         * tag.
         */
        private void setupLeftTmpConsultSummary(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            rx_case = (TextView) v.findViewById(R.id.item_left_rx_case);
            medicines = (TextView) v.findViewById(R.id.item_left_medicines);
            diag_lookup = v.findViewById(R.id.right_item_diag_click);
            diag_lookup.setOnClickListener(this);
        }

        private void setupRightTmpConsultSummary(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_audio_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            rx_case = (TextView) v.findViewById(R.id.item_right_rx_case);
            medicines = (TextView) v.findViewById(R.id.item_right_medicines);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
            diag_lookup = v.findViewById(R.id.right_item_diag_click);
            diag_lookup.setOnClickListener(this);
        }

        /**
         * Booking cards reuse the same lookup id. fillBookingCard stores medicalRecordsUrl in its
         * tag, and onClick opens it when it starts with http.
         */
        private void setupLeftTmpBooking(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            rx_case = (TextView) v.findViewById(R.id.item_left_rx_case);
            diag_lookup = v.findViewById(R.id.right_item_diag_click);
            diag_lookup.setOnClickListener(this);
        }

        private void setupRightTmpBooking(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            rx_case = (TextView) v.findViewById(R.id.item_right_rx_case);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
            diag_lookup = v.findViewById(R.id.right_item_diag_click);
            diag_lookup.setOnClickListener(this);
        }

        /**
         * The transfer text goes into rx_case, which here points at the tip view rather than a
         * case view.
         */
        private void setupLeftTmpTransferWaitConfirm(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            rx_case = (TextView) v.findViewById(R.id.left_item_diag_tip);
            diag_case = (TextView) v.findViewById(R.id.item_left_rx_case);
        }

        private void setupRightTmpTransferWaitConfirm(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            rx_case = (TextView) v.findViewById(R.id.right_item_diag_tip);
            diag_case = (TextView) v.findViewById(R.id.item_right_rx_case);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
        }

        /**
         * Fields are reused under unrelated names here: diag_name holds the patient line, rx_case
         * the record text, diag_sex and diag_age the first two history lines, and diag_case the
         * show-all link.
         */
        private void setupLeftTmpTransferChatHistory(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            diag_name = (TextView) v.findViewById(R.id.item_right_rx_case);
            rx_case = (TextView) v.findViewById(R.id.right_item_diag_tip);
            msgSendFailStatus = (ImageView) v.findViewById(R.id.chat_message_right_send_fail_iv);
            msgSendStatePb = (ProgressBar) v.findViewById(R.id.chat_message_right_send_pb);
            diag_sex = (TextView) v.findViewById(R.id.tv_right_item_history_1);
            diag_age = (TextView) v.findViewById(R.id.tv_right_item_history_2);
            diag_case = (TextView) v.findViewById(R.id.right_item_history_show_all);
        }

        /**
         * Diag cards hold patient info, a picture grid and a transfer-history block, all filled by
         * fillDiag.
         */
        private void setupLeftTmpDiag(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            diag_name = (TextView) v.findViewById(R.id.left_item_diag_name);
            diag_sex = (TextView) v.findViewById(R.id.left_item_diag_gendar);
            diag_age = (TextView) v.findViewById(R.id.left_item_diag_age);
            diag_case = (TextView) v.findViewById(R.id.left_item_diag_case);
            detailList = (NoScrollGridView) v.findViewById(R.id.left_item_picture_list);
            diag_linear = (LinearLayout) v.findViewById(R.id.left_item_diag_ll);
            tvDiseaseDesc = (TextView) v.findViewById(R.id.tv_disease_desc_title);
            tvDiagName = (TextView) v.findViewById(R.id.chatting_adapter_diag_pet_name_tv);
            tvDiagDesc = (TextView) v.findViewById(R.id.chatting_adapter_diag_pet_desc_tv);
            tvDiagPicListTip = (TextView) v.findViewById(R.id.left_item_picture_list_tip_tv);
            leftTransferLl = (LinearLayout) v.findViewById(R.id.left_transfer_ll);
            leftTransferPatientLl = (LinearLayout) v.findViewById(R.id.left_transfer_patient_content_ll);
            leftTransferPatientTv = (TextView) v.findViewById(R.id.left_transfer_patient_tv);
            leftTransferPatientContentTv = (TextView) v.findViewById(R.id.left_transfer_patient_content_tv);
            leftTransferDoctorLl = (LinearLayout) v.findViewById(R.id.left_transfer_doctor_content_ll);
            leftTransferDoctorTv = (TextView) v.findViewById(R.id.left_transfer_doctor_tv);
            leftTransferDoctorContentTv = (TextView) v.findViewById(R.id.left_transfer_doctor_content_tv);
            leftTransferDetailTv = (TextView) v.findViewById(R.id.left_transfer_detail_content_tv);
        }

        /**
         * Both the lookup button and the card body go through onClick, which opens the report URL
         * set in their tags.
         */
        private void setupLeftTemplatePhysical(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            physicalDate = (TextView) v.findViewById(R.id.tv_physical_date);
            physicalOrg = (TextView) v.findViewById(R.id.tv_physical_org);
            physicalLookup = v.findViewById(R.id.left_item_physical_click);
            physicalCardInfo = v.findViewById(R.id.left_item_physical_info_rl);
            physicalLookup.setOnClickListener(this);
            physicalCardInfo.setOnClickListener(this);
        }

        /**
         * Left free-inquiry rows take their tappable content area from the item_right_rx_top id.
         */
        private void setupLeftFreeInquiryView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            freeInquiryContentView = v.findViewById(R.id.item_right_rx_top);
            tvDiagCountDesc = (TextView) v.findViewById(R.id.tv_diag_count_desc);
        }

        private void setupRightFreeInquiryView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            freeInquiryContentView = v.findViewById(R.id.ll_right_free_content);
            tvDiagCountDesc = (TextView) v.findViewById(R.id.tv_diag_count_desc);
        }

        /**
         * The product layout goes through onClick with the URL that
         * fillLeftTemplateProductDetailsView puts in its tag.
         */
        private void setupLeftProductDetailsView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_text_checkbox);
            productLayout = v.findViewById(R.id.chat_message_item_left_product_layout);
            productImage = (ImageView) v.findViewById(R.id.chat_message_item_left_product_img);
            productName = (TextView) v.findViewById(R.id.chat_message_item_left_product_text);
            productLayout.setOnClickListener(this);
        }

        /**
         * Both sides use left_item_product_list as the container, and fillSendProductView rebuilds
         * its children on every bind.
         */
        private void setupLeftSendProductView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            productList = (LinearLayout) v.findViewById(R.id.left_item_product_list);
        }

        private void setupRightSendProductView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            productList = (LinearLayout) v.findViewById(R.id.left_item_product_list);
        }

        /**
         * The holder is not registered on diag_lookup here. fillFollowupFollowupView sets its own
         * listener on it.
         */
        private void setupLeftFollowupFollowupView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_left_checkbox);
            message_user_name = (TextView) v.findViewById(R.id.chat_message_user_name_left_tv);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            diag_name = (TextView) v.findViewById(R.id.item_left_rx_case);
            medicines = (TextView) v.findViewById(R.id.item_left_medicines);
            diag_lookup = v.findViewById(R.id.left_item_diag_click);
        }

        private void setupRightFollowupFollowupView(View v) {
            checkbox = (CheckBox) v.findViewById(R.id.chat_message_right_text_checkbox);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            diag_name = (TextView) v.findViewById(R.id.item_left_rx_case);
            medicines = (TextView) v.findViewById(R.id.item_left_medicines);
            diag_lookup = v.findViewById(R.id.left_item_diag_click);
        }

        /**
         * In questionnaire cards, chat_message_picture shows the card icon rather than a photo,
         * and both the lookup area and the detail text get the same listener.
         */
        private void setupRightFollowupWhiteView(View v) {
            diag_name = (TextView) v.findViewById(R.id.item_right_rx_case);
            chat_message_picture = (ImageView) v.findViewById(R.id.chat_message_picture);
            medicines = (TextView) v.findViewById(R.id.item_right_medicines);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_right_iv);
            diag_lookup = v.findViewById(R.id.right_item_diag_click);
            tvCheckDetail = (TextView) v.findViewById(R.id.tv_health_questionnaire_details);
        }

        private void setupLeftFollowupWhiteView(View v) {
            diag_name = (TextView) v.findViewById(R.id.item_right_rx_case);
            contact_avatar = (ImageView) v.findViewById(R.id.chat_message_user_avatar_left_iv);
            chat_message_picture = (ImageView) v.findViewById(R.id.chat_message_picture);
            medicines = (TextView) v.findViewById(R.id.item_right_medicines);
            diag_lookup = v.findViewById(R.id.right_item_diag_click);
            tvCheckDetail = (TextView) v.findViewById(R.id.tv_health_questionnaire_details);
        }

        //region fill方法
        private void updateViewItem(TbChatMessages msg) {
            // Per-type state that must be refreshed on every bind (image progress, voice width,
            // unread dot), followed by the send status and the avatar shared by all rows.
            switch (msg.msgType) {
                case 3:
                case 8:
                    updateImageItem(msg);
                    break;
                case 4:
                    updateRightVoiceItem(msg);
                    break;
                case 9:
                    updateLeftVoiceItem(msg);
                    break;
                default:
                    break;
            }
            updateRightStatus(msg);
            setAvatarAndName(msg, contact_avatar);
        }

        /**
         * Bubble width grows with duration. CommonUtil.getVoiceLayoutWith takes the screen width,
         * the duration and 60f, the pixel result is converted to dp, miniWidth is added, and the
         * sum becomes the LinearLayout width.
         */
        private void updateRightVoiceItem(TbChatMessages msg) {
            // The same formula runs for left rows, so equal durations give equal widths on both
            // sides.
            float x = CommonUtil.getVoiceLayoutWith(BitmapUtils.mScreenWidth, msg.duration, 60f);
            float scaledW = DensityUtil.px2dip(mContext, x) + miniWidth;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) audio_massage_bg.getLayoutParams();
            params.width = (int) scaledW;
            audio_massage_bg.setLayoutParams(params);
            updateUpLoadProgress(msg, null);
        }

        /**
         * Reattaches an upload still registered in UpLoadManager to a rebound message and points
         * its listener at the current progress view. It also gives the listener this message if it
         * has none. The cast assumes every registered listener is a ChatFileUpLoadListener.
         */
        private void updateUpLoadProgress(TbChatMessages msg, View view) {
            if (msg.upLoadProgressListener == null) {
                EntityUpLoad entityUpLoad = UpLoadManager.getInstance().get(msg.msgid);
                if (entityUpLoad != null) {
                    msg.upLoadProgressListener = entityUpLoad.mUpLoadListener;
                }
            }
            // With a null view, as right voice rows pass, the listener stays linked but stops
            // drawing progress.
            if (msg.upLoadProgressListener != null) {
                ChatFileUpLoadListener mProgressListener = (ChatFileUpLoadListener) msg.upLoadProgressListener;
                mProgressListener.setProgressView(view);
                if (mProgressListener.getMessage() == null) {
                    mProgressListener.setMessage(msg);
                }
                if (view != null) {
                    ((ProgressBar) view).setProgress(msg.progress);
                }
            }
        }

        /**
         * The unread dot shows until attachmentState is 10, which download start and playback
         * start both write.
         */
        private void updateLeftVoiceItem(TbChatMessages msg) {
            if (msg.attachmentState != 10) {
                audio_massage_unread_tip.setVisibility(View.VISIBLE);
            } else {
                audio_massage_unread_tip.setVisibility(View.GONE);
            }

            float x = CommonUtil.getVoiceLayoutWith(BitmapUtils.mScreenWidth, msg.duration, 60f);
            float scaledW = DensityUtil.px2dip(mContext, x) + miniWidth;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) audio_massage_bg.getLayoutParams();
            params.width = (int) scaledW;
            audio_massage_bg.setLayoutParams(params);
            // The icon view is saved on the message so that onStop can chain playback into this
            // row without looking the view up again.
            msg.audioAnimation = audio_massage;
        }

        /**
         * The loading bar shows only while state is 2, the value resends set before uploading.
         */
        private void updateImageItem(TbChatMessages msg) {
            if (msg.state != 2) {
                chat_message_image_send_pb.setVisibility(View.GONE);
            } else {
                chat_message_image_send_pb.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Applies only to types 2, 3 and 4. States 2 and 6 show progress, with type 3 using the
         * image bar. State 4 shows the fail icon, and any other state hides all three indicators.
         */
        private void updateRightStatus(TbChatMessages msg) {
            if (3 == msg.msgType
                    || 2 == msg.msgType
                    || 4 == msg.msgType) {
                switch (msg.state) {
                    case 2:
                    case 6:
                        if (3 == msg.msgType) {
                            imgSendPbShow(true);
                        } else {
                            sendPbShow(true);
                            imgSendPbShow(false);
                        }
                        sendPbShow(true);
                        sendFailShow(false);
                        break;
                    case 4:
                        sendFailShow(true);
                        sendPbShow(false);
                        imgSendPbShow(false);
                        break;
                    default:
                        sendPbShow(false);
                        sendFailShow(false);
                        imgSendPbShow(false);
                        break;
                }
            }
        }

        /**
         * These three helpers check for null because a given row type binds only some of the three
         * indicator views.
         */
        private void imgSendPbShow(boolean show) {
            if (chat_message_image_send_pb != null) {
                chat_message_image_send_pb.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        private void sendPbShow(boolean show) {
            if (msgSendStatePb != null) {
                msgSendStatePb.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        private void sendFailShow(boolean show) {
            if (msgSendFailStatus != null) {
                msgSendFailStatus.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Own messages use the logged-in doctor's pin and others the patient's, and the member
         * helper supplies the head URL for that pin. An empty URL, or a message whose app value
         * differs from the one checked, falls back to the patient image from inquiryDetail.
         */
        private void setAvatarAndName(TbChatMessages msg, ImageView contactAvatar) {
            if (contactAvatar != null && msg != null) {
                if (TextUtils.isEmpty(msg.from2)) {
                    return;
                }
                String pin = "";
                // The doctor profile may be missing, which leaves pin empty for the member lookup.
                if (CoreCommonUtils.isRightMsg(msg)) {
                    DocInfoEntity entity = UserHelper.getDoctorInfo();
                    if (entity != null) {
                        pin = entity.pin;
                    }
                } else {
                    pin = inquiryDetail.patient.pin;
                }
                String headUrl = ChattingMemberInfoHelper.getInstance().getMemberHeaderUrlByPin(pin);
                headUrl = JfsImgUtil.getHttpUrl(headUrl);
                // When no URL results at all, the default avatar resource for the sender's member
                // type is shown.
                if (TextUtils.isEmpty(headUrl) || !"jd.joydoctor".equals(msg.app)) {
                    headUrl = JfsImgUtil.getHttpUrl(inquiryDetail.patientImg);
                }
                int defaultAvatarResId = getDefaultAvatarResId(msg);
                if (!TextUtils.isEmpty(headUrl)) {
                    try {
                        ImageLoader.getInstance().displayHeadImage(mContext, contactAvatar, headUrl, defaultAvatarResId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        contactAvatar.setImageResource(defaultAvatarResId);
                    }
                } else {
                    contactAvatar.setImageResource(defaultAvatarResId);
                }
                // The sender name shows only in group chats, from the member helper or else
                // getDefaultName. In one-to-one chats it is hidden.
                if (message_user_name != null) {
                    if (isGroupChat) {
                        String nickName = ChattingMemberInfoHelper.getInstance().getMemberNameByPin(msg.from2);
                        if (TextUtils.isEmpty(nickName)) {
                            nickName = getDefaultName(msg);
                        }
                        message_user_name.setVisibility(View.VISIBLE);
                        message_user_name.setText(nickName);
                    } else {
                        message_user_name.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Member type 2 gets its own default avatar, and every other type gets avatar_pet_im.
         */
        private int getDefaultAvatarResId(TbChatMessages msg) {
            int defaultAvatarResId = R.drawable.avatar_pet_im;
            int type = ChattingMemberInfoHelper.getInstance().getMemberTypeByPin(msg.from2);
            if (type == 2) {
                defaultAvatarResId = R.drawable.chatting_ic_message_avatar_guanjia;
            } else if (type == 3) {
                defaultAvatarResId = R.drawable.avatar_pet_im;
            } else if (type == 1) {
                defaultAvatarResId = R.drawable.avatar_pet_im;
            } else {
                defaultAvatarResId = R.drawable.avatar_pet_im;
            }
            return defaultAvatarResId;
        }

        /**
         * Messages whose app matches the checked value get an empty default name, and others get
         * the generic user label.
         */
        private String getDefaultName(TbChatMessages msg) {
            String name = "用户";
            if ("jd.joydoctor".equals(msg.app)) {
                name = "";
            }
            return name;
        }

        /**
         * Image URLs are normalised and written back onto the message. Rows in state 2 or 4 are
         * sized from the thumbnail until imgBit exists and then from the show size, while GIF URLs
         * go to the GIF loader. Other rows with an empty url return before the click listener and
         * tags are set.
         */
        @SuppressLint({"NewApi", "DefaultLocale"})
        private void fillImageMsg(boolean left, final TbChatMessages msg, int pos) {
            // Params reset to wrap_content first, because the recycled view may still carry a
            // previous image's fixed size.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) chat_message_picture.getLayoutParams();
            param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            chat_message_picture.setLayoutParams(param);

            // Both url and thumbnailUrl are replaced by their formatted form, so later code and
            // the preview see the formatted values.
            msg.url = CoreCommonUtils.formatHealthImgUrl(msg.url);
            msg.thumbnailUrl = CoreCommonUtils.formatHealthImgUrl(msg.thumbnailUrl);
            // State 2 is set by resends and state 4 by upload failures, so these rows are drawn
            // from the locally held bitmap or thumbnail size.
            if (msg.state == 2 || msg.state == 4) {
                String url = msg.url;
                if (!TextUtils.isEmpty(url) && CoreCommonUtils.isGifImg(url)) {
                    chat_message_picture.setImageBitmap(null);
                    APICompatUtil.setBackground(chat_message_picture, null);
                    ImageLoader.getInstance().displayGifImg(chat_message_picture, msg,
                            true);
                } else {
                    if (msg.imgBit == null) {
                        param.width = msg.thumbnailWidth;
                        param.height = msg.thumbnailHeight;
                    } else {
                        param.width = msg.showWidth;
                        param.height = msg.showHeight;
                    }
                    chat_message_picture.setLayoutParams(param);
                    if (msg.imgBit != null) {
                        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), msg.imgBit);
                        APICompatUtil.setBackground(chat_message_picture, bd);
                    } else {
                        APICompatUtil.setBackground(chat_message_picture, null);

                    }
                }
            } else {
                // Rows in any other state are drawn from the url. A GIF url goes to the GIF
                // loader, and others to setImage, which may download.
                String url = msg.url;
                if (TextUtils.isEmpty(url)) {
                    APICompatUtil.setBackground(chat_message_picture, null);
                    return;
                } else {
                    if (CoreCommonUtils.isGifImg(url)) {
                        chat_message_picture.setImageBitmap(null);
                        APICompatUtil.setBackground(chat_message_picture, null);
                        ImageLoader.getInstance().displayGifImg(chat_message_picture, msg,
                                true);
                    } else {
                        setImage(param, msg, left);
                    }
                }
            }
            // Outside edit mode a tap opens the preview with the message and whether its url is a
            // GIF. In edit mode the picture is made non-clickable.
            if (!isEditMode) {
                chat_message_picture.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UIHelper.showActivityImagePreview(mContext, msg, CoreCommonUtils.isGifImg(msg.url));
                    }
                });
            }
            if (isEditMode) {
                chat_message_picture.setClickable(false);
            }
            // The ItemTag and popup menu are attached to both the picture and its container.
            setViewTag(pos, msg, false, chat_message_picture, chat_message_picture_rl);
        }

        /**
         * Outside edit mode, gives each view an ItemTag for this message and position, keeping the
         * existing tag only when both msgid and index still match. It then binds the popup menu,
         * so every tagged view also gets a menu.
         */
        private void setViewTag(int pos, TbChatMessages msg, boolean isAudio, View... views) {
            if (!isEditMode) {
                for (View view : views) {
                    Object viewTag = view.getTag();
                    if (!(viewTag instanceof ItemTag)) {
                        ItemTag itemTag = new ItemTag();
                        itemTag.index = pos;
                        itemTag.msg = msg;
                        view.setTag(itemTag);
                    } else {
                        ItemTag itemTag = (ItemTag) viewTag;
                        // Replacing the tag object, rather than editing it, keeps a tag already
                        // handed to a listener unchanged.
                        if (!itemTag.msg.msgid.equals(msg.msgid) || itemTag.index != pos) {
                            itemTag = new ItemTag();
                            itemTag.index = pos;
                            itemTag.msg = msg;
                            view.setTag(itemTag);
                        }
                    }
                    setMenuDialog(view, pos);
                }
            }
        }

        /**
         * Sizes the picture from the thumbnail until a decoded bitmap exists, then from the show
         * size.
         */
        private void setImage(RelativeLayout.LayoutParams param, TbChatMessages msg, boolean left) {
            if (msg.imgBit == null) {
                param.width = msg.thumbnailWidth;
                param.height = msg.thumbnailHeight;
            } else {
                param.width = msg.showWidth;
                param.height = msg.showHeight;
            }
            chat_message_picture.setLayoutParams(param);
            if (msg.imgBit != null) {
                BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), msg.imgBit);
                APICompatUtil.setBackground(chat_message_picture, bd);
            } else {
                // Without a bitmap, a dark placeholder background is set and MessageImageUtil
                // loads the url, receiving the adapter, the progress bar and the message.
                chat_message_picture.setBackgroundResource(R.color.chatting_medium_black);
                MessageImageUtil.loadUrlImage(mContext, ChattingMessageListAdapter.this,
                        chat_message_image_send_pb, msg);
            }
        }

        /**
         * Shows smileyMsg rather than raw content, then lets TextViewURLHandler process the links
         * in the text view.
         */
        private void fillTextMsg(boolean left, TbChatMessages msg, int pos) {
            chat_message.setText(msg.smileyMsg);

            setViewTag(pos, msg, false, chat_message);
            TextViewURLHandler.handleTextViewURL(mContext, chat_message);
        }

        /**
         * Tapping the card asks VideoCallDelegate to start a video call for this message's
         * diag_id.
         */
        private void fillVideoCallReminder(final TbChatMessages msg) {
            viewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoCallDelegate.doRaiseVideoTelephony(inquiryDetail, msg.diag_id, mContext);
                }
            });
        }

        /**
         * Video status rows show raw content with no smiley formatting, but get the same tag, menu
         * and link handling as text.
         */
        private void fillVideoStatus(boolean left, TbChatMessages msg, int pos) {
            chat_message.setText(msg.content);
            setViewTag(pos, msg, false, chat_message);
            TextViewURLHandler.handleTextViewURL(mContext, chat_message);
        }

        /**
         * Opens the scale detail page for this diag and the patient's pin. It does nothing when
         * the layout lacks the click area.
         */
        private void fillDoctorScaleCard(final TbChatMessages msg, int pos) {
            if (diag_lookup == null) {
                return;
            }
            diag_lookup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "https://h5.example/doctor-pet/doctor-scale/details?diagId=" + msg.diag_id
                            + "&userPin=" + inquiryDetail.patient.pin;
                    toWebView(url);
                }
            });
        }

        /**
         * Shows the duration followed by a double quote (12 displays as 12"), feeds the stored
         * mFFtData to the visualizer and resets the animation for this position.
         */
        private void fillVoiceMsg(final boolean left, final TbChatMessages msg, int pos) {
            this.audioPlayTime.setText(msg.duration + "\"");
            visualizerView.setLeft(left);
            visualizerView.initVisualizeFFT(msg.mFFtData);
            initPlayRecordingAudioAnimation(audio_massage, left, pos);
            // Outside edit mode a tap first requests permissions. Once they are granted, it resets
            // the previous item, takes the row index from the ItemTag and plays. Incoming rows use
            // msg.audioAnimation and outgoing rows the holder's icon.
            if (!isEditMode) {
                audio_massage_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        PermissionUtil.requestCameraAndPicPermission(mContext, new PermissionCallback() {
                            @Override
                            public void onGranted(boolean isGranted) {
                                if (isGranted) {
                                    if (mCurrAnimAudioPlayingView != null) {
                                        updateItemAudioPlayStatus(mCurrAnimAudioPlayingMsgId);
                                    }
                                    Object viewTag = view.getTag();
                                    if (viewTag instanceof ItemTag) {
                                        ItemTag itemTag = (ItemTag) viewTag;
                                        // This index is the starting point from which onStop
                                        // chains to the following rows. Without an ItemTag on the
                                        // view nothing plays.
                                        mCurrPlayAudioMsgPos = itemTag.index;
                                        audio_massage.setTag(itemTag);
                                        if (left) {
                                            audioMessagePlay(msg.audioAnimation, msg, false);
                                        } else {
                                            audioMessagePlay(audio_massage, msg, false);
                                        }
                                    }
                                    return;
                                }
                                JdToast.toast(mContext.getResources().getString(R.string.chatting_permission_cancle));
                            }
                        });
                    }
                });
            }
            // The listener reads the tag only at tap time, so the ItemTag set here supplies the
            // index used above.
            setViewTag(pos, msg, true, audio_massage_bg);
        }

        /**
         * Renders diag_case as HTML and stores rx_id in the lookup tag for onClick.
         */
        private void fillRx(boolean left, final TbChatMessages msg) {
            if (!TextUtils.isEmpty(msg.diag_case)) {
                if (rx_case != null) {
                    rx_case.setText(Html.fromHtml(msg.diag_case));
                }
            }
            if (diag_lookup != null) {
                diag_lookup.setTag(msg.rx_id);
            }
            // Revoked prescriptions, as RxCardTypeHelper reports them, get the revoke arrow, the
            // revoke background and the badge.
            if (RxCardTypeHelper.getInstance().isRxRevoke(msg.rx_id)) {
                rx_arrow.setImageResource(left ? R.drawable.chatting_item_left_rx_arrow_revoke
                        : R.drawable.chatting_right_item_rx_arrow_revoke);
                rx_layout.setBackgroundResource(R.drawable.chatting_item_r_rx_top_revoke);
                rx_revoke.setVisibility(View.VISIBLE);
            } else {
                rx_arrow.setImageResource(left ? R.drawable.chatting_item_left_rx_arrow
                        : R.drawable.chatting_right_item_rx_arrow);
                rx_layout.setBackgroundResource(R.drawable.chatting_item_r_rx_top);
                rx_revoke.setVisibility(View.GONE);
                // Each bind of a non-revoked card asks for a status check of every prescription id
                // in the list.
                ChattingMessageListAdapter.this.refreshRxRevokeStatus();
            }
        }

        /**
         * content holds a JSON array of medicine names. Example: ["A","B"] gives a count of 2
         * followed by A、B。, with the separator turning into the final mark after the last name.
         * Malformed JSON makes Gson throw.
         */
        private void fillConsultSummary(final TbChatMessages msg) {
            if (!TextUtils.isEmpty(msg.diag_case)) {
                if (rx_case != null) {
                    rx_case.setText(Html.fromHtml(msg.diag_case));
                }
            }

            // Only layouts that have a medicines view parse the list, and an empty or null list
            // leaves that view's text unchanged.
            if (medicines != null) {
                Gson gson = new Gson();
                List<String> goodsList = gson.fromJson(msg.content, new TypeToken<List<String>>() {
                }.getType());
                if (goodsList != null && !goodsList.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("用药建议(共");
                    sb.append(goodsList.size());
                    sb.append("种药品) : ");
                    for (int i = 0; i < goodsList.size(); i++) {
                        sb.append(goodsList.get(i));
                        sb.append((i == goodsList.size() - 1) ? "。" : "、");
                    }
                    medicines.setText(sb.toString());
                }
            }

            if (diag_lookup != null) {
                diag_lookup.setTag(msg.rx_id);
            }
        }

        /**
         * Renders content as HTML and stores medicalRecordsUrl in the lookup tag that onClick
         * opens.
         */
        private void fillBookingCard(TbChatMessages msg) {
            if (!TextUtils.isEmpty(msg.content)) {
                if (rx_case != null) {
                    rx_case.setText(Html.fromHtml(msg.content));
                }
            }
            if (diag_lookup != null) {
                diag_lookup.setTag(msg.medicalRecordsUrl);
            }
        }

        /**
         * Handles two template ids. The wait-confirm card picks one of two texts by referDiagType,
         * with content inserted as highlighted HTML. The rejected card shows fixed text. Any other
         * template id leaves rx_case untouched.
         */
        private void fillTransferWaitConfirmCard(TbChatMessages msg) {
            if (CardNativeIdType.MSG_KIND_TRANSFER_WAIT_CONFIRM.equals(msg.templateId)) {
                if (msg.referDiagType == 2) {
                    // 自动转诊
                    if (!TextUtils.isEmpty(msg.content)) {
                        String text = "系统检测到您处于忙碌状态，为减少用户问诊等待时间，系统将为用户自动转诊至 <font color=\"#FFB135\">"
                                + msg.content + "</font>其他医生";
                        rx_case.setText(Html.fromHtml(text));
                    } else {
                        rx_case.setText("");
                    }
                } else {
                    // 主动转诊
                    if (!TextUtils.isEmpty(msg.content)) {
                        String text = "转诊申请已发送给用户，待用户确认后，系统会自动转诊到 <font color=\"#FFB135\">"
                                + msg.content + "</font>。 ";
                        rx_case.setText(Html.fromHtml(text));
                    } else {
                        rx_case.setText("");
                    }
                }
            } else if (CardNativeIdType.MSG_KIND_TRANSFER_REJECTED.equals(msg.templateId)) {
                rx_case.setText("用户已经拒绝转诊，请继续提供问诊服务");
            }
        }

        /**
         * content is a JSON list of history entries. Only the first two are previewed, as a role
         * label plus the body, with voice and image bodies shown as placeholders. An empty or null
         * list shows the no-records text and hides the second line and the show-all link.
         */
        @SuppressLint("SetTextI18n")
        private void fillTransferChatHistoryCard(final TbChatMessages msg) {
            diag_name.setText(msg.diag_name + " | " + (msg.diag_sex == 1 ? "男" : "女") + " | " + msg.diag_age);
            rx_case.setText(msg.medicalRecordsUrl);

            Gson gson = new Gson();
            // Gson returns null for empty content, and that case takes the no-records branch.
            final List<ChattingHistoryEntity> list = gson.fromJson(msg.content, new TypeToken<List<ChattingHistoryEntity>>() {
            }.getType());
            diag_sex.setVisibility(View.VISIBLE);
            if (list == null || list.size() < 1) {
                diag_sex.setText("无沟通记录");
                diag_age.setVisibility(View.GONE);
                diag_case.setVisibility(View.GONE);
            } else {
                diag_case.setVisibility(View.VISIBLE);
                ChattingHistoryEntity chattingHistoryEntity = list.get(0);
                // The role label comes from the entry's from.app value compared with the doctor
                // app string.
                String nameStr = "jd.joydoctor".equals(chattingHistoryEntity.from.app) ? "医生：" : "患者：";
                String body = "voice".equals(chattingHistoryEntity.body.type) ? "[语音]" : chattingHistoryEntity.body.content;
                body = "image".equals(chattingHistoryEntity.body.type) ? "[图片]" : body;
                diag_sex.setText(nameStr + body);
                if (list.size() >= 2) {
                    diag_age.setVisibility(View.VISIBLE);
                    final ChattingHistoryEntity chattingHistoryEntity2 = list.get(1);
                    String nameStr2 = "jd.joydoctor".equals(chattingHistoryEntity2.from.app) ? "医生：" : "患者：";
                    String body2 = "voice".equals(chattingHistoryEntity2.body.type) ? "[语音]" : chattingHistoryEntity2.body.content;
                    body2 = "image".equals(chattingHistoryEntity2.body.type) ? "[图片]" : body2;
                    diag_age.setText(nameStr2 + body2);
                } else {
                    diag_age.setVisibility(View.GONE);
                }

                // Show-all opens ChattingHistoryDialog with the whole content. The cast needs
                // mContext to be an AppCompatActivity.
                diag_case.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChattingHistoryDialog.newInstance(msg.content).show(((AppCompatActivity) mContext).
                                getSupportFragmentManager(), ChattingHistoryDialog.class.getSimpleName());

                    }
                });
            }
        }

        /**
         * Fills the diag card from two possible sources, then the description, the picture grid,
         * the description label and the transfer-history block.
         */
        private void fillDiag(final TbChatMessages msg) {
            // A type 5 row has the right-hand diag layout, which holds none of the views below.
            if (null == tvDiagDesc) return;
            // When customJsonData contains all three pet keys, the first array element supplies
            // kind, sex and age for the name line. Sex values 1 and 2 map to two labels and any
            // other value to the unknown label. Parse errors are printed and the line is left as
            // it was.
            if (!TextUtils.isEmpty(msg.customJsonData) && msg.customJsonData.contains("petSex")
                    && msg.customJsonData.contains("petAge") && msg.customJsonData.contains("petKind")) {
                try {
                    JSONArray jsonArray = new JSONArray(msg.customJsonData);
                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                    int petSex = jsonObject.getInt("petSex");
                    String petAge = jsonObject.getString("petAge");
                    String petKind = jsonObject.getString("petKind");

                    String petSexShow = 1 == petSex ? "弟弟" : 2 == petSex ? "妹妹" : "性别未知";
                    tvDiagName.setText(petKind + "(" + petSexShow + " " + petAge + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Otherwise the name, the patient's age string from inquiryDetail and the sex
                // label are used. A diag_sex other than 1 or 2 leaves the sex view as it was.
                if (!TextUtils.isEmpty(msg.diag_name))
                    tvDiagName.setText(msg.diag_name);

                diag_age.setText(inquiryDetail.patient.getAgeString());
                if (1 == msg.diag_sex) {
                    diag_sex.setText(R.string.chatting_sex_male);
                } else if (2 == msg.diag_sex) {
                    diag_sex.setText(R.string.chatting_sex_female);
                }

            }

            if (!TextUtils.isEmpty(msg.diag_case)) {
                tvDiagDesc.setText(msg.diag_case);
            } else {
                tvDiagDesc.setText("");
            }

            // diseasePic is comma-separated: "a,b,c" shows a tip for 3 pictures and a grid adapter
            // over the three strings.
            if (null != detailList) {
                if (!TextUtils.isEmpty(msg.diseasePic)) {
                    tvDiagPicListTip.setVisibility(View.VISIBLE);
                    // split never returns an empty array for a non-empty string, so the grid
                    // branch is the one taken here.
                    String[] strings = msg.diseasePic.split(",");
                    tvDiagPicListTip.setText("共" + strings.length + "张图，点击查看大图");
                    ArrayList<String> pictureList = new ArrayList<>();
                    Collections.addAll(pictureList, strings);
                    if (pictureList.size() > 0) {
                        detailList.setVisibility(View.VISIBLE);
                        ChattingPictureAdapter myAdapter = new ChattingPictureAdapter(mContext, pictureList);
                        detailList.setAdapter(myAdapter);
                    } else {
                        detailList.setVisibility(View.GONE);
                    }
                } else {
                    tvDiagPicListTip.setVisibility(View.GONE);
                    detailList.setVisibility(View.GONE);
                }
            }

            // Combines the two type fields into one code. Service type 2 with business type 22
            // gives 20022, the only value that switches the label below.
            int code = msg.diag_service_type * 10000 + msg.diag_business_type;

            boolean isEvaluate = (code == 20022);

            // The label switches between the evaluation heading and the condition heading, based
            // on that single code value.
            tvDiseaseDesc.setText(isEvaluate ? "测评内容：" : "病情描述：");

            Log.e("gt", " transfer msg:" + msg.latestSession);
            // latestSession holds the same JSON history format as the transfer card. An empty
            // value hides the whole transfer block.
            if (TextUtils.isEmpty(msg.latestSession)) {
                leftTransferLl.setVisibility(View.GONE);
            } else {
                Gson gson = new Gson();
                List<ChattingHistoryEntity> list = gson.fromJson(msg.latestSession, new TypeToken<List<ChattingHistoryEntity>>() {
                }.getType());
                // The first entry fills the upper line and the second the lower line, each
                // labelled by its own from.app. With fewer than two entries the lower line is
                // hidden.
                if (list != null && list.size() >= 1) {
                    leftTransferLl.setVisibility(View.VISIBLE);
                    leftTransferPatientLl.setVisibility(View.VISIBLE);
                    ChattingHistoryEntity chattingHistoryEntity = list.get(0);
                    String nameStr = "jd.joydoctor".equals(chattingHistoryEntity.from.app) ? "医生：" : "用户：";
                    String body = "voice".equals(chattingHistoryEntity.body.type) ? "[语音]" : chattingHistoryEntity.body.content;
                    body = "image".equals(chattingHistoryEntity.body.type) ? "[图片]" : body;
                    leftTransferPatientTv.setText(nameStr);
                    leftTransferPatientContentTv.setText(body);
                }

                if (list == null || list.size() < 2) {
                    leftTransferDoctorLl.setVisibility(View.GONE);
                } else {
                    leftTransferDoctorLl.setVisibility(View.VISIBLE);
                    ChattingHistoryEntity chattingHistoryEntity = list.get(1);
                    String nameStr = "jd.joydoctor".equals(chattingHistoryEntity.from.app) ? "医生：" : "用户：";
                    String body = "voice".equals(chattingHistoryEntity.body.type) ? "[语音]" : chattingHistoryEntity.body.content;
                    body = "image".equals(chattingHistoryEntity.body.type) ? "[图片]" : body;
                    leftTransferDoctorTv.setText(nameStr);
                    leftTransferDoctorContentTv.setText(body);
                }

                // The detail link opens ChattingHistoryDialog with the full latestSession, which
                // again needs an AppCompatActivity context.
                leftTransferDetailTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChattingHistoryDialog.newInstance(msg.latestSession).show(((AppCompatActivity) mContext).
                                getSupportFragmentManager(), ChattingHistoryDialog.class.getSimpleName());
                    }
                });
            }
        }

        /**
         * An empty date or organisation shows a dash. Both click views get the report URL for
         * onClick.
         */
        private void fillPhysicalTemplate(TbChatMessages msg) {
            // A type 14 row has the right-hand diag layout, which holds none of the physical views.
            if (null == physicalDate) return;
            physicalDate.setText(mContext.getString(
                    R.string.chatting_physical_date_template,
                    TextUtils.isEmpty(msg.physicalDate) ? "-" : msg.physicalDate));
            physicalOrg.setText(mContext.getString(
                    R.string.chatting_physical_org_template,
                    TextUtils.isEmpty(msg.physicalOrg) ? "-" : msg.physicalOrg));
            physicalLookup.setTag(msg.medicalRecordsUrl);
            physicalCardInfo.setTag(msg.medicalRecordsUrl);
        }

        /**
         * Shows the package count and opens the welfare rule screen with count as a string and
         * expiredTime as extras.
         */
        private void fillFreeInquiryTemplateView(final TbChatMessages msg) {
            String msgCountStr = mContext.getResources().getString(R.string.chatting_diag_count_desc, msg.packageNum);
            tvDiagCountDesc.setText(msgCountStr);
            if(freeInquiryContentView!=null){
                freeInquiryContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, WelfareRoleIntroActivity.class);
                        intent.putExtra("count", String.valueOf(msg.packageNum));
                        intent.putExtra("expiredTime", msg.expiredTime);
                        // FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, which
                        // needs it to start an activity.
                        if (!(mContext instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        mContext.startActivity(intent);
                    }
                });
            }
        }

        /**
         * customJsonData is a JSON array. Each element is mapped, but only the last one is kept,
         * so the card shows the final product. Exceptions from parsing or display are printed.
         */
        private void fillLeftTemplateProductDetailsView(final TbChatMessages msg) {
            try {
                if (!TextUtils.isEmpty(msg.customJsonData)) {
                    JSONArray jsonArray = new JSONArray(msg.customJsonData);
                    if (jsonArray.length() == 0) {
                        return;
                    }
                    SendProductBean bean = null;
                    // An empty array returns early and leaves the previous tag, name and image on
                    // the recycled view.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        bean = mapToSendProductBean(jsonObject.toString());
                    }
                    if (bean != null) {
                        // The product URL is built from the skuId and stored in the layout tag,
                        // where onClick expects it to start with http.
                        String url = mContext.getString(R.string.chatting_send_product_url, String.valueOf(bean.skuId));
                        productLayout.setTag(url);
                        productName.setText(bean.skuName);
                        ImageLoader.getInstance().displayImage(productImage, JfsImgUtil.getHttpUrl(bean.skuPic));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears old product views first because the row is recycled, then adds one inflated view
         * per array element. Only JSONException is caught.
         */
        private void fillSendProductView(final TbChatMessages msg) {
            if (productList != null) {
                // Clearing runs before parsing, so a missing or empty JSON array leaves the list
                // empty rather than showing stale products.
                productList.removeAllViews();
            }
            try {
                if (!TextUtils.isEmpty(msg.customJsonData)) {
                    JSONArray jsonArray = new JSONArray(msg.customJsonData);
                    if (jsonArray.length() == 0) {
                        return;
                    }
                    if (productList == null) {
                        return;
                    }
                    // Each element is serialised back to text and mapped by Gson, so one view is
                    // built per product in array order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final SendProductBean bean = mapToSendProductBean(jsonObject.toString());
                        productList.addView(getProductLayout(bean));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Inflates with no parent, so the item root's layout_* attributes are ignored and the
         * LinearLayout supplies default params on addView.
         */
        private View getProductLayout(final SendProductBean product) {
            LayoutInflater laterInflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = laterInflate.inflate(R.layout.chatting_item_list_product, null);
            ImageView productImage = (ImageView) view.findViewById(R.id.item_product_icon);
            TextView productName = (TextView) view.findViewById(R.id.item_product_name);
            TextView productPrice = (TextView) view.findViewById(R.id.item_product_price);

            ImageLoader.getInstance().displayImage(productImage, JfsImgUtil.getHttpUrl(product.skuPic));
            productName.setText(product.skuName);
            // The price is the skuPrice value after a yuan sign, in Java's default number
            // formatting.
            productPrice.setText("￥" + String.valueOf(product.skuPrice));
            // A tap opens cpsUrl, or the sku URL built from skuId when cpsUrl is empty.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = product.cpsUrl;
                    if (TextUtils.isEmpty(url)) {
                        url = mContext.getString(R.string.chatting_send_product_url, String.valueOf(product.skuId));
                    }
                    toWebView(url);
                }
            });
            return view;
        }

        /**
         * Shows the title and subtitle, and opens the follow-up patient detail page for
         * taskGroupId. A null bean leaves the recycled views unchanged.
         */
        private void fillFollowupFollowupView(final TbChatMessages msg) {
            final FollowupCardBean bean = mapToFollowupCardBean(msg.customJsonData);
            if (bean == null) {
                return;
            }
            diag_name.setText(bean.title);
            medicines.setText(bean.subtitle);
            if (diag_lookup != null) {
                diag_lookup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://h5.example/app/follow_up_patient_detail/" + bean.taskGroupId;
                        toWebView(url);
                    }
                });
            }
        }

        /**
         * Icon from templateId and itemType, with the subtitle hidden when empty. The lookup area
         * and the detail text share one listener, which builds the URL from the bean and the
         * message's patient id.
         */
        private void fillRightFollowupWhiteView(final TbChatMessages msg) {
            final FollowupCardBean bean = mapToFollowupCardBean(msg.customJsonData);
            if (bean == null) {
                return;
            }
            chat_message_picture.setImageResource(mapTemplateIdToFollowupIcon(msg.templateId, bean.itemType));
            diag_name.setText(bean.title);
            if (TextUtils.isEmpty(bean.subtitle)) {
                medicines.setVisibility(View.GONE);
            } else {
                medicines.setVisibility(View.VISIBLE);
                medicines.setText(bean.subtitle);
            }
            // The URL is built at tap time, so buildFollowupDetailUrl reads the message's patient
            // when the tap happens.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = buildFollowupDetailUrl(bean.jumpUrl, bean.itemType,
                            msg.patient.getPatientId(), msg.templateId, bean.toolId, bean.ticketId);
                    toWebView(url);
                }
            };
            if (diag_lookup != null) {
                diag_lookup.setOnClickListener(listener);
            }
            if (tvCheckDetail != null) {
                tvCheckDetail.setOnClickListener(listener);
            }
        }

        /**
         * Same as the right-side version apart from the layout it binds into: left avatar, same
         * icon mapping and same URL building.
         */
        private void fillLeftFollowupWhiteView(final TbChatMessages msg) {
            final FollowupCardBean bean = mapToFollowupCardBean(msg.customJsonData);
            if (bean == null) {
                return;
            }
            chat_message_picture.setImageResource(mapTemplateIdToFollowupIcon(msg.templateId, bean.itemType));
            diag_name.setText(bean.title);
            if (TextUtils.isEmpty(bean.subtitle)) {
                medicines.setVisibility(View.GONE);
            } else {
                medicines.setVisibility(View.VISIBLE);
                medicines.setText(bean.subtitle);
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = buildFollowupDetailUrl(bean.jumpUrl, bean.itemType,
                            msg.patient.getPatientId(), msg.templateId, bean.toolId, bean.ticketId);
                    toWebView(url);
                }
            };
            if (diag_lookup != null) {
                diag_lookup.setOnClickListener(listener);
            }
            if (tvCheckDetail != null) {
                tvCheckDetail.setOnClickListener(listener);
            }
        }

        /**
         * Shows the tipMsg that formatTipMsg computed on insertion, and only when it is non-empty.
         */
        private void fillSystemTipMsg(TbChatMessages msg) {
            if (systemTipText != null) {
                if (msg != null) {
                    if (!TextUtils.isEmpty(msg.tipMsg)) {
                        systemTipText.setText(msg.tipMsg);
                    }
                }
            }
        }

        /**
         * Builds the recall notice, quoting the sender's member name when one is known. A message
         * without from2 leaves the text unchanged.
         */
        private void fillRecokeMsg(final TbChatMessages msg) {
            if (systemTipText != null && msg != null) {
                if (TextUtils.isEmpty(msg.from2)) {
                    return;
                }
                String name = ChattingMemberInfoHelper.getInstance().getMemberNameByPin(msg.from2);
                StringBuilder sb = new StringBuilder();
                if (TextUtils.isEmpty(name)) {
                    sb.append("撤回了一条消息");
                } else {
                    sb.append("\"");
                    sb.append(name);
                    sb.append("\"");
                    sb.append("撤回了一条消息");
                }
                systemTipText.setText(sb.toString());
            }
        }

        /**
         * The re-edit link shows only for text messages still inside the two-minute window, and
         * puts the original content back into the input through mUiUtilMsgList.
         */
        private void fillMyRecokeMsg(final TbChatMessages msg) {
            if (reEditText != null && msg != null) {
                // The window is checked at bind time, so the link stays visible until the row is
                // bound again.
                if (CoreCommonUtils.isTextChatMsg(msg) && DateTimeUtils.compareDatetimeBetweenNMinutes(msg.datetime, ServerTime.getServerTime(), 2)) {
                    reEditText.setVisibility(View.VISIBLE);
                    reEditText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = msg.content;
                            if (mUiUtilMsgList != null) {
                                mUiUtilMsgList.setEditText(text);
                            }
                        }
                    });
                } else {
                    reEditText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows the time row's showDatetime when it is set, and otherwise leaves the recycled text
         * as it was.
         */
        private void fillDataTimeMsg(TbChatMessages msg) {
            if (message_time != null) {
                if (msg != null && !TextUtils.isEmpty(msg.showDatetime)) {
                    message_time.setText(msg.showDatetime);
                }
            }
        }

        //endregion
    }

}
