/*
 * Base type for chat-history list rows: a subclass wires its click handling once in
 * createViewHolder, which returns the holder itself, then bindViewHolder fills its views for each
 * entry.
 */
package com.jd.dh.chatting_shougang.adapter.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.chatting_shougang.bean.ChattingHistoryEntity;

/**
 * 历史消息的ViewHolder
 *
 */
public abstract class HistoryViewHolder extends RecyclerView.ViewHolder {
    HistoryViewHolder(View itemView) {
        super(itemView);
    }

    public abstract HistoryViewHolder createViewHolder(Context context);

    public abstract void bindViewHolder(Context context, ChattingHistoryEntity chattingHistoryEntity);
}
