/*
 * Binds a left-side diagnosis card with four sections. A header shows the pet's kind and sex, or a
 * nickname. A description comes from `message.data`. A picture grid is built from the
 * comma-separated `diseasePic`. A transfer section previews up to two entries of the
 * `latestSession` JSON list. The sections are bound in that order, because the transfer step
 * returns early when there is no session data. The details link opens `ChattingHistoryDialog` with
 * the whole raw session JSON, not just the two previewed entries.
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
import com.jd.dh.chatting_shougang.utils.StringFormatUtils
import com.jd.dh.chatting_shougang.view.NoScrollGridView
import com.jd.dh.common.PrivateDomainConfig
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseLeft
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

class PetMessageLeftDiagHolder : JDHMessageVHBaseLeft {

    private var tvDiagName: TextView? = null
    private var tvDiagDesc: TextView? = null
    /**
     * Picture grid; each binding gives it a fresh adapter over the split URL list.
     */
    private var detailList: NoScrollGridView? = null
    private var tvDiagPicListTip: TextView? = null
    /**
     * Container for the whole transfer preview; it is hidden when `latestSession` is empty.
     */
    private var leftTransferLl: LinearLayout? = null
    /**
     * The patient row always shows the first history entry and the doctor row the second; the
     * label text in each comes from the sender's app, not from which row it is.
     */
    private var leftTransferPatientLl: LinearLayout? = null
    private var leftTransferPatientTv: TextView? = null
    private var leftTransferPatientContentTv: TextView? = null
    private var leftTransferDoctorLl: LinearLayout? = null
    private var leftTransferDoctorTv: TextView? = null
    private var leftTransferDoctorContentTv: TextView? = null
    private var leftTransferDetailTv: TextView? = null

    constructor(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : super(inflate, v, messageController)

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_left_diag
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            detailList = contentView.findViewById(R.id.left_item_picture_list)
            tvDiagName = contentView.findViewById(R.id.chatting_adapter_diag_pet_name_tv)
            tvDiagDesc = contentView.findViewById(R.id.chatting_adapter_diag_pet_desc_tv)
            tvDiagPicListTip = contentView.findViewById(R.id.left_item_picture_list_tip_tv)

            leftTransferLl = contentView.findViewById(R.id.left_transfer_ll)
            leftTransferPatientLl = contentView.findViewById(R.id.left_transfer_patient_content_ll)
            leftTransferPatientTv = contentView.findViewById(R.id.left_transfer_patient_tv)
            leftTransferPatientContentTv = contentView.findViewById(R.id.left_transfer_patient_content_tv)

            leftTransferDoctorLl = contentView.findViewById(R.id.left_transfer_doctor_content_ll)
            leftTransferDoctorTv = contentView.findViewById(R.id.left_transfer_doctor_tv)
            leftTransferDoctorContentTv = contentView.findViewById(R.id.left_transfer_doctor_content_tv)

            leftTransferDetailTv = contentView.findViewById(R.id.left_transfer_detail_content_tv)
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        // Messages that are not a `CustomMessage` leave every view exactly as previously bound.
        if (chatMessage != null && chatMessage.baseMessage is CustomMessage) {
            val message = chatMessage.baseMessage as CustomMessage
            if (message.chatInfo != null &&
                !TextUtils.isEmpty(message.chatInfo?.get("customJsonData") as String?)) {

                val cardText = message.chatInfo?.get("customJsonData") as String
                // The same substring pre-filter as the archives card; when any key is missing, the
                // header falls back to the nickname in `message.data`.
                if (!TextUtils.isEmpty(cardText)
                    && cardText.contains("petSex")
                    && cardText.contains("petAge")
                    && cardText.contains("petKind")) {
                    try {
                        val jsonArray = JSONArray(cardText)
                        // Only the first array element feeds `handleKindAndSex`; parse failures
                        // are logged and leave the header unchanged.
                        val petInfo: JSONObject? = jsonArray[0] as JSONObject
                        val handleKindInfo = StringFormatUtils.handleKindAndSex(petInfo, false)
                        tvDiagName!!.text = handleKindInfo
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // If the nickname is empty, the header keeps its earlier text.
                    val nickName = message.data["nickname"] as String?
                    if (!TextUtils.isEmpty(nickName)) {
                        tvDiagName?.text = nickName
                    }
                }
            }
            // The description is always rewritten, with an empty string when there is no content,
            // so recycled text does not linger.
            val diagResponse = message.data["content"] as String?
            if (!TextUtils.isEmpty(diagResponse)) {
                tvDiagDesc?.text = diagResponse
            } else {
                tvDiagDesc?.text = ""
            }

            //图片列表
            if (detailList != null) {
                val originData = message.chatInfo["diseasePic"]
                val split = originData as String?
                if (!TextUtils.isEmpty(split)) {
                    tvDiagPicListTip!!.visibility = View.VISIBLE
                    // Splitting on commas gives one URL per entry; for example,
                    // "a.jpg,b.jpg,c.jpg" gives three entries and the tip "共3张图，点击查看大图".
                    val picArray = split!!.split(",".toRegex()).toTypedArray()
                    tvDiagPicListTip!!.text = "共" + picArray.size + "张图，点击查看大图"
                    val diagList = ArrayList<String>()
                    Collections.addAll(diagList, *picArray)
                    if (diagList.size > 0) {
                        detailList?.visibility = View.VISIBLE
                        val mPictureAdapter = ChattingPictureAdapter(context, diagList)
                        detailList?.adapter = mPictureAdapter
                    } else {
                        detailList?.visibility = View.GONE
                    }
                } else {
                    tvDiagPicListTip!!.visibility = View.GONE
                    detailList?.visibility = View.GONE
                }
            }

            // With no session data, the transfer block is hidden and binding ends here, after the
            // header, description and pictures are already set.
            val originData = message.chatInfo["latestSession"] as String?
            if (TextUtils.isEmpty(originData)) {
                leftTransferLl!!.visibility = View.GONE
                return
            }
            // The anonymous `TypeToken` subclass keeps the generic `List<ChattingHistoryEntity>`
            // type for Gson, which erasure would otherwise lose.
            val historyList = Gson().fromJson<List<ChattingHistoryEntity>>(originData, object : TypeToken<List<ChattingHistoryEntity>>() {

            }.type)
            if (historyList.isNotEmpty()) {
                leftTransferLl!!.visibility = View.VISIBLE
                leftTransferPatientLl!!.visibility = View.VISIBLE
                val petDoctorHistory = historyList[0]
                // The sender is labelled "医生：" when its app equals
                // `PrivateDomainConfig.JIM_APP_ID`, and "用户：" otherwise.
                val petDoctorName = if (PrivateDomainConfig.JIM_APP_ID == petDoctorHistory.from.app) "医生：" else "用户："
                var content: String? = ""
                // Voice, video and image bodies show bracketed placeholders; any other type shows
                // `body.content` as text.
                if ("voice" == petDoctorHistory.body.type) {
                    content = "[语音]"
                } else if ("video" == petDoctorHistory.body.type) {
                    content = "[视频]"
                } else if ("image" == petDoctorHistory.body.type) {
                    content = "[图片]"
                } else {
                    content = petDoctorHistory.body.content
                }
                leftTransferPatientTv!!.text = petDoctorName
                leftTransferPatientContentTv!!.text = content
            }

            // A second row appears only with at least two entries; with exactly one, the patient
            // row shows it and the doctor row is hidden.
            if (historyList.size >= 2) {
                leftTransferDoctorLl!!.visibility = View.VISIBLE
                val renyiDoctorHistory = historyList[1]
                val renyiDoctorName = if (PrivateDomainConfig.JIM_APP_ID == renyiDoctorHistory.from.app) "医生：" else "用户："
                var content: String? = ""
                if ("voice" == renyiDoctorHistory.body.type) {
                    content = "[语音]"
                } else if ("video" == renyiDoctorHistory.body.type) {
                    content = "[视频]"
                } else if ("image" == renyiDoctorHistory.body.type) {
                    content = "[图片]"
                } else {
                    content = renyiDoctorHistory.body.content
                }
                leftTransferDoctorTv!!.text = renyiDoctorName
                leftTransferDoctorContentTv!!.text = content
            } else {
                leftTransferDoctorLl!!.visibility = View.GONE
            }

            // The listener captures the raw `originData` string, so the dialog gets the full
            // session list rather than the two previewed entries.
            leftTransferDetailTv!!.setOnClickListener {
                val dialog: ChattingHistoryDialog = ChattingHistoryDialog.newInstance(originData);
                // The holder's context is cast to `AppCompatActivity` to reach
                // `supportFragmentManager`; the dialog's class simple name is its fragment tag.
                dialog.show((context as AppCompatActivity).supportFragmentManager,ChattingHistoryDialog::class.java.simpleName);
            }
        }
    }
}
