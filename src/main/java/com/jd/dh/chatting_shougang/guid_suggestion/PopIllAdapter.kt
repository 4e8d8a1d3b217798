/*
 * Lists illness search results in a menu. BaseQuickAdapter inflates adapter_pop_ill_item for each
 * row, and convert shows the item's name and reports taps to the listener as row positions.
 */
package com.jd.dh.chatting_shougang.guid_suggestion

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.IllSearchResultBean
import com.jd.dh.common.recyclerview.adapter.BaseQuickAdapter
import com.jd.dh.common.recyclerview.holder.BaseViewHolder

/**
 *
 * 病症菜单
 */
class PopIllAdapter(recyclerView: RecyclerView, data: ArrayList<IllSearchResultBean>, val listener: (Int) ->Unit) : BaseQuickAdapter<IllSearchResultBean, BaseViewHolder>(recyclerView, R.layout.adapter_pop_ill_item, data) {

    override fun convert(helper: BaseViewHolder, item: IllSearchResultBean, position: Int, isScrolling: Boolean) {
        // The click listener is set again on every bind, so a recycled row reports the position it
        // was last bound to.
        helper.convertView.setOnClickListener(View.OnClickListener { listener.invoke(position) } )

        helper.setText(R.id.adapter_pop_content_tv, item.name)
    }

}
