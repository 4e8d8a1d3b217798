/*
 * Shows a right-side chat card whose content comes entirely from the
 * chatting_msg_holder_right_perfect_archives layout; no message data is read into its views, and
 * initContentViews looks up nothing.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.view.LayoutInflater
import android.view.View
import com.jd.dh.R
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight

class PetMessageRightPerfectArchivesHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : JDHMessageVHBaseRight(inflate, v, messageController) {
    /**
     * The layout resource alone defines what this card displays.
     */
    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_perfect_archives
    }

    override fun initContentViews(contentView: View?) {
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage) {
        if (chatMessage.baseMessage is CustomMessage) {

        }
    }
}
