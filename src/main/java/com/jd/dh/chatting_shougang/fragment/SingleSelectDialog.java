/*
 * Shows a bottom sheet dialog listing the options returned by
 * SingleSelectBean.getOpenRxSelectBeans. Tapping a row whose selectValue is not empty sends that
 * bean to the OnSelectListener. Tapping any row closes the dialog. The listener is read when a row
 * is tapped, so it can be set at any point before that.
 */
package com.jd.dh.chatting_shougang.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.SingleSelectBean;
import com.jd.dh.common.recyclerview.adapter.BaseQuickAdapter;
import com.jd.dh.common.recyclerview.holder.BaseViewHolder;

import java.util.List;

/**
 * 单选dialog
 */
public class SingleSelectDialog extends DialogFragment {

    private View contentView;

    public interface OnSelectListener {
        void onSelect(SingleSelectBean bean);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomMenuStyle);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Bottom gravity, zero decor padding and a MATCH_PARENT width make the dialog span the
        // full screen width at the bottom edge.
        if (dialog.getWindow() != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.chatting_dialog_single_select, null);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView rv = contentView.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(layoutManager);
        // The options come from a static source rather than from arguments, so every instance
        // shows the same list.
        List<SingleSelectBean> data = SingleSelectBean.getOpenRxSelectBeans();
        RvAdapter rvAdapter = new RvAdapter(rv, data);
        rv.setAdapter(rvAdapter);
    }

    private OnSelectListener listener;

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * RvAdapter is an inner class, not a static one, so its click handler can reach the dialog's
     * listener field and call dismiss().
     */
    private class RvAdapter extends BaseQuickAdapter<SingleSelectBean, BaseViewHolder> {
        public RvAdapter(@NonNull RecyclerView recyclerView, @Nullable List<SingleSelectBean> data) {
            super(recyclerView, R.layout.chatting_item_single_select, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, SingleSelectBean item, int position, boolean isInEdit) {
            TextView tvName = (TextView) holder.getView(R.id.tvName);
            tvName.setText(item.showName);
            // The divider vLine is shown only for rows that carry a selectValue.
            holder.setVisible(R.id.vLine, !TextUtils.isEmpty(item.selectValue));
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row with an empty selectValue closes the dialog without calling the
                    // listener.
                    if (listener != null && !TextUtils.isEmpty(item.selectValue)) listener.onSelect(item);
                    SingleSelectDialog.this.dismiss();
                }
            });
        }
    }
}
