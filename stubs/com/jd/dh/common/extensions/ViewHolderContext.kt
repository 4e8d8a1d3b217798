/* Stand-in for the host app's extensions: a view holder's context. */
package com.jd.dh.common.extensions

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

val RecyclerView.ViewHolder.context: Context
    get() = itemView.context
