/*
 * Shows a CustomMessage's content as text in a right-side bubble that uses the call-status layout.
 * initContentViews looks up the text view once, and setupContentView copies the message content
 * into it on each bind.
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
 * 右，音视频通话状态
 */
class MessageRightVideoCallStatusHolder(inflate: LayoutInflater, v: View,
                                        messageController: JDHChatMessageController) : JDHMessageVHBaseRight(inflate, v, messageController) {

    private var contextTv: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_video_call_status
    }

    override fun initContentViews(contentView: View?) {
        contentView?.apply {
            contextTv = findViewById(com.jd.dh.R.id.chat_message_content_right_tv)
        }
    }

    /**
     * A null message or a message that is not a CustomMessage leaves the text view untouched, so
     * it keeps whatever text it held before.
     */
    override fun setupContentView(contentView: View, baseMessage: JDHChatMessage?) {
        if (baseMessage != null && baseMessage.baseMessage is CustomMessage) {
            val message = baseMessage.baseMessage as CustomMessage
            contextTv?.text = message.content
        }
    }

}
