/*
 * Binds AdapterSelectBean items to one title view per RecyclerView row, styling each row by its
 * restriction and selection flags. Taps go to the listener: restricted items to
 * onUnSelectedItemClick, others to onItemClick. Nothing here changes isSelected, so callers must
 * update the data and refresh the list.
 */
package com.jd.dh.chatting_shougang.adapter

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.AdapterSelectBean
import com.jd.dh.common.recyclerview.adapter.BaseQuickAdapter
import com.jd.dh.common.recyclerview.holder.BaseViewHolder

class BottomDialogSelectAdapter(recyclerView: RecyclerView, layout: Int,
    data: ArrayList<AdapterSelectBean>) :
        BaseQuickAdapter<AdapterSelectBean, BaseViewHolder>(recyclerView, layout, data) {

    /**
     * Null until setItemClickListener runs; while null, taps are ignored.
     */
    private var mItemListener: ItemClickListener<AdapterSelectBean>? = null

    override fun convert(holder: BaseViewHolder?, bean: AdapterSelectBean?, position: Int,
        isScrolling: Boolean) {
        holder?.setText(R.id.adapter_select_title_tv, bean?.title)
        bean?.let {
            // Restricted rows get the muted style whatever isSelected holds, so they never look
            // selected.
            if (it.isUnSelectData) {
                holder?.setTextColor(R.id.adapter_select_title_tv, Color.parseColor("#FF969799"))
                holder?.setBackgroundRes(R.id.adapter_select_title_tv, R.drawable.chatting_dialog_same_title_bg)
            } else {
                holder?.setTextColor(R.id.adapter_select_title_tv, Color.parseColor("#FF1D1D1E"))
                // Selected rows get the highlight background, and all other rows get the plain
                // grid background.
                if (bean.isSelected) {
                    holder?.setBackgroundRes(R.id.adapter_select_title_tv, R.drawable.chatting_dialog_select_title_bg)
                } else {
                    holder?.setBackgroundRes(R.id.adapter_select_title_tv, R.drawable.chatting_adapter_list_grid_bg)
                }
            }
        }
        // Each rebind replaces the listener on the recycled view, capturing this row's bean and
        // position.
        holder?.convertView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Restriction is read at click time, so changing isUnSelectData reroutes taps even
                // before a rebind.
                if (bean!!.isUnSelectData) {
                    mItemListener?.onUnSelectedItemClick(bean!!, position)
                } else {
                    mItemListener?.onItemClick(bean!!, position)
                }
            }
        })
    }

    fun setItemClickListener(listener: ItemClickListener<AdapterSelectBean>) {
        this.mItemListener = listener
    }

    interface ItemClickListener<in T> {
        fun onItemClick(bean: T, position: Int)
        fun onUnSelectedItemClick(bean: T, position: Int)
    }

}
