/*
 * Binds a right-side chat card for a free red packet sent as a CustomMessage. initContentViews
 * looks up the count and validity text views once and makes the rule text open FreeBagTipDialog.
 * setupContentView then reads the customJsonData JSON string from the message's chatInfo and
 * writes the count and expiry into those views, so it relies on the fields that initContentViews
 * set.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.utils.dialog.FreeBagTipDialog
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight
import org.json.JSONException
import org.json.JSONObject

class PetMessageRightFreeBagHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : JDHMessageVHBaseRight(inflate, v, messageController) {

    /**
     * Filled in initContentViews; setupContentView writes through ?. so a null field is simply
     * skipped.
     */
    private var validityTv: TextView? = null
    private var numberTv: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_free_bag
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null){
            //免费红包说明
            val freeBagDesTv = contentView.findViewById<TextView>(R.id.chatting_free_bag_check_rule_tv)

            numberTv = contentView.findViewById(R.id.chatting_free_bag_number_tv)
            validityTv = contentView.findViewById(R.id.chatting_free_bag_date_tv)
            freeBagDesTv.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    FreeBagTipDialog(context).show()
                }

            })
        }

    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        if (chatMessage != null){
            val baseMessage = chatMessage.baseMessage as CustomMessage
            val info = baseMessage.chatInfo
            if (info != null) {
                // A missing customJsonData key ends binding without touching the views.
                val data = (info["customJsonData"] ?: return) as String
                // Malformed JSON also returns quietly, leaving the views as they were.
                val jsonObject = try {
                    JSONObject(data)
                } catch (e: JSONException) {
                    return
                }
                // For number "3" the view shows X3; an absent or empty number clears the text
                // rather than leaving an earlier value.
                var numberStr = jsonObject.optString("number","")
                if (!TextUtils.isEmpty(numberStr)){
                    numberTv?.text = "X$numberStr"
                } else {
                    numberTv?.text = ""
                }
                // expiredTime is shown verbatim after the prefix, with no date parsing.
                var dateStr = jsonObject.optString("expiredTime","")
                if (!TextUtils.isEmpty(dateStr)){
                    validityTv?.text = "有效期至:$dateStr"
                } else {
                    validityTv?.text = ""
                }
            }
        }
    }
}
