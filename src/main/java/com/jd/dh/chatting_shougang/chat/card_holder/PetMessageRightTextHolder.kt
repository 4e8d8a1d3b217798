/*
 * Binds a right-side plain text bubble for a TextMessage and adds a long-press popup menu.
 * getMenus always offers copy (code 1) and offers revoke (code 2) only when canRevoke agrees.
 * onPopupMenuClicked dispatches on those same codes, copying the text to the clipboard or handing
 * the message to the controller for revoking.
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
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight
import com.jd.jdh_chat.util.JDHChatDateTimeUtils

class PetMessageRightTextHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : JDHMessageVHBaseRight(inflate, v,
        messageController) {
    var contextTv: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_text
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            contextTv = contentView?.findViewById(R.id.holder_right_text_context)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        if (chatMessage != null && chatMessage.baseMessage is TextMessage) {
            val textMessage = chatMessage.baseMessage as TextMessage
            contextTv?.text = textMessage.content
        }
    }

    override fun getMenus(message: JDHChatMessage?): List<JDHPopupMenuItem> {
        val items = ArrayList<JDHPopupMenuItem>()
        items.add(JDHPopupMenuItem(1, "复制"))
        // Revoke is offered only when the message's msgParam.state is 4 and canRevoke passes; a
        // null message throws here.
        if (message!!.baseMessage.msgParam.state == 4 && canRevoke(message.timestamp)) {
            items.add(JDHPopupMenuItem(2, "撤回"))
        }
        return items
    }


    override fun canRevoke(messageTime: Long): Boolean {
        if (messageController != null && messageController.messageConfig != null) {
            // Both the controller's message config and the time check must agree; the time helper
            // gets the message time, the current time and a window of 2.
            return messageController.messageConfig.canRevoke() && JDHChatDateTimeUtils.compareDatetimeBetweenNMinutes(messageTime,
                    System.currentTimeMillis(), 2)
        }
        // Without a controller or config, revoking is never offered.
        return false;
    }

    override fun onPopupMenuClicked(chatMessage: JDHChatMessage?, menuItem: JDHPopupMenuItem?) {
        // The item codes must match those built in getMenus.
        if (menuItem != null && menuItem.itemCode == 1) {
            if (context == null)
                return

            if (chatMessage != null && chatMessage.baseMessage is TextMessage) {
                val textMessage = chatMessage.baseMessage as TextMessage

                var clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager;
                // The clip has an empty label and the raw message content as its text.
                var clipData = ClipData.newPlainText("", textMessage.content)
                clipboardManager.setPrimaryClip(clipData)
                JdToast.toast(R.string.chatting_copy_toast)
            }
        } else if (menuItem != null && menuItem.itemCode == 2 && chatMessage != null) {
            messageController.revokeMessage(chatMessage.baseMessage)
        }
    }

    override fun onContentViewLongClicked(v: View?, message: JDHChatMessage?): Boolean {
        // The text view, not the view that was long-pressed, is passed to the base handler.
        return super.onContentViewLongClicked(contextTv, message)
    }
}
