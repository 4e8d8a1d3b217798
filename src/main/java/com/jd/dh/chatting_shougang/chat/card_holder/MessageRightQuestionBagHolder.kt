/*
 * Shows a sent consultation-package card asking for confirmation. The content text comes from the
 * message's data map, and an expiry line built from chatInfo's expiredTime is shown only when that
 * value is a Double. The expiry view is hidden at the start of each bind and made visible only
 * when a valid expiry is found.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.common.utils.DateTimeUtils
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight
import java.util.Date

/**
 * MessageRightQuestionBagHolder
 * 描述：医生向患者发送的 消息问诊包 是否确认的卡片
 */
class MessageRightQuestionBagHolder(inflate: LayoutInflater, view: View, messageController: JDHChatMessageController) : JDHMessageVHBaseRight(inflate, view, messageController) {
    private var tvCardContent: TextView? = null
    private var tvExpiredTime: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_question_bag
    }

    override fun initContentViews(contentView: View?) {
        if (null != contentView) {
            tvCardContent = contentView.findViewById(R.id.tv_question_bag_content)
            tvExpiredTime = contentView.findViewById(R.id.tv_question_bag_expired)
        }

    }

    /**
     * Nothing is bound unless the base message is a CustomMessage. Content and expiry are read
     * from two different maps, data and chatInfo.
     */
    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        if (chatMessage?.baseMessage is CustomMessage) {
            val customMessage = chatMessage?.baseMessage as CustomMessage?
            val data = customMessage?.data
            if (data != null && null != data.get("content")) {
                var json: String? = data.get("content")?.toString()
                if (null != tvCardContent) {
                    tvCardContent?.setText(json)
                }
            }

            // Hidden first so that a view reused from a message with an expiry does not keep
            // showing it.
            tvExpiredTime?.visibility = View.GONE
            customMessage?.chatInfo?.let {
                var expiredTime = it.get("expiredTime")
                // Only a Double is accepted; any other type leaves the expiry view hidden.
                if (expiredTime != null && expiredTime is Double) {
                    // The Double is truncated to a Long and read as milliseconds since the epoch,
                    // so 1500.9 becomes 1500 ms before DateTimeUtils formats it.
                    var expiredDate = DateTimeUtils.date2String(Date(expiredTime.toLong()))
                    tvExpiredTime?.let {
                        // The view is made visible here; it is hidden above for cards with no expiry.
                        tvExpiredTime?.visibility = View.VISIBLE
                    }
                    tvExpiredTime?.setText("有效期至：" + expiredDate)
                }

            }
        }
    }

}
