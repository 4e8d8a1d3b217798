package com.jd.dh.chatting_shougang.utils.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jd.dh.R
import com.jd.dh.common.utils.ScreenUtil
import com.jd.lib.un.utils.UnScreenUtils

/**
 * Wraps an AlertDialog that shows the chatting_dialog_free_bag_tip layout on a transparent window
 * background; its know text view dismisses it. show() displays the dialog first and then rewrites
 * its window width.
 */
public class FreeBagTipDialog(val context: Context) {

    private val mDialog: Dialog
    private val mKnowTv: TextView

    init {
        val dialogView: View = LayoutInflater.from(context).inflate(R.layout.chatting_dialog_free_bag_tip, null)
        mKnowTv = dialogView.findViewById(R.id.chatting_free_bag_dialog_know)
        mKnowTv.setOnClickListener {
            dismiss()
        }
        mDialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .create()
        // Clearing the window background leaves only the inflated layout's own drawing visible.
        mDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun show() {
        mDialog.show()
        val wm = UnScreenUtils.getWindowManager(context)
        wm.defaultDisplay
        // The width is set after show(), to 280 dp converted to pixels; the other attributes keep
        // their current values.
        val params = mDialog.window!!.attributes //获取dialog当前的参数值
        params.width = ScreenUtil.dip2px(context, 280) //宽度
        mDialog.window?.attributes = params //设置生效
    }

    public fun dismiss() {
        mDialog.dismiss()
    }
}
