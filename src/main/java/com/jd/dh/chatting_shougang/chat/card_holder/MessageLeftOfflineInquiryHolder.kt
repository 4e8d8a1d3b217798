/*
 * Renders a left-side card with offline medical-visit details for a chat message carrying a
 * CustomMessage. setupContentView reads the disease description from the data map's content key.
 * It takes the card title from customJsonData in chatInfo, parsed into a ChattingCardTitleBean,
 * and falls back to a fixed default title when that key is absent or its parse yields null.
 * Thumbnails come from chatInfo's comma-separated diseasePic value and are shown through a
 * ChattingPictureAdapter in the grid.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.adapter.ChattingPictureAdapter
import com.jd.dh.chatting_shougang.bean.ChattingCardTitleBean
import com.jd.dh.chatting_shougang.view.NoScrollGridView
import com.jd.dh.common.utils.JsonUtils
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseLeft

/**
 * 线下就医信息卡片
 */
class MessageLeftOfflineInquiryHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController)
    : JDHMessageVHBaseLeft(inflate, v, messageController) {
    private var tvCardTitle: TextView? = null

    private var tvDiseaseTitle: TextView? = null
    private var tvDiseaseDesc: TextView? = null
    private var modifyTv: TextView? = null

    private var inquiryFinish: ImageView? = null

    /**
     * Picture grid filled from diseasePic; it is hidden when that value is missing or empty.
     */
    private var detailList: NoScrollGridView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_left_offline_inquiry
    }

    override fun initContentViews(contentView: View?) {
        contentView?.let {
            // Inside let, contentView is already known to be non-null, so it is used directly for
            // each lookup.
            tvCardTitle = contentView.findViewById(R.id.tv_offline_inquiry_title)
            tvDiseaseTitle = contentView.findViewById(R.id.tv_confirmed_disease_title)
            detailList = contentView.findViewById(R.id.medical_certificate_img_layout)
            tvDiseaseDesc = contentView.findViewById(R.id.tv_confirmed_disease_desc)
            modifyTv = contentView.findViewById(R.id.left_item_diag_history_all_tv)
            inquiryFinish = contentView.findViewById(R.id.img_offline_inquiry_check)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        if (chatMessage != null && chatMessage.baseMessage is CustomMessage) {
            val customMessage = chatMessage.baseMessage as CustomMessage
            val data = customMessage.data
            if (data != null) {
                // A missing content key yields null, which clears the description text.
                val disease = data["content"]?.toString()
                tvDiseaseDesc?.setText(disease)
            }
            val chatInfo = customMessage.chatInfo
            if (chatInfo != null) {
                // Default title kept when customJsonData is absent or parses to null.
                var cardTitle = "线下就医信息"
                if (chatInfo["customJsonData"] != null) {
                    // The customJsonData value must be a String for this cast to succeed.
                    val titleJsonString = chatInfo["customJsonData"] as String
                    val titleObj = JsonUtils.getInstance().fromJson<ChattingCardTitleBean>(
                        titleJsonString,
                        ChattingCardTitleBean::class.java
                    )
                    if (titleObj != null) {
                        // A parsed bean's title replaces the default title.
                        cardTitle = titleObj.title
                    }
                }
                tvCardTitle?.setText(cardTitle)
                val diseasePic = chatInfo["diseasePic"]?.toString()
                if (!TextUtils.isEmpty(diseasePic)) {
                    // Splitting on commas turns "a.jpg,b.jpg" into two URLs for the grid adapter.
                    val url = ArrayList(diseasePic?.split(","))
                    if (url.size > 0) {
                        detailList?.visibility = View.VISIBLE
                        detailList?.adapter = ChattingPictureAdapter(context, url)
                    } else {
                        detailList?.visibility = View.GONE
                    }
                } else {
                    // An empty or missing diseasePic hides the grid, so no thumbnails are shown
                    // for this message.
                    detailList?.visibility = View.GONE
                }

            }
        }

    }
}
