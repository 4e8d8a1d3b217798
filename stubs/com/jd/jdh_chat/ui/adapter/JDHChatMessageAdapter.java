/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the message list's adapter. */
package com.jd.jdh_chat.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.jdh_chat.R;
import com.jd.jdh_chat.ui.callback.JDHChatMessageCallback;
import com.jd.jdh_chat.ui.controller.JDHChatMessageController;
import com.jd.jdh_chat.ui.entry.JDHChatMessage;
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHBase;
import com.jd.jdh_chat.ui.viewholder.JDHMessageVHDefault;

import java.util.List;

public class JDHChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final JDHChatMessageController controller;
    private final List<JDHChatMessage> messages;

    public JDHChatMessageAdapter(JDHChatMessageController controller, List<JDHChatMessage> messages) {
        this.controller = controller;
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).messageType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        JDHChatMessageCallback callback = controller.getCallBack();
        RecyclerView.ViewHolder holder = callback == null ? null
                : callback.getMessageViewHolder(inflater, parent, viewType, controller);
        if (holder != null) {
            return holder;
        }
        boolean notice = viewType == JDHChatMessage.TYPE_NOTICE;
        boolean self = viewType % 2 == 0;
        int layout = notice ? R.layout.jdh_message_item_base_center
                : self ? R.layout.jdh_message_item_base_right : R.layout.jdh_message_item_base_left;
        View view = inflater.inflate(layout, parent, false);
        return new JDHMessageVHDefault(inflater, view, controller, self, notice);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof JDHMessageVHBase) {
            ((JDHMessageVHBase) holder).bindMessage(messages.get(position), position > 0 ? messages.get(position - 1) : null);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
