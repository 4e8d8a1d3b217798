/*
 * Renders the right-hand health questionnaire card, whose content comes from JSON stored under
 * "customJsonData" in the message's chatInfo. That JSON is parsed into a FollowupCardBean. The
 * bean supplies the title, an optional subtitle, and the jump URL for the detail button. The icon
 * comes from MeasureTableHelper, chosen by the message's nativeId and the bean's itemType.
 * initContentViews finds the views once, and setupContentView fills them on each bind.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.FollowupCardBean
import com.jd.dh.chatting_shougang.helper.MeasureTableHelper
import com.jd.dh.chatting_shougang.utils.NavigatorUtils
import com.jd.dh.common.utils.JsonUtils
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight

class MessageRightSelfMeasureTableHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController)
    : JDHMessageVHBaseRight(inflate, v, messageController) {
    /**
     * Bound to the view with id item_right_rx_case in this layout and holds the card title.
     */
    private var nameTv: TextView? = null
    private var medicines: TextView? = null
    // 类型icon
    private var messagePic: ImageView? = null
    // 跳转按钮
    private var tvCheckDetail: TextView? = null


    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_health_questionnaire
    }

    override fun initContentViews(contentView: View?) {
        contentView?.run {
            nameTv = contentView.findViewById(R.id.item_right_rx_case)
            medicines = contentView.findViewById(R.id.item_right_medicines)
            tvCheckDetail = contentView.findViewById(R.id.tv_health_questionnaire_details)
            messagePic = contentView.findViewById(R.id.chat_message_picture)
        }
    }

    /**
     * If the message is not a CustomMessage, has no chatInfo, or has an absent or empty
     * "customJsonData", nothing is updated. The same holds when parsing returns null.
     */
    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage) {
        chatMessage.baseMessage?.also { customMessage ->
            if (customMessage is CustomMessage) {
                customMessage.chatInfo?.also {
                    it["customJsonData"]?.toString()?.also {
                        if (TextUtils.isEmpty(it).not()) {
                            val bean = JsonUtils.getInstance().fromJson(it, FollowupCardBean::class.java)
                            bean?.run {
                                nameTv?.text = bean.title
                                // The subtitle view is set both visible and gone here, so its
                                // state never depends on an earlier bind. An empty subtitle
                                // removes it from the layout.
                                if (!TextUtils.isEmpty(bean.subtitle)) {
                                    medicines?.visibility = View.VISIBLE
                                    medicines?.text = bean.subtitle
                                } else {
                                    medicines?.visibility = View.GONE
                                }
                                messagePic?.setImageResource(MeasureTableHelper.mapTemplateIdToFollowupIcon(customMessage.nativeId, bean.itemType))
                                // The listener captures this bind's bean and is replaced on every
                                // successful bind, so the button opens the current jumpUrl.
                                tvCheckDetail?.setOnClickListener {
                                    NavigatorUtils.toWebView(context, bean.jumpUrl)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
