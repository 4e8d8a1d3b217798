/*
 * Renders the right-hand chat card for a custom message that carries a prescription. The card
 * shows the message's cause text as HTML, and a tap on the detail area fetches the prescription
 * detail and then opens a web page. A revoke marker is shown when RxCardTypeHelper reports the
 * prescription revoked. isRxRevoke is asked first; if it says no, checkRxStatus is asked and may
 * later show the marker through RxRevokeCallBack. initContentViews looks the views up, and
 * setupContentView reuses them on every bind, so initContentViews must run first.
 */
package com.jd.dh.chatting_shougang.chat.card_holder

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.RxDetailEntity
import com.jd.dh.chatting_shougang.helper.RxCardTypeHelper
import com.jd.dh.chatting_shougang.utils.NavigatorUtils
import com.jd.dh.common.PrivateDomainConfig
import com.jd.dh.common.tools.network.ColorAction
import com.jd.dh.common.tools.network.ColorResponse
import com.jd.dh.common.tools.network.ColorResponseHandler
import com.jd.dh.common.tools.network.HttpSettingsUtils
import com.jd.dh.common.user.UserHelper
import com.jd.dh.common.utils.UserUtils
import com.jd.dh.jdh_im.bean.CustomMessage
import com.jd.jdh_chat.ui.controller.JDHChatMessageController
import com.jd.jdh_chat.ui.entry.JDHChatMessage
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBaseRight
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * The view fields stay null until initContentViews runs, so every use goes through a safe call and
 * becomes a no-op while they are unset.
 */
class MessageRightRxHolder(inflate: LayoutInflater, v: View, messageController: JDHChatMessageController) : JDHMessageVHBaseRight(inflate, v, messageController) {

    private var diag_lookup: FrameLayout? = null
    private var rx_case: TextView? = null
    private var rx_revoke: ImageView? = null

    override fun getContentLayout(): Int {
        return R.layout.chatting_msg_holder_right_template_rx
    }

    override fun initContentViews(contentView: View?) {
        contentView?.run {
            rx_case = contentView.findViewById(R.id.item_right_rx_case)
            diag_lookup = contentView.findViewById(R.id.right_item_diag_click)
            rx_revoke = contentView.findViewById(R.id.item_right_rx_revoke)
        }
    }

    /**
     * Only a CustomMessage with a non-null data map changes the card. Any other message leaves the
     * three views as they already are.
     */
    override fun setupContentView(contentView: View, chatMessage: JDHChatMessage) {
        chatMessage.baseMessage?.also {
            if (it is CustomMessage) {
                it.data?.run {
                    get("cause")?.toString()?.also { cause ->
                        if (TextUtils.isEmpty(cause).not()) {
                            rx_case?.text = Html.fromHtml(cause)
                        }
                    }

                    get("rxId")?.toString()?.also { rxId ->
                        handleClick(rxId)
                        if (RxCardTypeHelper.getInstance().isRxRevoke(rxId)) {
                            rx_revoke?.visibility = View.VISIBLE
                        } else {
                            // The marker is hidden before the asynchronous check, because the
                            // callback can only turn it on.
                            rx_revoke?.visibility = View.GONE
                            refreshRxRevokeStatus(rxId)
                        }
                    }
                }
            }
        }
    }

    /**
     * The callback only sets VISIBLE when revoke is true. A false result changes nothing, so the
     * GONE set by setupContentView stands.
     */
    private fun refreshRxRevokeStatus(rxId: String) {
        RxCardTypeHelper.getInstance().checkRxStatus(rxId, object : MessageRightRxHolder.RxRevokeCallBack {
            override fun setRevoke(revoke: Boolean) {
                if (revoke) {
                    rx_revoke?.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * No request is made until the area is tapped. Each tap sends a new query with a map holding
     * only rxId.
     */
    private fun handleClick(rxId: String) {
        //查看处方详情
        diag_lookup?.setOnClickListener {
            val map = HashMap<String, String>()
            map["rxId"] = rxId

            // The call runs on the io scheduler and its result comes back on the Android main
            // thread, where navigation happens.
            HttpSettingsUtils.httpSettingCall("smart_saas_queryDiagRxDetailByRxId", RxDetailEntity::class.java, map)
                    .flatMap(ColorResponseHandler())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action1<ColorResponse<RxDetailEntity>> {
                        override fun call(t: ColorResponse<RxDetailEntity>?) {
                            val userInfo = UserHelper.getDoctorInfo()
                            // Nothing opens unless doctor info exists with a titleId above zero
                            // and the response is non-null. With titleId 0, for example, the tap
                            // does nothing.
                            if (userInfo == null || userInfo.titleId <= 0 || t == null) return
                            // When data is null or rxCategory is any value other than 2, the
                            // general detail page is opened. Only 2 selects the page that also
                            // carries tenant type and appId.
                            if (t.data != null && t.data!!.rxCategory == 2) {
                                NavigatorUtils.toWebView(context, "https://portal.example/prescription/tcmDetail?" +
                                        "tenantType=" + PrivateDomainConfig.TENANT_TYPE + "&appId=" + UserUtils.APPID.toInt() + "&rxId=" + rxId + "&docTitle=" + userInfo.titleId)
                            } else {
                                NavigatorUtils.toWebView(context, "https://portal.example/doctor-weicai/prescription/prescriptionDetail?" +
                                        "rxId=" + rxId + "&docTitle=" + userInfo.titleId + "&isFromApp=true")
                            }
                        }
                    }, object : ColorAction() {
                        // After the base error handling, the code falls back to the general detail
                        // page. It uses the same doctor-info guard but does not need a response.
                        override fun customCall(errorCode: Int, message: String?) {
                            super.customCall(errorCode, message)
                            val userInfo = UserHelper.getDoctorInfo()
                            if (userInfo == null || userInfo.titleId <= 0) return
                            NavigatorUtils.toWebView(context, "https://portal.example/doctor-weicai/prescription/prescriptionDetail?" +
                                    "rxId=" + rxId + "&docTitle=" + userInfo.titleId + "&isFromApp=true")
                        }
                    })
        }
    }

    /**
     * checkRxStatus reports the revoke result back to the holder through this interface.
     */
    interface RxRevokeCallBack {
        fun setRevoke(revoke: Boolean)
    }

}
