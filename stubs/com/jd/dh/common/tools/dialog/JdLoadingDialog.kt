/* Stand-in for the host app's JdLoadingDialog: a loading dialog (spinner and message); Companion.dismiss() closes the one showing. */
package com.jd.dh.common.tools.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class JdLoadingDialog : DialogFragment() {
    private var message: String? = null
    private var manager: FragmentManager? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val pad = (16 * ctx.resources.displayMetrics.density).toInt()
        val box = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(ProgressBar(ctx))
            addView(TextView(ctx).apply { text = message; setPadding(pad, 0, 0, 0) })
        }
        return Dialog(ctx).apply { setContentView(box); setCanceledOnTouchOutside(false) }
    }

    fun show() {
        val fm = manager ?: return
        if (fm.isStateSaved) return
        Companion.dismiss()
        current = this
        show(fm, TAG)
    }

    class Builder(private val fragmentManager: FragmentManager) {
        private var message: String? = null

        fun message(message: String?): Builder = apply { this.message = message }

        fun build(): JdLoadingDialog = JdLoadingDialog().also {
            it.message = message
            it.manager = fragmentManager
        }
    }

    companion object {
        private const val TAG = "JdLoadingDialog"
        private var current: JdLoadingDialog? = null

        fun dismiss() {
            val dialog = current ?: return
            current = null
            val fm = dialog.manager ?: return
            if (dialog.isAdded) {
                dialog.dismissAllowingStateLoss()
            } else if (!fm.isDestroyed) {
                fm.beginTransaction().remove(dialog).commitAllowingStateLoss()
            }
        }
    }
}
