/*
 * Shows quick-reply group names as a single-choice list, where the selected row gets the lighter
 * background. A tap first notifies the listener, then moves the selection to the tapped row and
 * redraws every row. setSelectIndex and setDataList let callers set the selection, which is
 * clamped to the list's range.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.QuickReplyGroupDTO;

import java.util.List;

public class ChattingInputFunctionQuickReplyGroupAdapter extends RecyclerView.Adapter<ChattingInputFunctionQuickReplyGroupAdapter.QuickReplyGroupItemViewHolder> {

    List<QuickReplyGroupDTO> dataList;
    private OnQuickReplyGroupClickListener clickListener;
    /**
     * Index of the highlighted row, starting at 0.
     */
    private int selectIndex = 0;

    public ChattingInputFunctionQuickReplyGroupAdapter(List<QuickReplyGroupDTO> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public QuickReplyGroupItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chatting_input_function_quick_reply_group_item, parent, false);
        return new QuickReplyGroupItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuickReplyGroupItemViewHolder holder, final int position) {
        final QuickReplyGroupDTO groupDTO = dataList.get(position);
        holder.titleView.setText(groupDTO.getGroupName());
        // "#F8F8F8" marks the selected row and "#E6E6E6" the others.
        holder.titleView.setBackgroundColor(Color.parseColor(position == selectIndex ? "#F8F8F8" : "#E6E6E6"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap neither notifies anyone nor changes the selection.
                if (null != clickListener) {
                    clickListener.onQuickReplyGroupClick(ChattingInputFunctionQuickReplyGroupAdapter.this, groupDTO);
                    // The position captured at bind time is still current because
                    // notifyDataSetChanged rebinds every row after each change.
                    selectIndex = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setOnQuickReplyGroupClickListener(
            OnQuickReplyGroupClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        if (null != dataList) {
            return dataList.size();
        }
        return 0;
    }

    public void setSelectIndex(int index) {
        // Clamps into range. For example, with 5 groups, 7 becomes 4 and -2 becomes 0. On an empty
        // list, any index of 0 or more becomes -1, so no row is highlighted.
        if (index < 0) {
            selectIndex = 0;
        } else if (index >= getItemCount()) {
            selectIndex = getItemCount() - 1;
        } else {
            selectIndex = index;
        }
        notifyDataSetChanged();
    }

    public void setDataList(List<QuickReplyGroupDTO> dataList, int index) {
        // The list is assigned before clamping so the bounds use the new size; setSelectIndex also
        // issues the refresh.
        this.dataList = dataList;
        setSelectIndex(index);
    }

    public interface OnQuickReplyGroupClickListener {

        void onQuickReplyGroupClick(ChattingInputFunctionQuickReplyGroupAdapter adapter, QuickReplyGroupDTO dto);

    }

    static class QuickReplyGroupItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        QuickReplyGroupItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
