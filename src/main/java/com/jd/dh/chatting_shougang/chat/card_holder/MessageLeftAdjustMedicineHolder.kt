/*
 * Renders a left-side chat card whose details link opens a medication-change web page for the rxId
 * carried in the message's chatInfo. setupContentView clears the old click listener, then attaches
 * a new one only when rxId is present.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.utils.NavigatorUtils
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseLeft
import java.math.BigDecimal

class MessageLeftAdjustMedicineHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : JDHMessageVHBaseLeft(inflate, v, messageController) {

    private var tvCheckDetail: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_left_adjust_medicine
    }

    override fun initContentViews(contentView: View?) {
        contentView?.apply {
            tvCheckDetail = contentView.findViewById(R.id.tv_adjust_medicine_details)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage) {
        val rxId: String? = (chatMessage.baseMessage as? CustomMessage)?.chatInfo?.get("rxId")?.toString()
        // Clearing first stops a recycled holder from opening the previous message's prescription
        // when this message has no rxId.
        tvCheckDetail?.setOnClickListener(null)
        rxId?.let {
            // BigDecimal turns a value like 1.23E5 into 123000 so the query holds plain digits; a
            // non-numeric rxId throws NumberFormatException here.
            val formatId = BigDecimal(it).toPlainString()
            tvCheckDetail?.setOnClickListener {
                val url = "https://prescription-portal.example/doctor-weicai/prescription/ChangeMedication?rxId=${formatId}"
                NavigatorUtils.toWebView(context, url)
            }
        }
    }
}
