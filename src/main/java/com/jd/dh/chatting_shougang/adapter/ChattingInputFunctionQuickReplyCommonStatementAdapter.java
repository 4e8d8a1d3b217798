/*
 * Lists quick-reply statements followed by one footer row, and passes taps on items and on the
 * footer to a listener. getItemCount adds FOOTER_SIZE to the data size, and getItemViewType marks
 * any position at or past the data size as the footer. For example, with three statements,
 * positions 0 to 2 are statement rows and position 3 is the footer. Until setDataList supplies a
 * list, the count is 0 and not even the footer is shown.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.QuickReplyGroupDTO.QuickReplyContentDTO;

import java.util.List;

/**
 * 常用话术列表adapter
 *
 */
public class ChattingInputFunctionQuickReplyCommonStatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view types work out to VIEW_TYPE_FOOTER = 2 and VIEW_TYPE_NORMAL = 1.
     */
    private static final int FOOTER_SIZE = 1;
    private static final int VIEW_TYPE_FOOTER = FOOTER_SIZE + 1;
    private static final int VIEW_TYPE_NORMAL = VIEW_TYPE_FOOTER - FOOTER_SIZE;

    private List<QuickReplyContentDTO> dataList;
    private OnQuickReplyStatementClickListener clickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the footer gets a statement row.
        if (viewType == VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chatting_input_quick_reply_statement_recycler_footer, parent, false);
            return new CommonStatementFooterViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chatting_item, parent, false);
        return new CommonStatementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommonStatementViewHolder) {
            CommonStatementViewHolder statementViewHolder = (CommonStatementViewHolder) holder;
            // Only positions below dataList.size() get the normal type, so this get stays in
            // range.
            QuickReplyContentDTO quickReplyContent = dataList.get(position);
            statementViewHolder.titleView.setText(quickReplyContent.getCommonContent());
            statementViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on statements are ignored while no listener is set.
                    if (null != clickListener) {
                        clickListener.onQuickReplyStatementClick(quickReplyContent);
                    }
                }
            });
        } else if (holder instanceof CommonStatementFooterViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onQuickReplyStatementFooterClick();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a null list every position would read as normal, but getItemCount returns 0 then,
        // so none is ever requested.
        if (null != dataList && position >= dataList.size()) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    public void setDataList(List<QuickReplyContentDTO> dataList) {
        this.dataList = dataList;
        // A full refresh, because the footer's position moves whenever the list size changes.
        notifyDataSetChanged();
    }

    public void setOnQuickReplyStatementClickListener(
            OnQuickReplyStatementClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        if (null != dataList) {
            // The extra row is the footer.
            return dataList.size() + FOOTER_SIZE;
        }
        return 0;
    }

    static class CommonStatementViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        CommonStatementViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    static class CommonStatementFooterViewHolder extends RecyclerView.ViewHolder {

        public CommonStatementFooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnQuickReplyStatementClickListener {

        /**
         * 点击item
         */
        void onQuickReplyStatementClick(QuickReplyContentDTO dto);

        /**
         * 点击常用语列表底部footer
         */
        void onQuickReplyStatementFooterClick();
    }
}
