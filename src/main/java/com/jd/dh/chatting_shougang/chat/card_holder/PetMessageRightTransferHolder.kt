/*
 * Renders the chat card for a referral message. initContentViews caches the tip TextView from the
 * wait-confirm layout once. setupContentView then reads referDiagType from the message's chatInfo
 * to pick one of two sentences. It puts the message content into the sentence inside an orange
 * font tag and parses the result as HTML.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight

class PetMessageRightTransferHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) :
        JDHMessageVHBaseRight(inflate, v, messageController) {
    var transferContentTv: TextView? = null

    override fun getContentLayout() = R.layout.chatting_msg_holder_right_transfer_wait_confirm

    /**
     * If contentView is null, transferContentTv stays null and every later text update is skipped
     * by the ?. calls.
     */
    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            transferContentTv = contentView.findViewById(R.id.right_item_diag_tip)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage) {
        // A message that is not a CustomMessage, or that has no referDiagType, leaves the
        // TextView's text as it was.
        if (chatMessage?.baseMessage is CustomMessage) {
            val message = chatMessage?.baseMessage as CustomMessage
            if (message.chatInfo.get("referDiagType") != null) {
                // The stored number (Long or Double) is truncated, so 2.0 becomes type 2.
                val type = (message.chatInfo.get("referDiagType") as Number).toInt()
                // Only type 2 gets the automatic system transfer wording; any other value, such as
                // 1, gets the request-sent wording.
                if (type == 2) {//系统转
                    if (!TextUtils.isEmpty(message.content)) {
                        val str =
                                "系统检测到您处于忙碌状态，为减少用户问诊等待时间，系统将为用户自动转诊至 " +
                                        "<font color=\"#FFB135\">${message.content}</font>" + "其他医生"
                        // Html.fromHtml turns the font tag into a colored span around the content.
                        transferContentTv?.text = Html.fromHtml(str)
                    } else {
                        // Empty content clears the text instead of showing a sentence with a blank
                        // name.
                        transferContentTv?.text = ""
                    }

                } else {
                    if (!TextUtils.isEmpty(message.content)) {
                        val str =
                                "转诊申请已发送给用户，待用户确认后，系统会自动转诊到 " +
                                        "<font color=\"#FFB135\">${message.content}</font>。 "
                        transferContentTv?.text = Html.fromHtml(str)
                    } else {
                        transferContentTv?.text = ""
                    }
                }
            }
        }
    }
}
