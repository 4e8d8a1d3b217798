/*
 * Renders a centre-aligned product card in the chat list. `setupContentView` reads the
 * `customJsonData` string from a `CustomMessage`'s `chatInfo`, parses it as a JSON array and maps
 * each element to `SendProductBean`. It then fills the name and image and stores a product URL,
 * built from `skuId`, as the layout's tag. The click listener that `initContentViews` attaches
 * reads that tag when tapped, so it follows whatever message was bound last.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.SendProductBean
import com.jd.dh.chatting_shougang.utils.FixImgUtils
import com.jd.dh.chatting_shougang.utils.NavigatorUtils
import com.jd.dh.common.tools.image.ImageLoader
import com.jd.dh.common.utils.JsonUtils
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseCenter
import org.json.JSONArray

class PetMessageCenterProduceHolder : JDHMessageVHBaseCenter {

    /**
     * Besides being the tap target, this view's tag carries the product URL between binding and
     * clicking.
     */
    private var productLayout: View? = null
    private var productImage: ImageView? = null
    private var productName: TextView? = null

    constructor(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : super(inflate, v, messageController)

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_center_product_details
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            productLayout = contentView.findViewById(R.id.chat_message_item_left_product_layout)
            productImage = contentView.findViewById(R.id.chat_message_item_left_product_img)
            productName = contentView.findViewById(R.id.chat_message_item_left_product_text)

            // The listener is attached only once per holder and reads the tag at click time, so
            // rebinding needs no new listener.
            productLayout?.setOnClickListener { view ->
                val tag = view.tag as String?
                if (!TextUtils.isEmpty(tag) && tag != null) {
                    // Only tags beginning with "http" open a web view, which covers both http and
                    // https URLs; anything else is ignored.
                    if (tag.startsWith("http")) {
                        NavigatorUtils.toWebView(context, tag)
                    }
                }
            }
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage?) {
        // Name and tag are cleared before parsing, so a reused holder shows no earlier name if
        // this message is empty, unparseable or not a `CustomMessage`.
        productLayout?.tag = null
        productName?.text = null
        if (chatMessage != null && chatMessage.baseMessage is CustomMessage) {
            val message = chatMessage.baseMessage as CustomMessage
            val customJsonData = message.chatInfo?.get("customJsonData")
            if (message.chatInfo != null && !TextUtils.isEmpty(customJsonData as String?)) {
                val originData = message.chatInfo?.get("customJsonData") as String
                var bean: SendProductBean? = null
                try {
                    val jSONArray = JSONArray(originData)
                    // An empty array returns early, leaving the cleared name and tag in place.
                    if (jSONArray.length() == 0) return
                    // Each element overwrites `bean`, so only the last one is shown; an array of
                    // three products displays the third.
                    for (i in 0 until jSONArray.length()) {
                        val jSONObject = jSONArray.getJSONObject(i)
                        bean = JsonUtils.getInstance().fromJson(jSONObject.toString(), SendProductBean::class.java)
                    }
                    if (bean != null) {
                        // The URL is built by formatting `skuId` into a string resource.
                        val string = context.getString(R.string.chatting_send_product_url, bean.skuId.toString())
                        productLayout!!.tag = string
                        productName!!.text = bean.skuName
                        val fixImgUrl = FixImgUtils.fixImgUrl(bean.skuPic, "recommendCard")
                        ImageLoader.getInstance().displayImage(productImage, fixImgUrl)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
