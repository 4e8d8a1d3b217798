/*
 * Shows a sent invitation card for an offline follow-up visit by copying the message's content
 * text into a text view. The title view is looked up, but setupContentView does not change it.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight

/**
 * MessageRightOfflineInquiryHolder
 * 描述： 线下复诊邀请卡片
 */
class MessageRightOfflineInquiryHolder(inflate: LayoutInflater, view: View, messageController: JDHChatMessageController) : JDHMessageVHBaseRight(inflate, view, messageController) {
    private var tvCardTitle: TextView? = null
    private var tvCardContent: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_offline_inquiry;
    }

    override fun initContentViews(contentView: View?) {
        if (null != contentView) {
            tvCardTitle = contentView.findViewById(R.id.tv_offline_inquiry_title)
            tvCardContent = contentView.findViewById(R.id.tv_offline_inquiry_content)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        // Reads the CustomMessage's data map, not chatInfo. A null message, another message type
        // or missing content leaves the text view unchanged.
        if (chatMessage != null && chatMessage.baseMessage is CustomMessage) {
            val customMessage = chatMessage.baseMessage as CustomMessage?
            val chatInfo = customMessage?.data
            if (chatInfo != null && null != chatInfo["content"]) {
                // The content value is shown via toString(), so a non-string value appears in its
                // text form.
                var json: String? = chatInfo["content"]?.toString()
                if (null != tvCardContent) {
                    tvCardContent?.setText(json)
                }
            }
        }
    }
}
