/*
 * Renders chat history as RecyclerView rows, using a text, image or voice holder chosen by each
 * message's body.type. getItemViewType maps the type string to code 1, 2 or 3, and
 * onCreateViewHolder inflates the matching layout and prepares the holder with createViewHolder.
 * onBindViewHolder then fills it through bindViewHolder with the row's message.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.holder.HistoryViewHolder;
import com.jd.dh.chatting_shougang.adapter.holder.ImageHistoryVH;
import com.jd.dh.chatting_shougang.adapter.holder.TextHistoryVH;
import com.jd.dh.chatting_shougang.adapter.holder.VoiceHistoryVH;
import com.jd.dh.chatting_shougang.bean.ChattingHistoryEntity;

import java.util.List;

public class ChattingHistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

    /**
     * The constructor stores the caller's list directly, so changes the caller makes to it appear
     * after a notify call.
     */
    private List<ChattingHistoryEntity> msgList;

    public ChattingHistoryAdapter(List<ChattingHistoryEntity> chatList) {
        msgList = chatList;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These codes must match those returned by getItemViewType. Since that method only returns
        // 1, 2 or 3, the null return below is never reached.
        switch (viewType) {
            case 1: {
                TextHistoryVH holder = new TextHistoryVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatting_listitem_chat_history_text, parent, false));
                holder.createViewHolder(parent.getContext());
                return holder;
            }
            case 2:
                ImageHistoryVH holder = new ImageHistoryVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatting_listitem_chat_history_image, parent, false));
                holder.createViewHolder(parent.getContext());
                return holder;
            case 3:
                VoiceHistoryVH holder_v = new VoiceHistoryVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.chatting_listitem_chat_history_voice, parent, false));
                holder_v.createViewHolder(parent.getContext());
                return holder_v;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        holder.bindViewHolder(holder.itemView.getContext(), msgList.get(position));
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than "image" or "voice" falls through to the text row, so an unknown
        // message type still renders as text.
        switch (msgList.get(position).body.type) {
            case "text":
            default:
                return 1;
            case "image":
                return 2;
            case "voice":
                return 3;
        }
    }
}
