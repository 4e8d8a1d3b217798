/*
 * Binds an incoming text message into a left-side bubble and offers a single copy action.
 * initContentViews caches the TextView once, and setupContentView fills it and installs a
 * long-press listener on each bind. That listener calls the base holder's
 * onContentViewLongClicked, whose menu items come from getMenus. A chosen item comes back through
 * onPopupMenuClicked, which writes the text to the system clipboard.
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
 * 对方文本消息消息holder
 */
class MessageLeftTextHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) :
    JDHMessageVHBaseLeft(inflate, v, messageController) {

    /**
     * Cached in initContentViews and null if the layout lacks the id; every use below goes through
     * ?. so binding then does nothing.
     */
    private var contextTv: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_left_text_msg
    }

    override fun initContentViews(contentView: View?) {
        contentView?.let {
            contextTv = it.findViewById(R.id.chat_message_content_left_tv)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        if (chatMessage != null && chatMessage.baseMessage is TextMessage) {
            val msg: TextMessage = chatMessage.baseMessage as TextMessage
            contextTv?.text = msg.content
            // With selection off, the TextView does not handle long-press itself, so the listener
            // below receives the gesture.
            contextTv?.setTextIsSelectable(false)
            // 长按
            contextTv?.setOnLongClickListener(object : View.OnLongClickListener {
                // The listener is rebuilt on each bind so it captures the current chatMessage of a
                // recycled holder. It always returns true, consuming the press even when no menu
                // is shown, and a message with no msgParam or with state 3 or 5 gets no menu.
                override fun onLongClick(view: View?): Boolean {
                    if (chatMessage.baseMessage.msgParam != null &&
                        chatMessage.baseMessage.msgParam.state != 3 &&
                        chatMessage.baseMessage.msgParam.state != 5
                    ) {
                        onContentViewLongClicked(view, chatMessage)
                    }
                    return true
                }
            })

        }
    }

    override fun getMenus(message: JDHChatMessage?): List<JDHPopupMenuItem> {
        var list = ArrayList<JDHPopupMenuItem>()
        // Code 1 is the only item and is the code onPopupMenuClicked matches; the message passed
        // in is not consulted.
        list.add(JDHPopupMenuItem(1, "复制"))
        return list
    }

    override fun onPopupMenuClicked(chatMessage: JDHChatMessage?, menuItem: JDHPopupMenuItem?) {
        if (menuItem != null && menuItem.itemCode == 1) {
            if (context == null) return
            // 拷贝
            if (chatMessage != null && chatMessage.baseMessage is TextMessage) {
                val msg: TextMessage = chatMessage.baseMessage as TextMessage
                val cmb = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val mClipData = ClipData.newPlainText("", msg.content) // 复制到剪切板
                cmb.setPrimaryClip(mClipData)
                JdToast.toast(R.string.chatting_copy_toast)
            }
        }
    }
}
