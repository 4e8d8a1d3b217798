/*
 * Shows a pet's health-record card on the left side of the chat. `initContentViews` looks up the
 * name and info views, and `setupContentView` fills them from the `customJsonData` JSON array in
 * the message's `chatInfo`. Parsing runs only when the raw text mentions `petSex`, `petAge` and
 * `petKind`; only the first array element is used.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.utils.StringFormatUtils
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseLeft
import org.json.JSONArray
import org.json.JSONObject

/**
 * 左-栏位健康档案卡片
 */
class PetMessageLeftArchivesInfoHolder : JDHMessageVHBaseLeft {
    /**
     * Holds the pet's nickname, taken from the first JSON element.
     */
    private var petNameTv: TextView? = null
    /**
     * Holds the formatted description that `StringFormatUtils.handleKindInfo` builds from that
     * same element.
     */
    private var petInfoTv: TextView? = null


    constructor(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : super(inflate, v, messageController)

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_left_archives_info
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            petNameTv = contentView.findViewById(R.id.chatting_activity_archives_pet_name)
            petInfoTv = contentView.findViewById(R.id.chatting_activity_archives_pet_info)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        if (chatMessage != null) {
            val message = chatMessage.baseMessage as CustomMessage
            if (message.chatInfo != null &&
                !TextUtils.isEmpty(message.chatInfo?.get("customJsonData") as String?)) {
                val cardText = message.chatInfo?.get("customJsonData") as String
                // This is a plain substring pre-filter: the three keys may appear anywhere in the
                // text, and they are not checked as JSON fields. When it fails, neither view is
                // touched.
                if (!TextUtils.isEmpty(cardText)
                    && cardText.contains("petSex")
                    && cardText.contains("petAge")
                    && cardText.contains("petKind")) {
                    try {
                        val jsonArray = JSONArray(cardText)
                        // Only index 0 is read; an empty array or a non-object element throws, and
                        // the catch below handles it.
                        val petInfo = jsonArray[0] as JSONObject
                        val handleKindInfo = StringFormatUtils.handleKindInfo(petInfo, false)
                        petInfoTv!!.text = handleKindInfo
                        // `optString` yields an empty string when `nickName` is absent, which
                        // clears the name.
                        petNameTv?.text = petInfo.optString("nickName")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
