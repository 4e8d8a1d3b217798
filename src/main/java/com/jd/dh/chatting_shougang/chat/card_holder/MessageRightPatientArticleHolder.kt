/*
 * Shows a sent patient-education article card. The title from customJsonData goes into a text
 * view, and tapping the content area opens the article page for the JSON's sourceId in a web view.
 * Both views are found in initContentViews and may be null, in which case that part of binding is
 * skipped.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.utils.NavigatorUtils
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight
import org.json.JSONException
import org.json.JSONObject

class MessageRightPatientArticleHolder(inflate: LayoutInflater, view: View, messageController: JDHChatMessageController) : JDHMessageVHBaseRight(inflate, view, messageController) {

    private var titleTv: TextView? = null
    private var contentLl: LinearLayout? = null


    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_patient_article
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            titleTv = contentView.findViewById(R.id.chatting_patient_article_title_tv)
            contentLl = contentView.findViewById(R.id.chatting_patient_article_ll)
        }
    }

    /**
     * A null message, a non-CustomMessage base message or empty customJsonData leaves the card
     * unchanged.
     */
    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        val baseMessage = chatMessage?.baseMessage
        if (baseMessage is CustomMessage) {
            val customMessage = baseMessage
            val chatInfo = customMessage.chatInfo
            val jsonData = chatInfo["customJsonData"]
            val json = jsonData?.toString()
            if (!TextUtils.isEmpty(json)) {
                // The text must be a JSON object; otherwise the JSONObject constructor throws
                // JSONException, and the card is left as it is.
                val jsonObject = try { JSONObject(json) } catch (e: JSONException) { return };
                // optString returns an empty string for a missing key, so a card without a title
                // shows no title text.
                val title = jsonObject.optString("title");
                val sourceId = jsonObject.optString("sourceId");
                if (titleTv != null) {
                    titleTv!!.text = title;
                }
                if (contentLl != null) {
                    // The listener is replaced on every bind, so a recycled view opens the article
                    // of the message last bound to it.
                    contentLl!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // An empty sourceId makes the tap do nothing.
                            if (!TextUtils.isEmpty(sourceId)) {
                                // sourceId is inserted unencoded as the articleId query value,
                                // with isShow fixed at 0.
                                NavigatorUtils.toWebView(context, "https://health-portal.example/doctor-weicai/article/detail?articleId=${sourceId}&isShow=0");
                            }
                        }
                    });
                }
            }
        }
    }
}
