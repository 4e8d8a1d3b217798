/*
 * Pulls a batch of history messages for one consultation session, to catch messages that were
 * missed while offline. Pulls are throttled to one per PULL_MESSAGE_INTERVEL and allow only one
 * pull in flight at a time. The session id comes from the inquiry detail, and the peer pin is
 * Base64-decoded from the patient's pin. onResume and checkLostChatMessage both start a pull. A
 * non-empty result goes to the OnFindLostChatMessageListener.
 */
package com.jd.dh.chatting_shougang.helper;

import android.text.TextUtils;
import android.util.Log;

import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.chatting_shougang.utils.EncryptUtils;
import com.jd.dh.common.utils.UserUtils;

import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tools.ChatMessageRepository;

/**
 * 离线消息的拉取功能
 */
public class ChatMessageDelegate {

    /**
     * 消息拉取间隔
     */
    public static final long PULL_MESSAGE_INTERVEL = 1000 * 60 * 5;

    /**
     * 上次消息拉取的时间戳
     */
    private long messagePullTimestamp = -1;

    /**
     * 消息仓库，用此类拉消息
     */
    private static ChatMessageRepository chatMessageRepository;

    /**
     * 是否在消息拉取过程中
     */
    private boolean inPullMessageProcess;

    private OnFindLostChatMessageListener onFindLostChatMessageListener;

    /**
     * sid and to stay null when the constructor gets a null inquiryDetail, and then no request is
     * sent.
     */
    private String sid, to;

    private InquiryDetailEntity inquiryDetail;

    public interface OnFindLostChatMessageListener {
        /**
         * 找到了离线消息
         *
         * @param messages
         */
        void onFindLostChatMessage(List<TbChatMessages> messages);
    }

    public ChatMessageDelegate(InquiryDetailEntity inquiryDetail) {
        // The repository field is static, so each new delegate replaces the instance that every
        // delegate uses.
        chatMessageRepository = new ChatMessageRepository();
        this.inquiryDetail = inquiryDetail;
        if (this.inquiryDetail != null) {
            sid = inquiryDetail.sid;
            to = EncryptUtils.getBase64Decode(inquiryDetail.patient.pin);
        }
    }

    public void onResume() {
        pullHistoryChatMessage();
    }

    public void checkLostChatMessage() {
        pullHistoryChatMessage();
    }

    public void onPause() {

    }

    public void setOnFindLostChatMessageListener(OnFindLostChatMessageListener listener) {
        this.onFindLostChatMessageListener = listener;
    }

    /**
     * 拉取历史消息
     * 如果【当前时间】与【上次消息拉取的时间】之间的差小于{@link #PULL_MESSAGE_INTERVEL}，则直接跳出。
     * 确保消息已经都进入到消息库里
     */
    private void pullHistoryChatMessage() {
        if (MyInfo.mMy == null || TextUtils.isEmpty(MyInfo.mMy.pin)) return;
        // The timestamp starts at -1, so the first call always passes. After that, calls within
        // 300000 ms (five minutes) of the last recorded pull return early.
        if ((System.currentTimeMillis() - messagePullTimestamp) < PULL_MESSAGE_INTERVEL) return;
        if (inPullMessageProcess) return;
        // The flag and timestamp are set before the async request starts, so calls made while it
        // is running return immediately.
        inPullMessageProcess = true;
        messagePullTimestamp = System.currentTimeMillis();
        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(to)) {
            chatMessageRepository.asyncPullHistoryMessage(sid,
                UserUtils.getWJLoginHelper().getPin(), to, null, 50,
                new ChatMessageRepository.ChatMessagePullListener() {
                    @Override
                    public void onPullMessageSuccess(List<TbChatMessages> messages) {
                        Log.e("JIMCore", "找到丢失的消息数量：" + (messages == null ? 0 : messages.size()));
                        inPullMessageProcess = false;
                        // The timestamp is reset on completion, so the interval is counted from
                        // when the pull ends. A pull that started at t and finished at t+2s allows
                        // the next pull at t+302s.
                        messagePullTimestamp = System.currentTimeMillis();
                        // A null or empty result is logged but not reported to the listener.
                        if (messages == null || messages.size() <= 0) return;
                        if (onFindLostChatMessageListener != null) onFindLostChatMessageListener.onFindLostChatMessage(messages);
                    }

                    @Override
                    public void onPullMessageFailure(Throwable t) {
                        Log.e("JIMCore", "拉取历史消息失败...");
                        inPullMessageProcess = false;
                        messagePullTimestamp = System.currentTimeMillis();
                    }
                });
        }
    }
}
