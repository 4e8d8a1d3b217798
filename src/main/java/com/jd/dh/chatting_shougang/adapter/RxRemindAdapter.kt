/*
 * Binds each not-prescribing reason to an item_rx_remind row, showing its desc and passing the
 * tapped reason to the listener supplied by the caller.
 */
package com.jd.dh.chatting_shougang.adapter

import androidx.recyclerview.widget.RecyclerView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.NotRxCardBean
import com.jd.dh.chatting_shougang.bean.NotRxCardBean.NotRxReason
import com.jd.dh.common.recyclerview.adapter.BaseQuickAdapter
import com.jd.dh.common.recyclerview.holder.BaseViewHolder

class RxRemindAdapter(
    val recyclerView: RecyclerView,
    val items: ArrayList<NotRxReason>?,
    val listener: (NotRxReason) -> Unit
) : BaseQuickAdapter<NotRxCardBean.NotRxReason, BaseViewHolder>(
    recyclerView,
    R.layout.item_rx_remind,
    items
) {

    override fun convert(holder: BaseViewHolder, item: NotRxReason, position: Int, selected: Boolean) {
        // The click listener is replaced on every bind, so a recycled row reports the item it now
        // shows and not an earlier one.
        holder.convertView.setOnClickListener {
            listener.invoke(item)
        }
        holder.setText(R.id.item_rx_remind_content_tv, item.desc)
    }
}
