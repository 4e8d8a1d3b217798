/*
 * Renders a left-side follow-up questionnaire card from the customJsonData string in a
 * CustomMessage's chatInfo. initContentViews stores the title, subtitle, icon and detail views,
 * and setupContentView fills them for each bind. The JSON is parsed into a FollowupCardBean
 * through JsonUtils, which supplies the title, an optional subtitle, the itemType used to pick the
 * icon, and the jumpUrl opened by the detail link through NavigatorUtils.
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
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseLeft

class MessageLeftFinishMeasureTableHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController)
    : JDHMessageVHBaseLeft(inflate, v, messageController) {
    private var nameTv: TextView? = null

    private var medicines: TextView? = null

    private var messagePic: ImageView? = null

    private var tvCheckDetail: TextView? = null
    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_left_health_questionnaire
    }

    override fun initContentViews(contentView: View?) {
        contentView?.let {
            nameTv = it.findViewById(R.id.item_right_rx_case)
            medicines = it.findViewById(R.id.item_right_medicines)
            tvCheckDetail = it.findViewById(R.id.tv_health_questionnaire_details)
            messagePic = it.findViewById(R.id.chat_message_picture)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        // Clearing the listener first means that a bind with no chatInfo, empty JSON or a null
        // parse result leaves no click target from an earlier message.
        tvCheckDetail?.setOnClickListener(null)
        if (chatMessage != null && chatMessage.baseMessage is CustomMessage) {
            val customMessage = chatMessage.baseMessage as CustomMessage
            val chatInfo = customMessage.chatInfo
            if (chatInfo != null) {
                // The card is filled only when chatInfo has a non-empty customJsonData value;
                // otherwise only the listener reset above takes effect.
                val jsonData = chatInfo["customJsonData"]?.toString()
                if (!TextUtils.isEmpty(jsonData)) {
                    val bean = JsonUtils.getInstance().fromJson<FollowupCardBean>(
                            jsonData,
                            FollowupCardBean::class.java
                    )

                    // If the parse yields null, the card keeps its previous text and icon.
                    bean?.let { cardBean ->
                        nameTv?.setText(cardBean.title)
                        // The subtitle row is shown only for a non-empty subtitle and is collapsed
                        // with GONE otherwise.
                        if (!TextUtils.isEmpty(cardBean.subtitle)) {
                            medicines?.visibility = View.VISIBLE
                            medicines?.setText(cardBean.subtitle)
                        } else {
                            medicines?.visibility = View.GONE
                        }

                        // The icon resource is chosen by MeasureTableHelper from the message's
                        // nativeId together with the card's itemType.
                        messagePic?.setImageResource(
                                MeasureTableHelper.mapTemplateIdToFollowupIcon(
                                        customMessage.nativeId,
                                        cardBean.itemType
                                )
                        )
                        // The click handler captures this bind's cardBean, so it opens that card's
                        // jumpUrl.
                        tvCheckDetail?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                NavigatorUtils.toWebView(context, cardBean.jumpUrl)
                            }
                        })

                    }


                }
            }

        }
    }
}
