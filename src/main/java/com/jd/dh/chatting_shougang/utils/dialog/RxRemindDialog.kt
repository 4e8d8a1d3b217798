/*
 * Shows a list of reasons in a RecyclerView inside a custom dialog, and passes the caller's
 * callback to RxRemindAdapter. The dialog is built once in init. show() sizes it to three quarters
 * of the screen width, isShow() reports whether it is on screen, and updateReason() hands new data
 * to the adapter.
 */
package com.jd.dh.chatting_shougang.utils.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jd.dh.R
import com.jd.dh.chatting_shougang.adapter.RxRemindAdapter
import com.jd.dh.chatting_shougang.bean.NotRxCardBean.NotRxReason
import com.jd.lib.un.utils.UnScreenUtils

/**
 * 发送处方未通过原因弹窗
 *
 */
class RxRemindDialog(context: Context, reasons: ArrayList<NotRxReason>?, listener: (NotRxReason) -> Unit) {

    val context: Context
    private val mDialog: Dialog
    /**
     * mContentTv is public and mutable, but no text is set on it here.
     */
    var mContentTv: TextView
    private val reasonRv: RecyclerView
    private val reasonAdapter: RxRemindAdapter
    /**
     * This field keeps only the list given at construction; updateReason passes new data to the
     * adapter without changing it.
     */
    private val reasons: ArrayList<NotRxReason>?

    init {
        this.context = context
        this.reasons = reasons
        val view = LayoutInflater.from(this.context).inflate(R.layout.dialog_rx_remind, null)
        mContentTv = view.findViewById(R.id.dialog_rx_remind_content)
        reasonRv = view.findViewById(R.id.dialog_rx_remind_rv)
        reasonRv.layoutManager = LinearLayoutManager(this.context)
        reasonAdapter = RxRemindAdapter(reasonRv, this.reasons, listener)
        reasonRv.adapter = reasonAdapter
        mDialog = AlertDialog.Builder(this.context)
                .setView(view)
                .create()
        // Unlike the other dialogs, this one leaves the cancelable and outside-touch settings at
        // their defaults.
        mDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun show() {
        mDialog.show()
        val windowManager = UnScreenUtils.getWindowManager(context)
        val display = windowManager.defaultDisplay
        val lp = mDialog.window!!.attributes
        lp.width = (display.width * 0.75).toInt() //设置宽度
        mDialog.window?.attributes = lp
    }

    fun dismiss() {
        mDialog.dismiss()
    }

    fun isShow(): Boolean {
        return mDialog.isShowing
    }

    fun updateReason(reasons: ArrayList<NotRxReason>?) {
        reasonAdapter.setNewData(reasons)
    }
}
