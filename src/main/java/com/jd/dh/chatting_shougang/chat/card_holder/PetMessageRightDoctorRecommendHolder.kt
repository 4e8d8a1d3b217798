/*
 * Shows an outgoing doctor-recommendation card. setupContentView reads a JSON object string from
 * customJsonData in the message's chatInfo. It fills the doctor's name, department, a shortened
 * expertise text and the avatar into views that initContentViews cached once. A null message or
 * invalid JSON leaves the views as they were.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jd.dh.R
import com.jd.dh.common.tools.image.ImageLoader
import com.jd.dh.common.utils.JfsImgUtil
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight

import org.json.JSONException
import org.json.JSONObject

/**
 * 医生推荐
 */
class PetMessageRightDoctorRecommendHolder(
        inflate: LayoutInflater,
        v: View,
        messageController: JDHChatMessageController
) : JDHMessageVHBaseRight(inflate, v, messageController) {

    private var doctorAvatarIv: ImageView? = null
    private var doctorNameIv: TextView? = null
    private var doctorDepartmentTv: TextView? = null
    private var doctorExperienceTv: TextView? = null
    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_doctor_recommend
    }

    override fun initContentViews(contentView: View?) {

        if (contentView != null) {
            doctorAvatarIv = contentView.findViewById(R.id.chatting_activity_doctor_recommend_avatar)
            doctorNameIv = contentView.findViewById(R.id.chatting_activity_doctor_recommend_name)
            doctorDepartmentTv = contentView.findViewById(R.id.chatting_activity_doctor_recommend_department)
            doctorExperienceTv = contentView.findViewById(R.id.chatting_activity_doctor_recommend_experience)
        }
    }

    override fun setupContentView(view: View, chatMessage: JDHChatMessage?) {

        if (chatMessage != null) {
            // The base message is cast to CustomMessage without a type check, so only messages of
            // that type may reach this holder.
            var customMessage = chatMessage!!.baseMessage as CustomMessage
            if (customMessage != null && customMessage != null && customMessage.chatInfo != null && customMessage.chatInfo != null && customMessage.chatInfo.get("customJsonData") != null) {
                val obj = customMessage.chatInfo.get("customJsonData")
                val jsonStr = obj as String?
                val json = try {
                    JSONObject(jsonStr)
                } catch (e: JSONException) {
                    // On invalid JSON nothing is bound, and any content from an earlier message
                    // stays.
                    return
                }
                if (doctorDepartmentTv != null) {
                    // optString gives an empty string for a missing key, so absent fields show
                    // blank.
                    doctorDepartmentTv?.text = json.optString("departmentName")
                }
                if (doctorNameIv != null) {
                    doctorNameIv?.text = json.optString("doctorName")
                }
                var adept = json.optString("adept")
                // Text longer than 8 characters is cut, e.g. "abcdefghij" becomes "abcdefgh...".
                if (adept.length > 8) {
                    adept = adept.subSequence(0, 8).toString() + "..."
                }
                if (doctorExperienceTv != null) {
                    doctorExperienceTv?.text = adept
                }
                // The doctorImg value is turned into a full url by JfsImgUtil.getHttpUrl before
                // the head image is loaded.
                ImageLoader.getInstance().displayHeadImage(context, doctorAvatarIv, JfsImgUtil.getHttpUrl(json.optString("doctorImg")), 0)
            }

        }
    }


}
