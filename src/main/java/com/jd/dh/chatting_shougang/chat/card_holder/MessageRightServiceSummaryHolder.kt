/*
 * Renders the right-hand service summary card, where a tap opens a scale details page. The
 * InquiryDetailEntity is supplied to the constructor, kept for the holder's lifetime, and exposed
 * through getInquiryDetailEntity. Every message bound to one holder therefore uses the same
 * patient. The page query is built from the message's diagId and that patient's pin.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity
import com.jd.dh.chatting_shougang.utils.NavigatorUtils
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight

class MessageRightServiceSummaryHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController, inquiryDetailEntity: InquiryDetailEntity) : JDHMessageVHBaseRight(inflate, v, messageController) {

    /**
     * Assigned once in init and never replaced afterwards.
     */
    private val inquiryDetailEntity: InquiryDetailEntity
    private var diag_lookup: FrameLayout? = null

    init {
        this.inquiryDetailEntity = inquiryDetailEntity
    }

    fun getInquiryDetailEntity(): InquiryDetailEntity {
        return inquiryDetailEntity
    }

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_service_summary
    }

    override fun initContentViews(contentView: View?) {
        contentView?.apply{
            diag_lookup = contentView.findViewById(R.id.right_item_diag_click)
        }
    }

    /**
     * If the message is not a CustomMessage or has no chatInfo, the existing click listener is
     * left untouched.
     */
    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage) {
        chatMessage.baseMessage?.also {
            if (it is CustomMessage) {
                it.chatInfo?.also { chatInfo ->

                    if (chatInfo["diagId"] != null && null != inquiryDetailEntity.patient) {
                        //查看量表详情
                        diag_lookup?.setOnClickListener {
                            // diagId is read from the captured chatInfo map when the tap happens,
                            // and its string form is concatenated into the query.
                            NavigatorUtils.toWebView(context, "https://portal.example/doctor-weicai/doctor-scale/details?" +
                                    "diagId=" + chatInfo["diagId"] +
                                    "&userPin=" + inquiryDetailEntity.patient.pin)
                        }
                    } else {
                        diag_lookup?.setOnClickListener(null)
                    }
                }
            }
        }
    }
}
