/*
 * Binds a right-side chat card that sums up a guidance suggestion: pet kind and sex, a diagnosis,
 * up to two drug names, a drug count and a detail link. setupContentView first resets every view,
 * then parses customJsonData as a JSON array and reads only its first object. Any parse or cast
 * failure is caught and printed, so views set before the failing step keep their new values and
 * the rest keep the reset ones.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.utils.NavigatorUtils
import com.jd.dh.chatting_shougang.utils.StringFormatUtils
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight
import org.json.JSONArray
import org.json.JSONObject

class PetMessageRightGuidSuggestionHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : JDHMessageVHBaseRight(inflate, v, messageController) {
    private var suggestionNameTv: TextView? = null
    private var suggestionDescTv: TextView? = null//诊断结果
    private var suggestionUsageOneTv: TextView? = null//第一个药品名称
    private var suggestionUsageTwoTv: TextView? = null//第二个药品名称
    private var suggestionTotalTv: TextView? = null//药品总件数
    private var suggestionDetailTv: TextView? = null//查看详情

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_template_guid_suggestion
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            suggestionNameTv = contentView?.findViewById(R.id.chatting_adapter_suggestion_pet_name_tv)
            suggestionDescTv = contentView?.findViewById(R.id.chatting_adapter_suggestion_pet_desc_tv)
            suggestionUsageOneTv = contentView?.findViewById(R.id.chatting_adapter_suggestion_pet_usage_one_tv)
            suggestionUsageTwoTv = contentView?.findViewById(R.id.chatting_adapter_suggestion_pet_usage_two_tv)
            suggestionTotalTv = contentView?.findViewById(R.id.chatting_adapter_suggestion_pet_total_tv)
            suggestionDetailTv = contentView?.findViewById(R.id.chatting_adapter_suggestion_pet_detail_tv)

        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage) {
        // Reset first because the holder is reused across messages; without it, a message with
        // missing or bad data would show the previous card's text and click target.
        suggestionNameTv?.text = ""
        suggestionDescTv?.text = ""
        suggestionUsageOneTv?.text = ""
        suggestionUsageTwoTv?.visibility = View.GONE
        suggestionTotalTv?.text = ""
        suggestionDetailTv?.setOnClickListener(null)
        // Only a CustomMessage with a non-empty customJsonData string is parsed; otherwise the
        // card stays blank.
        if (chatMessage.baseMessage is CustomMessage && chatMessage.baseMessage.chatInfo["customJsonData"] != null &&
                !TextUtils.isEmpty(chatMessage.baseMessage.chatInfo["customJsonData"] as String)) {
            try {
                val info = chatMessage.baseMessage.chatInfo
                val data = info["customJsonData"] as String
                val jsonArray = JSONArray(data)
                // An empty array throws here and the catch leaves the card blank.
                val jsonObjectProvisional = jsonArray.get(0) as JSONObject
                val kindAndSex = StringFormatUtils.handleKindAndSex(jsonObjectProvisional, true)
                suggestionNameTv?.text = kindAndSex

                // diagResult is required: a missing key or a non-string value stops the rest of
                // the binding.
                suggestionDescTv?.text = jsonObjectProvisional.get("diagResult") as String

                // opt yields null when drugNameList is absent, which just leaves no names.
                val drugNameList = jsonObjectProvisional.opt("drugNameList") as JSONArray?
                var drugNameResult = arrayListOf<String>()
                drugNameList?.let {
                    for (i in 0..it.length() - 1) {
                        val item = it.get(i) as String
                        drugNameResult.add(item)
                    }
                }
                // For ["A","B","C"] the lines show A and B and C is dropped; for ["A"] only A
                // shows and the second line stays hidden; for an empty list the first line stays
                // blank.
                if (drugNameResult.size >= 2) {
                    suggestionUsageTwoTv?.visibility = View.VISIBLE
                    suggestionUsageOneTv?.text = drugNameResult.get(0)
                    suggestionUsageTwoTv?.text = drugNameResult.get(1)
                } else if (drugNameResult.size >= 1) {
                    suggestionUsageOneTv?.text = drugNameResult.get(0)
                    suggestionUsageTwoTv?.visibility = View.GONE
                }
                // drugNum must come back as an Int; for 3 the text reads 共3件, and the listener
                // below is attached only if this succeeds.
                val drugNum = jsonObjectProvisional.get("drugNum") as Int
                suggestionTotalTv?.text = "共$drugNum" + "件"
                suggestionDetailTv?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // optLong gives 0 for an absent or non-numeric id, so the detail click on
                        // such a card does nothing.
                        val comprehensiveRxId = jsonObjectProvisional.optLong("comprehensiveRxId")
                        if (comprehensiveRxId!=0L){
                            val url = "https://hospital.example/petdoctor/doctocreate/guidanceDetail?comprehensiveRxId=$comprehensiveRxId"
                            NavigatorUtils.toWebView(context,url)
                        }
                    }
                })

            } catch (E: Exception) {
                E.printStackTrace()
            }

        }
    }
}
