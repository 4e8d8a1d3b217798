/*
 * Shows the user's own buy-drug link card. The bound CustomMessage carries a JSON string under the
 * chatInfo key customJsonData. Its doctorData field becomes the card text, and its url field is
 * opened in a web view through NavigatorUtils when the card is tapped.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.jd.dh.R
import com.jd.dh.chatting_shougang.utils.NavigatorUtils
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight

import org.json.JSONException
import org.json.JSONObject

/**
 * 购物送药链接消息
 */
class MessageRightBuyDrugLinkHolder(
    inflate: LayoutInflater,
    v: View,
    messageController: JDHChatMessageController
) : JDHMessageVHBaseRight(inflate, v, messageController) {


    /**
     * Both views are set in initContentViews; if either is missing, the matching text or click
     * step is skipped.
     */
    private var drugCardLl: LinearLayout? = null
    private var drugContentTv: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_list_holder_right_buy_drug_link
    }

    override fun initContentViews(contentView: View?) {
        contentView?.let {
            drugContentTv = it.findViewById(R.id.right_item_buy_drug_link_content)
            drugCardLl = it.findViewById(R.id.right_item_buy_drug_link_ll)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage) {
        if (chatMessage.baseMessage is CustomMessage) {
            val msg = chatMessage.baseMessage
            // A null or empty customJsonData skips binding entirely and leaves the views as they
            // were.
            if (msg.chatInfo["customJsonData"] != null && !TextUtils.isEmpty(msg.chatInfo["customJsonData"] as String)) {
                val `val` = msg.chatInfo["customJsonData"] as String
                // Malformed JSON, or a missing "doctorData" or "url", is caught and
                // skips the rest of this bind.
                try {
                    val json = JSONObject(`val`)
                    val buyDrugContent = json.getString("doctorData")
                    val jumpUrl = json.getString("url")
                    drugContentTv?.text = buyDrugContent
                    // Each successful bind replaces the listener with one that holds this
                    // message's url.
                    drugCardLl?.setOnClickListener {
                        NavigatorUtils.toWebView(context, jumpUrl)
                    }
                } catch (e: JSONException) {
                }
            }
        }
    }

}
