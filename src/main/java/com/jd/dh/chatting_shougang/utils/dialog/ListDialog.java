/*
 * Shows a centred list dialog, by default four fifths of the screen width, in which tapping a row
 * reports its position to a ListItemClick and closes the dialog. Every constructor calls
 * customeDialog, which sets the layout, width, title, cancel button and a ListDialogAdapter.
 * setListData then fills the adapter and sizes the ListView to fit all its rows. The context must
 * be an Activity, because it is cast to one for the display metrics and the adapter.
 */
package com.jd.dh.chatting_shougang.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.dh.R;

import java.util.ArrayList;

public class ListDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    private Context mContext;
    private ListView mListView;
    private ListDialogAdapter mAdapter;
    private ListItemClick mListener;
    private TextView mTitleTextView;
    private View mTitleView;
    /**
     * Width passed to customeDialog; -1 selects the default of four fifths of the screen width.
     */
    private int mWidth = -1;
    private TextView mCancle;

    public ListDialog(Context context, ListItemClick lis) {
        super(context, R.style.CustomProgressDialog);
        mContext = context;
        mListener = lis;
        // Passing -1 selects the default width.
        customeDialog(-1, -1);
    }

    public ListDialog(Context context, int dialogWidth) {
        super(context, R.style.CustomProgressDialog);
        mContext = context;
        customeDialog(-1, -1);
    }

    public ListDialog(Context context, int width, int dialogWidth, ListItemClick lis) {
        super(context, R.style.CustomProgressDialog);
        mContext = context;
        mListener = lis;
        customeDialog(width, dialogWidth);
    }

    /**
     * requestWindowFeature has to come before setContentView, because the platform rejects window
     * features requested after content is set.
     */
    public void customeDialog(int width, int dialogWidth) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chatting_layout_list_dialog);
        mWidth = width;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, on a screen 1080 pixels wide the default width is 1080 * 4 / 5 = 864
        // pixels.
        if (-1 == width) {
            params.width = (dm.widthPixels * 4) / 5;
        } else {
            params.width = width;
        }
        getWindow().setAttributes(params);
        mTitleTextView = findViewById(R.id.layout_identifying_code_dialog_title_text);
        mCancle = findViewById(R.id.layout_list_dialog_cancle);
        mCancle.setOnClickListener(this);
        mListView = findViewById(R.id.layout_list_dialog_list);
        mListView.setOnItemClickListener(this);
        mAdapter = new ListDialogAdapter((Activity) mContext);
        mListView.setAdapter(mAdapter);
        mTitleView = findViewById(R.id.layout_identifying_code_dialog_title_rl);
    }

    public void setCancleVisibility(boolean show) {
        if (show) {
            mCancle.setVisibility(View.VISIBLE);
        } else {
            mCancle.setVisibility(View.GONE);
        }
    }


    public void setTitleText(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void setTitleVisiblility(boolean show) {
        if (show) {
            this.mTitleView.setVisibility(View.VISIBLE);
        } else {
            this.mTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the list so every row shows without scrolling. Each row view is measured unconstrained
     * and the heights are summed, then one divider is added between each pair of rows. For
     * example, three rows of 120 pixels with 2-pixel dividers give 360 + 2 * 2 = 364 pixels.
     */
    public void setListData(ArrayList<Object> itemDataList) {
        mAdapter.setItems(itemDataList);
        mListView.getHeight();
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View listItem = mAdapter.getView(i, null, mListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = totalHeight + (mListView.getDividerHeight() * (mAdapter.getCount() - 1));
        mListView.setLayoutParams(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        if (mListener != null) {
            mListener.onItemClick(position);
        }
        // Dismisses after every tap, whether or not a listener was given.
        dismiss();
    }

    public interface ListItemClick {
        public void onItemClick(int position);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view registers this dialog as its click listener, so any click that
        // reaches here closes the dialog.
        dismiss();
    }
}
