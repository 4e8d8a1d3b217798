/*
 * Bottom-anchored dialog that shows a title and a two-column grid of selectable items. Tapping an
 * item makes it the only selection, and confirm hands that item to a listener. Title, data and
 * listener must be set through the setters before the view is created, because onCreateView reads
 * them only once. With null data the grid gets no adapter. onStart sizes the window to full width
 * and 350 dp tall with a transparent background, and cancel just dismisses.
 */
package com.jd.dh.chatting_shougang.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.adapter.BottomDialogSelectAdapter;
import com.jd.dh.chatting_shougang.bean.AdapterSelectBean;
import com.jd.dh.common.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * 底部单选弹窗
 */

public class BottomSingleDialogFragment extends DialogFragment {
    private RecyclerView singleRv;
    private AdapterSelectBean selectedBean;
    /**
     * Shared with the adapter, which receives this same list, so selection flags set here are what
     * the grid draws.
     */
    private ArrayList<AdapterSelectBean> mData;
    private String mTitle;
    private TextView singleTitle;
    private View confirm, cancel;
    private OnSelectListener onSelectListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content view is set, which happens after onCreateView
        // returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        View view = inflater.inflate(R.layout.personal_dialog_bottom_single, container, false);
        confirm = view.findViewById(R.id.bottom_dialog_single_ok);
        cancel = view.findViewById(R.id.bottom_dialog_single_cancel);
        singleRv = (RecyclerView) view.findViewById(R.id.bottom_dialog_single_rv);
        singleTitle = (TextView) view.findViewById(R.id.bottom_dialog_single_title);
        singleTitle.setText(mTitle);
        if (mData != null) {
            final BottomDialogSelectAdapter adapter = new BottomDialogSelectAdapter(singleRv, R.layout.adapter_item_single_dialog_select, mData);
            adapter.setItemClickListener(new BottomDialogSelectAdapter.ItemClickListener<AdapterSelectBean>() {
                @Override
                public void onUnSelectedItemClick(AdapterSelectBean object, int position) {
                    if (onSelectListener != null) {
                        onSelectListener.onUnSelectedClick(object);
                    }
                }

                @Override
                public void onItemClick(AdapterSelectBean object, int position) {
                    // Clearing every flag before setting the tapped one keeps at most one item
                    // selected at a time.
                    for (AdapterSelectBean temp : mData) {
                        temp.setSelected(false);
                    }
                    object.setSelected(true);

                    // Remembered for the confirm button, since the adapter only keeps per-item
                    // flags.
                    selectedBean = object;
                    // A full refresh redraws both the previously selected cell and the new one.
                    adapter.notifyDataSetChanged();
                }
            });
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            singleRv.setLayoutManager(manager);
            singleRv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Done here rather than in onCreateView; it works because the views were looked up there
        // first.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectListener != null) {
                    // Passes null if no item has been tapped yet, because selectedBean starts
                    // unset.
                    onSelectListener.onSelect(selectedBean);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            // 350 dp is converted to pixels for the current screen density before the window is
            // resized.
            int height = (int) ScreenUtil.dpToPx(getActivity(), 350);
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setShowTitle(String title) {
        this.mTitle = title;
    }

    public void setShowData(ArrayList<AdapterSelectBean> data) {
        this.mData = data;
    }

    public void setSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public interface OnSelectListener {
        void onSelect(Object text);

        void onUnSelectedClick(Object data);
    }
}
