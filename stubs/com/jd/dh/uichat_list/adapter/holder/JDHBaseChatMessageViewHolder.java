/* Stand-in for the host chat list's base message holder: the common supertype of the chat UI SDK's message holders. */
package com.jd.dh.uichat_list.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class JDHBaseChatMessageViewHolder extends RecyclerView.ViewHolder {
    public JDHBaseChatMessageViewHolder(View itemView) {
        super(itemView);
    }
}
