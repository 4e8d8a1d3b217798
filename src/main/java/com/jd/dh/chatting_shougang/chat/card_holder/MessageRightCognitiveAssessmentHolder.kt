/*
 * Shows a sent cognitive-assessment card. The message's customJsonData text is parsed into a
 * DoctorMedicalTestCardBean whose name, time and price fill three text views, and a tap on the
 * detail area opens a web page for the bean's reservationId. Binding only happens once
 * initContentViews has found all four views, since the fields stay null until then.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.DoctorMedicalTestCardBean
import com.jd.dh.chatting_shougang.utils.NavigatorUtils
import com.jd.dh.common.utils.JsonUtils
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight

/**
 * 自定义新消息 认知科检查
 */
class MessageRightCognitiveAssessmentHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : JDHMessageVHBaseRight(inflate, v, messageController) {
    private var tvMedicalTestName: TextView? = null        //检查项目名称
    private var tvMedicalTestTime: TextView? = null        //检查时间
    private var tvMedicalTestPrice: TextView? = null        //检查价格
    private var tvMedicalTestDetail: RelativeLayout? = null        //查看详情

    /**
     * Layout inflated for this card's content area; it must contain the four ids looked up in
     * initContentViews.
     */
    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_medical_test
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            tvMedicalTestName = contentView.findViewById(R.id.right_item_medical_name)
            tvMedicalTestTime = contentView.findViewById(R.id.right_item_medical_time)
            tvMedicalTestPrice = contentView.findViewById(R.id.right_item_medical_price)
            tvMedicalTestDetail = contentView.findViewById(R.id.right_item_diag_click)
        }
    }

    /**
     * Binds one message. Anything that is not a CustomMessage, has no chatInfo, or has empty
     * customJsonData leaves the views unchanged.
     */
    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage) {
        val baseMessage = chatMessage.baseMessage
        if (baseMessage is CustomMessage) {
            val chatInfo = baseMessage.chatInfo
            if (chatInfo != null) {
                val jsonData = chatInfo["customJsonData"]
                var json: String? = null
                // customJsonData may be any object, and its toString() text is what gets parsed,
                // so a missing key leaves json null and leads to the early return.
                if (jsonData != null) {
                    json = jsonData!!.toString()
                }
                if (TextUtils.isEmpty(json)) return
                val bean = JsonUtils.getInstance()!!
                        .fromJson<DoctorMedicalTestCardBean>(json, DoctorMedicalTestCardBean::class.java)
                // Fields are only set if parsing gave a bean and all four views were found;
                // otherwise nothing is set.
                if (null != bean && tvMedicalTestName != null && tvMedicalTestTime != null && tvMedicalTestPrice != null && tvMedicalTestDetail != null) {
                    tvMedicalTestName!!.setText(bean.serviceName)
                    tvMedicalTestTime!!.setText(bean.serviceDateTime)
                    // The price is converted to a Double and printed with the 元 suffix, so a price
                    // of 120 reads "120.0元".
                    tvMedicalTestPrice!!.setText(bean.servicePrice.toDouble().toString() + "元")
                    tvMedicalTestDetail!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // reservationId is read from the bean captured at bind time and
                            // appended unencoded to the detail page URL that opens in a web view.
                            val reservationId = bean.reservationId
                            val url = "https://health-portal.example/doctor-weicai/doctorTest/preorderDetail?reservationId=" + reservationId
                            NavigatorUtils.toWebView(context, url)
                        }
                    })
                }
            }
        }
    }
}
