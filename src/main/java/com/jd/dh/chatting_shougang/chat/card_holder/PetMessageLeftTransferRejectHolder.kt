/*
 * Renders a left-side notice that a referral was declined. It inflates its own layout, caches the
 * tip text view, and binds the same fixed text for every message.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.jd.dh.R
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseLeft

class PetMessageLeftTransferRejectHolder(
        inflate: LayoutInflater,
        v: View,
        messageController: JDHChatMessageController
) : JDHMessageVHBaseLeft(inflate, v, messageController) {

    var tipTv: TextView? = null
    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_left_transfer_reject
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            tipTv = contentView.findViewById(R.id.holder_left_reject_transfer_tip_tv)
        }
    }

    override fun setupContentView(view: View, chatMessage: JDHChatMessage?) {
        // The message argument is ignored, so the shown text never depends on message content.
        tipTv?.text = "用户已经拒绝转诊，请继续提供问诊服务"
    }
}
