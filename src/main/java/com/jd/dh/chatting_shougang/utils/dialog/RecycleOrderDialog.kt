/*
 * Builds a non-cancelable confirmation dialog from a custom layout. Its single button runs the
 * caller's listener and then closes the dialog, and show() displays it at three quarters of the
 * screen width.
 */
package com.jd.dh.chatting_shougang.utils.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.jd.dh.R
import com.jd.lib.un.utils.UnScreenUtils

/**
 * 回收废弃处方单弹窗
 *
 */
class RecycleOrderDialog(context: Context, okListener: View.OnClickListener) {

    val context: Context
    private val mDialog: Dialog
    private val mKnowTv: TextView

    init {
        this.context = context
        val view = LayoutInflater.from(this.context).inflate(R.layout.dialog_recycle_order, null)
        mKnowTv = view.findViewById(R.id.dialog_recycle_order_ok_tv)
        //知道了按钮
        mKnowTv.setOnClickListener{
            okListener.onClick(it)
            dismiss()
        }
        mDialog = AlertDialog.Builder(this.context)
                .setView(view)
                .create()
        // Outside touches and back presses cannot close the dialog, which leaves the button as the
        // only way out shown here.
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setCancelable(false)
        // A transparent window background lets the inflated layout's own background act as the
        // visible frame.
        mDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun show() {
        mDialog.show()
        val windowManager = UnScreenUtils.getWindowManager(context)
        val display = windowManager.defaultDisplay
        val lp = mDialog.window!!.attributes
        // For example, a 1080-pixel-wide display gives an 810-pixel dialog, because the product is
        // truncated to Int.
        lp.width = (display.width * 0.75).toInt() //设置宽度
        mDialog.window?.attributes = lp
    }

    fun dismiss() {
        mDialog.dismiss()
    }

}
