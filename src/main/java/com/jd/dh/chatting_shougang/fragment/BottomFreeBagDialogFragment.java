/*
 * Shows a dialog pinned to the bottom of the screen that offers three mutually exclusive choices,
 * 1, 3 or 5 times, with 3 preselected. Clicking an option stores its number in selectTimes and
 * marks only that option as selected. The confirm button passes the current selectTimes to the
 * listener given to setSelectListener and leaves the dialog open. The close button dismisses the
 * dialog.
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
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jd.dh.R;

public class BottomFreeBagDialogFragment extends DialogFragment {

    private View confirm;

    private View cancel;

    private LinearLayout oneTimes;

    private LinearLayout threeTimes;

    private LinearLayout fiveTimes;

    private int selectTimes;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(1);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        View view = inflater.inflate(R.layout.chatting_dialog_bottom_free_bag, container, false);
        confirm = view.findViewById(R.id.free_bag_dialog_ok);
        cancel = view.findViewById(R.id.free_bag_dialog_close);
        oneTimes = view.findViewById(R.id.free_bag_dialog_one_times);
        // This listener refers to threeTimes and fiveTimes, which are assigned further down. That
        // works because clicks can only arrive after onCreateView has returned.
        oneTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimes = 1;
                oneTimes.setSelected(true);
                threeTimes.setSelected(false);
                fiveTimes.setSelected(false);
            }
        });
        threeTimes = view.findViewById(R.id.free_bag_dialog_three_times);
        // Sets the default: 3 is both shown as selected and stored, so confirming without touching
        // any option reports 3.
        threeTimes.setSelected(true);
        selectTimes = 3;
        threeTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimes = 3;
                oneTimes.setSelected(false);
                threeTimes.setSelected(true);
                fiveTimes.setSelected(false);
            }
        });
        fiveTimes = view.findViewById(R.id.free_bag_dialog_five_times);
        fiveTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimes = 5;
                oneTimes.setSelected(false);
                threeTimes.setSelected(false);
                fiveTimes.setSelected(true);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Confirm does nothing when no listener has been set. It never dismisses, so closing is
        // left to the listener or to the close button.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectListener != null) {
                    onSelectListener.onSelect(selectTimes);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width, with a height that fits the content. The transparent window background
            // lets only the layout's own background show.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private OnSelectListener onSelectListener;

    public void setSelectListener(OnSelectListener onSelectListener){
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {

        /**
         * Receives 1, 3 or 5, the option that was selected when confirm was tapped.
         */
        void onSelect(int times);
    }
}
