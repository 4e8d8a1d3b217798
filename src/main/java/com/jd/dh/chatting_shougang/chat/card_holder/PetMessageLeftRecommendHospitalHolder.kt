/*
 * Shows a recommended-hospital card for an incoming custom chat message. initContentViews finds
 * the title, content and jump views once, and setupContentView fills them on each bind. The
 * message's customJsonData is read as a JSON array, and only its first element becomes a
 * RecommendHospitalBean. A tap on the jump view opens the bean's jumpUrl as a web page or an app
 * link, depending on its prefix.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.RecommendHospitalBean
import com.jd.dh.chatting_shougang.utils.NavigatorUtils
import com.jd.dh.common.utils.JsonUtils
import com.jd.dh.common.utils.newly.throttleClicks
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.health.berlinlib.tool.openapp.BerlinOpenApp
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseLeft
import org.json.JSONArray
import org.json.JSONException

class PetMessageLeftRecommendHospitalHolder(
        inflate: LayoutInflater,
        v: View,
        messageController: JDHChatMessageController
) : JDHMessageVHBaseLeft(inflate, v, messageController) {
    /**
     * Null until initContentViews runs; every later use goes through safe calls, so a missing view
     * is skipped rather than failing.
     */
    private var contentTv: TextView? = null
    private var titleTv: TextView? = null
    private var jumpTv: TextView? = null

    override fun getContentLayout(): Int = R.layout.chatting_msg_holder_left_recommend_hospital

    override fun initContentViews(contentView: View?) {
        contentView?.apply {
            titleTv = findViewById(R.id.chatting_card_recommend_hospital_title)
            contentTv = findViewById(R.id.chatting_card_recommend_hospital_content)
            jumpTv = findViewById(R.id.chatting_card_recommend_hospital_jump)
        }
    }

    /**
     * Acts only when the message is a CustomMessage whose chatInfo holds a non-empty string under
     * "customJsonData"; otherwise nothing is written and the views keep what they showed before.
     */
    override fun setupContentView(view: View, chatMessage: JDHChatMessage?) {
        if (chatMessage?.baseMessage is CustomMessage) {
            chatMessage.baseMessage.chatInfo.let {
                // The value is cast to String, so a present but non-string value under this key
                // does not pass as text.
                if (it["customJsonData"] != null && !TextUtils.isEmpty(it["customJsonData"] as String?)) {
                    val customData = it["customJsonData"] as String
                    try {
                        if (!TextUtils.isEmpty(customData)) {
                            //数据以 JSON 数组下发，空数组时不展示
                            val jsonArray = JSONArray(customData)
                            // An empty array clears the texts and the click handler, then returns.
                            if (jsonArray.length() == 0) {
                                titleTv?.text = null
                                contentTv?.text = null
                                // Removes any click handler an earlier bind of this holder set, so
                                // the empty card opens nothing.
                                jumpTv?.setOnClickListener(null)
                                return
                            }
                            // The first element is handed to JsonUtils as one RecommendHospitalBean;
                            // a null result binds nothing.
                            val recommendHospital = JsonUtils.getInstance().fromJson(jsonArray.get(0).toString(), RecommendHospitalBean::class.java)
                            recommendHospital?.let { hospitalInfo->
                                titleTv?.text = hospitalInfo.title
                                contentTv?.text = hospitalInfo.subtitle
                                jumpTv?.throttleClicks {
                                    if(!TextUtils.isEmpty(hospitalInfo.jumpUrl)){
                                        if(hospitalInfo.jumpUrl.startsWith("http")){
                                            NavigatorUtils.toWebView(context,hospitalInfo.jumpUrl)
                                        }else if(hospitalInfo.jumpUrl.startsWith("openapp",ignoreCase = true)){
                                            BerlinOpenApp.getInstance().openApp(context,hospitalInfo.jumpUrl)
                                        }
                                    }

                                }
                            }
                        }

                    } catch (e: JSONException) {
                        // Reached when customData is not valid JSON or is not an array, e.g. a
                        // single object "{...}"; the error is only printed and the views are left
                        // unchanged.
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
