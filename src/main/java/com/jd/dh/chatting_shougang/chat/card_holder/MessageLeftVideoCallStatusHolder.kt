/*
 * Shows a video-call status message on the left side by copying a CustomMessage's content into a
 * single TextView, using the same base-holder sequence of layout, view lookup and bind.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.jd.dh.R
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseLeft

/**
 * 视频通话状态消息消息holder
 */
class MessageLeftVideoCallStatusHolder(
    inflate: LayoutInflater,
    v: View,
    messageController: JDHChatMessageController
) : JDHMessageVHBaseLeft(inflate, v, messageController) {

    private var contextTv: TextView? = null
    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_left_video_call_status
    }

    override fun initContentViews(contentView: View?) {
        contentView?.let {
            contextTv = it.findViewById(R.id.chat_message_content_left_tv)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        // Only a non-null CustomMessage writes the text; any other message leaves the TextView
        // showing whatever it last held.
        if (chatMessage != null && chatMessage.baseMessage is CustomMessage) {
            val msg = chatMessage.baseMessage as CustomMessage
            contextTv?.text = msg.content
        }
    }

}
