/*
 * Builds a reminder dialog that shows bean.remindData, lets the user toggle a do-not-remind choice
 * and hands the bean back on confirm. The toggle writes straight into the caller's bean, so the
 * object passed to okListener carries the user's choice. show() sizes the window to three quarters
 * of the screen width.
 */
package com.jd.dh.chatting_shougang.utils.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.jd.dh.R
import com.jd.dh.chatting_shougang.bean.DoctorRemindRespBean
import com.jd.lib.un.utils.UnScreenUtils

/**
 * 发送商品或药品提醒弹窗
 *
 */
@SuppressLint("SetTextI18n")
class SendProductRemindDialog(context: Context, bean: DoctorRemindRespBean, okListener: (DoctorRemindRespBean) -> Unit) {

    val context: Context
    private val mDialog: Dialog
    private val mKnowTv: TextView
    private val mContentTv: TextView
    private val mSelectIv: ImageView
    private val mSelectTv: TextView

    init {
        this.context = context
        val view = LayoutInflater.from(this.context).inflate(R.layout.dialog_send_product_or_drug, null)
        mKnowTv = view.findViewById(R.id.dialog_remind_product_confirm)
        mContentTv = view.findViewById(R.id.dialog_remind_product_content)
        mSelectIv = view.findViewById(R.id.dialog_remind_product_check_iv)
        mSelectTv = view.findViewById(R.id.dialog_remind_product_check_tv)
        // Each tap flips isNoRemind and mirrors the new value in the icon's selected state; the
        // icon's initial selected state is not taken from the bean here.
        mSelectIv.setOnClickListener {
            bean.isNoRemind = !bean.isNoRemind
            mSelectIv.isSelected = bean.isNoRemind
        }
        mContentTv.text = bean.remindData
        // With dateNum 7, this reads "7天内不再提醒".
        mSelectTv.text = "${bean.dateNum}天内不再提醒"
        //知道了按钮
        mKnowTv.setOnClickListener{
            // The dialog is dismissed before okListener runs, which is the reverse of the order in
            // RecycleOrderDialog.
            dismiss()
            okListener(bean)
        }
        mDialog = AlertDialog.Builder(this.context)
                .setView(view)
                .create()
        // Back presses and outside touches cannot close the dialog, so the confirm button is the
        // only exit shown here.
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setCancelable(false)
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

}
