/*
 * Supplies the layout for a pet-archives chat card. Binding only casts the message and sets no
 * views, so the layout shows as inflated.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.view.LayoutInflater
import android.view.View
import com.jd.dh.R
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight

class PetMessageRightWriteArchivesHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) :
        JDHMessageVHBaseRight(inflate, v, messageController) {
    override fun getContentLayout() = R.layout.chatting_msg_holder_right_pet_archives

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        chatMessage?.apply {
            // The message's baseMessage must be a CustomMessage, or this cast throws
            // ClassCastException; a null chatMessage skips the block.
            val message = baseMessage as CustomMessage
        }
    }

    /**
     * The layout has no views to look up, so nothing is cached here.
     */
    override fun initContentViews(contentView: View?) {
    }

}
