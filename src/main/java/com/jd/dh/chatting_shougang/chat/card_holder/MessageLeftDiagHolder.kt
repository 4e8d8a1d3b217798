/*
 * Renders the left-side medical-record card for a chat message whose base message is a
 * CustomMessage. getContentLayout names the card layout, initContentViews stores the child views
 * in fields, and setupContentView fills those fields for each bound message. The patient's name,
 * gender code and illness description come from the message's data map. Age, the diagnosis-type
 * label and comma-separated picture URLs come from chatInfo. When chatInfo holds a latestSession
 * JSON list, its first entry is shown as a one-line preview labeled by sender role, and tapping
 * the "all" view opens ChattingHistoryDialog with that same JSON string.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jd.dh.R
import com.jd.dh.chatting_shougang.adapter.ChattingPictureAdapter
import com.jd.dh.chatting_shougang.bean.ChattingHistoryEntity
import com.jd.dh.chatting_shougang.fragment.ChattingHistoryDialog
import com.jd.dh.chatting_shougang.view.NoScrollGridView
import com.jd.dh.common.PrivateDomainConfig
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.dh.video_inquire.utils.visible
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseLeft

/**
 * 左侧病历卡片
 */
class MessageLeftDiagHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : JDHMessageVHBaseLeft(inflate, v, messageController) {

    private var diag_name: TextView? = null

    private var diag_sex: TextView? = null

    private var diag_age: TextView? = null

    private var diag_case: TextView? = null

    /**
     * Picture grid fed from chatInfo's diseasePic; it is visible only when that value is
     * non-empty.
     */
    private var detailList: NoScrollGridView? = null
    private var tvDiagPicListTip: TextView? = null

    private var diag_linear: LinearLayout? = null
    private var tvDiseaseDesc: TextView? = null

    private var diagTypeTv: TextView? = null
    private var tvDiagName: TextView? = null
    private var tvDiagDesc: TextView? = null
    /**
     * Container for the referral-history preview; it is visible only when latestSession parses to
     * a non-empty list.
     */
    private var leftTransferLl: LinearLayout? = null
    private var historyLastMessage: TextView? = null
    private var leftTransferDetailTv: TextView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_left_template_diag
    }

    /**
     * Every lookup runs inside let, so a null contentView leaves all these fields null.
     */
    override fun initContentViews(contentView: View?) {
        contentView?.let {
            diag_name = it.findViewById(R.id.left_item_diag_name)
            diag_sex = it.findViewById(R.id.left_item_diag_gendar)
            diag_age = it.findViewById(R.id.left_item_diag_age)
            diag_case = it.findViewById(R.id.left_item_diag_case)
            detailList = it.findViewById(R.id.left_item_picture_list)
            diag_linear = it.findViewById(R.id.left_item_diag_ll)
            tvDiseaseDesc = it.findViewById(R.id.tv_disease_desc_title)
            diagTypeTv = it.findViewById(R.id.left_item_diag_type_tv)
            leftTransferLl = it.findViewById(R.id.left_item_diag_history_ll)
            historyLastMessage = it.findViewById(R.id.left_item_diag_history_last_message_tv)
            leftTransferDetailTv = it.findViewById(R.id.left_item_diag_history_all_tv)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        // Only CustomMessage payloads are rendered; for any other message type, or a null message,
        // the views are left as they are.
        if (chatMessage != null && chatMessage.baseMessage is CustomMessage) {
            val customMessage = chatMessage.baseMessage as CustomMessage
            //设置背景
            diag_linear?.setBackgroundResource(R.drawable.chatting_item_left_title_blue_bg)

            val data = customMessage.data

            if (data != null) {
                //昵称
                val nickName = data["nickname"]?.toString()

                // An empty or missing nickname leaves the view's current text in place.
                if (!TextUtils.isEmpty(nickName)) {
                    diag_name?.text = nickName
                }

                //性别
                val sex = data["gendar"]?.toString()
                // Code "1" selects the male string and "2" the female string; any other value,
                // including null, leaves the view unchanged.
                when (sex) {
                    "1" -> diag_sex?.setText(R.string.chatting_sex_male)
                    "2" -> diag_sex?.setText(R.string.chatting_sex_female)
                }
                //疾病描述
                diag_case?.text = data["content"]?.toString()
            }

            val content = customMessage.chatInfo
            if (content != null) {
                diag_age?.text = content["ageString"]?.toString()
                // The label's visibility follows the key's presence; when present, the value must
                // be a String to pass the cast.
                if (content["diagTypeDesc"] != null) {
                    val diagTypeDesc = content["diagTypeDesc"]
                    diagTypeTv?.text = diagTypeDesc as String
                    diagTypeTv.visible()
                } else {
                    diagTypeTv?.visibility = View.GONE
                }
                val diseasePic = content["diseasePic"]?.toString()
                if (!TextUtils.isEmpty(diseasePic)) {
                    // Splitting on commas turns "a.jpg,b.jpg" into a two-element list of URLs for
                    // the adapter.
                    val url = ArrayList(diseasePic?.split(","))
                    if (url.size > 0) {
                        detailList?.visibility = View.VISIBLE
                        detailList?.adapter = ChattingPictureAdapter(context, url)
                    } else {
                        detailList?.visibility = View.GONE
                    }
                } else {
                    detailList?.visibility = View.GONE
                }
            }

            //转诊历史相关信息
            val historyDiagCaseJsonString = customMessage.chatInfo?.get("latestSession") as String?
            if (TextUtils.isEmpty(historyDiagCaseJsonString)) {
                // A missing or empty latestSession hides the whole history block.
                leftTransferLl!!.visibility = View.GONE
            } else {

                // The anonymous TypeToken keeps the List<ChattingHistoryEntity> element type for
                // Gson; malformed JSON makes fromJson throw.
                val list = Gson().fromJson<List<ChattingHistoryEntity>>(
                        historyDiagCaseJsonString, object : TypeToken<List<ChattingHistoryEntity>>() {
                }.type
                );
                if (list.isEmpty()) {
                    leftTransferLl!!.visibility = View.GONE
                } else {
                    leftTransferLl!!.visibility = View.VISIBLE
                    // Only the first element of the parsed list is used for the preview.
                    val lastBean = list[0]
                    // The sender is labeled as doctor when its from.app equals the configured
                    // JIM_APP_ID, and as patient otherwise.
                    val senderTagStr = when (PrivateDomainConfig.JIM_APP_ID) {
                        lastBean.from.app -> "医生："
                        else ->
                            "患者："
                    }
                    // Voice and image bodies appear as bracketed placeholders; every other type
                    // shows its raw content text.
                    val contentTypeStr = when (lastBean.body.type) {
                        "voice" -> "[语音]"
                        "image" -> "[图片]"
                        else -> lastBean.body.content
                    }
                    historyLastMessage!!.setText(senderTagStr + contentTypeStr)
                    // The listener is set again on each bind, so it captures this message's JSON
                    // rather than one from an earlier bind.
                    leftTransferDetailTv!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val historyDialog = ChattingHistoryDialog.newInstance(historyDiagCaseJsonString)
                            // The holder's context must be an AppCompatActivity for this cast; the
                            // dialog is tagged with its class's simple name.
                            historyDialog.show((this@MessageLeftDiagHolder.context as AppCompatActivity).supportFragmentManager,
                                    ChattingHistoryDialog::class.java.simpleName
                            )

                        }

                    })

                }


            }
        }
    }


}
