/*
 * Renders an outgoing text message in a right-side bubble and sets up its long-press menu.
 * initContentViews stores the text view in contextTv, and setupContentView fills it for each
 * message. getMenus supplies the menu items, and onPopupMenuClicked acts on the chosen item by its
 * code: it copies the text to the clipboard or asks the message controller to revoke the message.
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

class MessageRightTextHolder constructor(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : JDHMessageVHBaseRight(inflate, v, messageController) {

    private var contextTv: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_text_msg
    }

    override fun initContentViews(contentView: View?) {
        contentView?.let {
            contextTv = contentView.findViewById(com.jd.dh.R.id.chat_message_content_right_tv) as TextView
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        if (chatMessage != null && chatMessage.baseMessage is TextMessage) {
            val message = chatMessage.baseMessage as TextMessage
            contextTv?.text = message.content
            // Selection is turned off so that a long press reaches the listener below instead of
            // starting text selection.
            contextTv?.setTextIsSelectable(false)
            contextTv?.setOnLongClickListener(View.OnLongClickListener {
                //状态为3、5的消息不弹出长按菜单
                if (chatMessage.baseMessage.msgParam != null && chatMessage.baseMessage.msgParam.state != 3 && chatMessage.baseMessage.msgParam.state != 5) {
                    onContentViewLongClicked(it, chatMessage)
                    return@OnLongClickListener true
                }
                // The press is consumed in both branches, so when msgParam is null or the state is
                // 3 or 5, nothing else reacts to it.
                return@OnLongClickListener true
            })

        }
    }

    override fun getMenus(message: JDHChatMessage?): List<JDHPopupMenuItem> {
        // Copy is always the first item. Revoke is added only for state 4 when canRevoke passes,
        // so a state-4 message inside the revoke window, with revoking enabled in the config,
        // gives two items. A null message throws at the `!!`.
        val list: MutableList<JDHPopupMenuItem> = ArrayList()
        //复制
        list.add(JDHPopupMenuItem(1, "复制"))
        //状态为4且允许撤回时显示撤回
        if (message!!.baseMessage.msgParam.state == 4 && canRevoke(message.timestamp)) {
            list.add(JDHPopupMenuItem(2, "撤回"))
        }
        return list
    }

    /**
     * Returns false when the controller or its config is missing, or when the config forbids
     * revoking. Otherwise the result comes from comparing messageTime with the current clock over
     * a two-minute window.
     */
    override fun canRevoke(messageTime: Long): Boolean {
        return if (messageController == null || messageController.messageConfig == null) {
            false
        } else {
            val config = messageController.messageConfig
            if (!config.canRevoke()) {
                false
            } else {
                //仅2分钟内的消息可撤回
                JDHChatDateTimeUtils.compareDatetimeBetweenNMinutes(messageTime, System.currentTimeMillis(), 2)
            }
        }
    }

    /**
     * 长按菜单点击：1 复制文本，2 撤回消息
     * @param chatMessage
     * @param menuItem
     */
    override fun onPopupMenuClicked(chatMessage: JDHChatMessage?, menuItem: JDHPopupMenuItem?) {
        // Items are told apart by itemCode, which matches the codes set in getMenus; any other
        // code is ignored.
        if (menuItem != null && menuItem.itemCode == 1) {
            if (context == null) {
                return
            }
            if (chatMessage != null && chatMessage.baseMessage is TextMessage) {
                val message = chatMessage.baseMessage as TextMessage
                // The text is copied as a plain-text clip with an empty label, and then a
                // confirmation toast is shown.
                val cmb: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.primaryClip = ClipData.newPlainText("", message.content)
                JdToast.toast(R.string.chatting_copy_toast)
            }
        } else if (menuItem != null && menuItem.itemCode == 2) {
            if (chatMessage != null) {
                // Revoking is handed to the controller along with the underlying message.
                messageController.revokeMessage(chatMessage.baseMessage)
            }
        }
    }

}
