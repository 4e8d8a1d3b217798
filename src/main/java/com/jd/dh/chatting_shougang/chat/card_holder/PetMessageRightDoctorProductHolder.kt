/*
 * Shows a list of products sent in an outgoing custom message. setupContentView clears the
 * container and reads the JSON array string stored under customJsonData in the message's chatInfo.
 * It maps each element to a SendProductBean and appends one row per product built by
 * getProductLayout. Each row shows image, name and price, and opens a web page when tapped, using
 * the cps url or a sku-based fallback.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight

import org.json.JSONArray
import org.json.JSONException

class PetMessageRightDoctorProductHolder(
        inflate: LayoutInflater,
        v: View,
        messageController: JDHChatMessageController
) : JDHMessageVHBaseRight(inflate, v, messageController) {

    /**
     * Set only in initContentViews, by casting the view with that id to LinearLayout, so the
     * layout must declare it as one.
     */
    private var productList: LinearLayout? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_send_product
    }

    override fun initContentViews(contentView: View?) {
        if (contentView != null) {
            val product_icon = contentView.findViewById<View>(R.id.left_item_product_list)
            productList = product_icon as LinearLayout
        }
    }

    override fun setupContentView(view: View, chatMessage: JDHChatMessage) {

        var customMessage: CustomMessage? = null
        productList?.removeAllViews()
        // The list is cleared first, so a non-custom message, or missing or empty data, leaves it
        // empty.
        if (chatMessage.baseMessage is CustomMessage) {
            customMessage = chatMessage.baseMessage as CustomMessage
            if (customMessage.chatInfo.get("customJsonData") == null
                    || TextUtils.isEmpty(customMessage.chatInfo.get("customJsonData") as String)) {
                return
            }

            val obj = customMessage.chatInfo.get("customJsonData")
            val jsonStr = obj as String?

            productList?.removeAllViews()

            try {
                if (!TextUtils.isEmpty(jsonStr)) {
                    val jsonArray = JSONArray(jsonStr)
                    // An empty array, or no container, ends binding early with no rows added.
                    if (jsonArray.length() == 0 || productList == null) return
                    // A two-element array adds two rows in array order.
                    for (j in 0 until jsonArray.length()) {
                        val json_item = jsonArray.getJSONObject(j)
                        // Each element is turned back into a string and parsed by JsonUtils into
                        // the bean.
                        val product = JsonUtils.getInstance().fromJson(json_item.toString(), SendProductBean::class.java) as SendProductBean?
                        productList!!.addView(getProductLayout(product!!))
                    }
                }
            } catch (e: JSONException) {
                // A parse failure stops the loop, and rows already added stay visible.
                e.printStackTrace()
            }

        }

    }

    private fun getProductLayout(product: SendProductBean): View {
        // Rows are inflated without a parent and get their layout params when added to the
        // container.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val productLayout = inflater.inflate(R.layout.chatting_item_list_product, null)

        val productPhoto = productLayout.findViewById<ImageView>(R.id.item_product_icon)
        val productName = productLayout.findViewById<TextView>(R.id.item_product_name)
        val productPrice = productLayout.findViewById<TextView>(R.id.item_product_price)


        // The sku image url passes through FixImgUtils with the "productCard" key before loading.
        ImageLoader.getInstance().displayImage(productPhoto, FixImgUtils.fixImgUrl(product.skuPic, "productCard"))
        productName.text = product.skuName
        // The price is shown as-is after the currency sign, so a skuPrice of 12.5 shows ￥12.5.
        productPrice.text = "￥" + product.skuPrice

        productLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var url = product.cpsUrl
                if (TextUtils.isEmpty(url)) {
                    // fall back to the product page built from the sku id
                    url = context.getString(R.string.chatting_send_product_url, product.skuId.toString())
                }
                // Whichever url was chosen, the cps one or the sku fallback, is opened in a web
                // view.
                NavigatorUtils.toWebView(context, url)
            }
        })

        return productLayout
    }


}
