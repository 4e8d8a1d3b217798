/*
 * Binds a right-side referral card that shows one text, the diseaseDesc field of the message's
 * customJsonData JSON object. When customJsonData is missing or empty the text view is left
 * unchanged; parse errors are caught and printed.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight
import org.json.JSONObject

class PetMessageRightHouseKeeperReferralHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : JDHMessageVHBaseRight(inflate, v, messageController) {
    private var diseaseTv: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_house_keeper_referral
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            // Looked up once here; setupContentView writes through ?. and skips the update while
            // this is null.
            diseaseTv = contentView?.findViewById(R.id.chatting_adapter_house_keeper_referral_tv)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage) {
        if (chatMessage.baseMessage is CustomMessage && chatMessage.baseMessage.chatInfo["customJsonData"] != null &&
                !TextUtils.isEmpty(chatMessage.baseMessage.chatInfo["customJsonData"] as String)) {
            try {
                val info = chatMessage.baseMessage.chatInfo
                val data = info["customJsonData"] as String
                val jsonObjectProvisional = JSONObject(data)
                // optString returns an empty string when diseaseDesc is absent, which clears the
                // view; a top-level array or other non-object JSON throws and the catch skips the
                // update.
                var disease = jsonObjectProvisional.optString("diseaseDesc")
                diseaseTv?.text = disease
            } catch (E: Exception) {
                E.printStackTrace()
            }

        }
    }
}
