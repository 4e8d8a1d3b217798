package com.jd.dh.chatting_shougang.callback;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.chatting_shougang.chat.DdMessageTypeManager;
import com.jd.dh.uichat_list.adapter.holder.JDHBaseChatMessageViewHolder;
import com.jd.jdh_chat.ui.callback.JDHChatMessageCallback;
import com.jd.jdh_chat.ui.controller.JDHChatMessageController;
import com.jd.jdh_chat.ui.entry.JDHChatMessage;

/**
 * Joins the pet cards to the chat SDK: every message is typed by DdMessageTypeManager against the
 * current inquiry, and the types it knows get its holders. Video keys are resolved by the SDK's
 * own callback.
 */
public class MessageCallBack extends JDHChatMessageCallback {

    private InquiryDetailEntity inquiryDetail;

    public MessageCallBack(Activity activity) {
    }

    /**
     * The page passes each refreshed inquiry, so card sides follow the current patient and doctor.
     */
    public void setInquiryDetail(InquiryDetailEntity inquiryDetail) {
        this.inquiryDetail = inquiryDetail;
    }

    @Override
    public void formatMessageType(JDHChatMessage message) {
        if (inquiryDetail != null) {
            DdMessageTypeManager.INSTANCE.formatMessageType(message, inquiryDetail);
        }
    }

    @Override
    public JDHBaseChatMessageViewHolder getMessageViewHolder(LayoutInflater inflater, ViewGroup parent, int messageType,
            JDHChatMessageController controller) {
        return DdMessageTypeManager.INSTANCE.getMessageViewHolder(inflater, parent, messageType, controller);
    }
}
