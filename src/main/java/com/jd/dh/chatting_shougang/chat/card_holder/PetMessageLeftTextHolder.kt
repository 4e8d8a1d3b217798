/*
 * Shows an incoming text message as a left-side bubble and lets the user copy its text. The base
 * class takes the layout id from getContentLayout, passes the inflated view to initContentViews to
 * cache the text view, then calls setupContentView for each message to bind its content. getMenus
 * offers one copy item whose code, 1, is the only one onPopupMenuClicked acts on.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.jd.dh.R
import com.jd.dh.common.tools.toast.JdToast
import com.jd.dh.jdh_im.bean.TextMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.entry.JDHPopupMenuItem
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseLeft

/**
 * 文字卡
 */
class PetMessageLeftTextHolder(
        inflate: LayoutInflater,
        v: View,
        messageController: JDHChatMessageController
) : JDHMessageVHBaseLeft(inflate, v, messageController) {


    /**
     * Null until initContentViews finds it. setupContentView writes through a safe call, so
     * binding before that does nothing.
     */
    var contextTv: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_left_text
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            contextTv = contentView.findViewById(R.id.holder_left_text_context)
        }
    }

    override fun setupContentView(view: View, chatMessage: JDHChatMessage?) {
        // A missing or non-text message returns without touching the view, so whatever text it
        // held stays.
        if (chatMessage == null || chatMessage.baseMessage !is TextMessage) {
            return
        }
        val textMessage = chatMessage.baseMessage as TextMessage
        contextTv?.text = textMessage.content
    }

    override fun getMenus(message: JDHChatMessage?): MutableList<JDHPopupMenuItem> {

        val menuItemList = ArrayList<JDHPopupMenuItem>()
        // 1: copy
        menuItemList.add(JDHPopupMenuItem(1, "复制"))
        return menuItemList
    }

    override fun onPopupMenuClicked(message: JDHChatMessage?, menuItem: JDHPopupMenuItem?) {
        // Only code 1, the one getMenus adds, copies. Any other code or a null item does nothing.
        if (menuItem?.itemCode == 1) {
            if (context == null) {
                return
            }
            if (message != null && message.baseMessage is TextMessage) {

                val textMessage = message.baseMessage as TextMessage

                var cmb: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Puts the message content on the system clipboard as plain text with an empty
                // label, then confirms with a toast.
                cmb.primaryClip = ClipData.newPlainText("", textMessage.content)
                JdToast.toast(R.string.chatting_copy_toast)
            }
        }
    }

}
