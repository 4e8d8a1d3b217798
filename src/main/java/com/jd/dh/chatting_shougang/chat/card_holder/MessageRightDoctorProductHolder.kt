/*
 * Shows a sent product-recommendation card as a list of product rows. setupContentView parses the
 * customJsonData string as a JSON array, turns each element into a SendProductBean through
 * JsonUtils, and adds one row per product built by getProductLayout. Each row shows image, name
 * and price. A tap opens the product's cpsUrl in a web view, or a URL from a string resource when
 * cpsUrl is empty.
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

class MessageRightDoctorProductHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) :
        JDHMessageVHBaseRight(inflate, v, messageController) {
    /**
     * Container the product rows are added to; it is null until initContentViews finds it, and
     * while it is null no rows are added.
     */
    private var productList: LinearLayout? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_list_holder_right_template_send_product
    }

    override fun initContentViews(contentView: View?) {
        if (null != contentView) {
            productList = contentView.findViewById<View>(R.id.left_item_product_list) as LinearLayout
        }
    }

    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage) {
        val baseMessage = chatMessage.baseMessage
        if (baseMessage is CustomMessage) {
            val data = baseMessage.chatInfo
            // customJsonData is read as a String holding a JSON array of products. Rows are cleared
            // first, so missing or empty text, an empty array or a parse error leaves an empty list
            // rather than rows from an earlier message.
            productList?.removeAllViews()
            // The value is cast to String, so customJsonData must hold text rather than an already
            // parsed object.
            if (data["customJsonData"] == null || TextUtils.isEmpty(data["customJsonData"]!! as String)) {
                return
            }
            val text = data["customJsonData"]!! as String
            try {
                if (!TextUtils.isEmpty(text)) {
                    val productJsonArray = JSONArray(text)
                    // A null container also ends binding here, after parsing but before any row is
                    // built.
                    if (productJsonArray.length() == 0 || productList == null) {
                        return
                    }
                    // Rows are added in array order, so a three-element array gives three rows
                    // with the first element first.
                    for (i in 0 until productJsonArray.length()) {
                        val productJson = productJsonArray.getJSONObject(i)
                        // Each element is re-serialised to text and parsed again by JsonUtils into
                        // a SendProductBean.
                        val product = JsonUtils.getInstance().fromJson(productJson.toString(), SendProductBean::class.java) as SendProductBean
                        productList!!.addView(getProductLayout(product))

                    }
                }
            } catch (e: JSONException) {
                // Only JSONException is caught, so rows added before a bad element stay in the
                // list.
                e.printStackTrace()
            }

        }
    }

    private fun getProductLayout(product: SendProductBean): View {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Rows are inflated without a parent, so their layout parameters come from addView rather
        // than the row's root attributes.
        val productLayout = inflater.inflate(R.layout.chatting_item_list_product, null)
        val productIcon = productLayout.findViewById<ImageView>(R.id.item_product_icon)
        val productName = productLayout.findViewById<TextView>(R.id.item_product_name)
        val productPrice = productLayout.findViewById<TextView>(R.id.item_product_price)
        ImageLoader.getInstance().displayImage(productIcon, FixImgUtils.fixImgUrl(product.skuPic, "productCard"))
        productName.text = product.skuName
        // The price is shown as given after the ￥ sign, so a skuPrice of 59.9 reads "￥59.9".
        productPrice.text = "￥" + product.skuPrice

        productLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var url = product.cpsUrl
                // With no cpsUrl, the fallback URL is the string resource formatted with the skuId
                // as text.
                if (TextUtils.isEmpty(url)) {
                    url = context.getString(R.string.chatting_send_product_url, product.skuId.toString())
                }
                NavigatorUtils.toWebView(context, url)
            }
        })
        return productLayout
    }

}
