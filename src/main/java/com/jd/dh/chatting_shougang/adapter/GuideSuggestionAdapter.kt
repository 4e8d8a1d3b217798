/*
 * Shows guide-suggestion records in a RecyclerView, one card per item of a list fixed at
 * construction. Each card shows the patient avatar, creation time, name with kind, a combined
 * diagnosis line, up to two drug names with the total drug count, and a detail link. The view
 * holder is an inner class, so it reads the adapter's items list directly by its own adapter
 * position. Taps on the detail link are throttled and passed to the onItemClick callback with the
 * bound item.
 */
package com.jd.dh.chatting_shougang.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding.view.RxView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.GuideSuggestionBean
import com.jd.dh.common.extensions.context
import com.jd.dh.common.tools.image.ImageLoader
import com.jd.dh.common.utils.JfsImgUtil
import com.jd.health.laputa.platform.utils.LaputaCellUtils
import com.jd.lib.un.utils.UnTimeUtils
import java.util.concurrent.TimeUnit
import rx.functions.Action1

/**
 * The list is read but never changed here, so the item count stays whatever the caller's list
 * holds.
 */
class GuideSuggestionAdapter(private val items: List<GuideSuggestionBean>, val onItemClick: (GuideSuggestionBean) -> Unit) : RecyclerView.Adapter<GuideSuggestionAdapter.VH>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.chatting_item_guide_suggestion, parent, false))
    }

    /**
     * The position argument is ignored; fillData looks the item up itself.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.fillData()
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val patientAvatar = itemView.findViewById<ImageView>(R.id.chatting_gsl_item_iv_avatar)
        private val createTime = itemView.findViewById<TextView>(R.id.chatting_gls_item_tv_time)
        private val patientName = itemView.findViewById<TextView>(R.id.chatting_gsl_item_tv_name)
        private val doctorDiagnosis = itemView.findViewById<TextView>(R.id.chatting_gsl_item_tv_diagnosis)
        private val goodsList = itemView.findViewById<LinearLayout>(R.id.chatting_gsl_item_ll_goods)
        private val goodsAmount = itemView.findViewById<TextView>(R.id.chatting_gsl_item_tv_amount)
        private val gotoDetail = itemView.findViewById<TextView>(R.id.chatting_gsl_item_tv_detail)

        @SuppressLint("SetTextI18n")
        fun fillData() {
            // getOrNull returns null for an out-of-range position, such as when the holder is
            // detached, and then nothing on the card is updated.
            val item = items.getOrNull(absoluteAdapterPosition)
            if (item != null) {
                patientAvatar?.let {
                    // An empty or null picture skips loading, so the avatar keeps whatever a
                    // recycled card last showed.
                    if (!TextUtils.isEmpty(item.patientPic)) {
                        ImageLoader.getInstance().displayHeadImage(context, it,
                                JfsImgUtil.getHttpUrl(item.patientPic), R.drawable.chatting_ic_pet_avatar_default)
                    }
                }

                createTime?.let {
                    // A null rxCreateTime yields an empty string instead of a formatted time.
                    val cTime = item.rxCreateTime?.let { it1 -> UnTimeUtils.millis2String(it1) } ?: ""
                    it.text = cTime
                }
                patientName?.let {
                    // Null parts become empty, so a missing kind still leaves a trailing space
                    // after the name.
                    it.text = "${item.patientName ?: ""} ${item.kindName ?: ""}"
                }

                // Each non-empty part is followed by a period with no space; for example,
                // diagResult "A", empty syndromeIdentifying and noticeInfo "B" give "A.B.".
                var diagnosis = ""
                if (!TextUtils.isEmpty(item.diagResult)) diagnosis = "$diagnosis${item.diagResult}."
                if (!TextUtils.isEmpty(item.syndromeIdentifying)) diagnosis = "$diagnosis${item.syndromeIdentifying}."
                if (!TextUtils.isEmpty(item.noticeInfo)) diagnosis = "$diagnosis${item.noticeInfo}."
                doctorDiagnosis?.let {
                    it.text = diagnosis
                }

                goodsList?.let {
                    it.removeAllViews()
                    // The count covers every drug entry, including those with empty names. For
                    // example, five entries with three names show two rows and "共5件".
                    var goodsNum = item.rxDrugDetail?.size ?: 0
                    // Show at most two non-empty drug names
                    item.rxDrugDetail?.map {
                        it.skuName ?: ""
                    }?.filter { it.isNotEmpty() }?.take(2)?.forEachIndexed { index, s ->
                        val view = LayoutInflater.from(it.context).inflate(R.layout.chatting_item_guide_suggestion_goods, it, false)
                        val goodsName = view?.findViewById<TextView>(R.id.chatting_item_guide_suggestion_tv_goods)
                        // Only the second row gets a 6dp top margin to separate it from the first.
                        if (index > 0) {
                            (goodsName?.layoutParams as? LinearLayout.LayoutParams)?.topMargin = LaputaCellUtils.dp2px(6f)
                        }
                        goodsName?.let {
                            it.text = s
                        }
                        it.addView(view)
                    }
                    goodsAmount?.let {
                        it.text = "共${goodsNum}件"
                    }
                }
                gotoDetail?.let {
                    // throttleFirst(350 ms) drops repeat taps within that window; errors from the
                    // click stream are only printed.
                    RxView.clicks(it).throttleFirst(350L, TimeUnit.MILLISECONDS).subscribe(Action1 { onItemClick(item) }, Action1 { thr -> thr.printStackTrace() })
                }
            }
        }
    }
}
