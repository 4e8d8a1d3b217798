/*
 * Builds a bottom-anchored action-sheet dialog of text rows, with an optional title and cancel
 * row, configured through chained calls. The constructor caches the default display. builder()
 * must run before any setter, because it inflates the layout and creates the Dialog that the
 * setters change. Items collect in itemList through setItems or addSheetItem, and show() turns
 * them into rows just before displaying. Tapping a row passes its text and the stored actionCode
 * to the listener, then dismisses the dialog.
 */
package com.jd.dh.chatting_shougang.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.view.MaxHeightScrollView;

import java.util.ArrayList;
import java.util.List;

public class JDSelectDialog {
    private Context context;
    private Dialog dialog;

    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    private MaxHeightScrollView sLayout_content;
    private boolean showTitle = false;
    private List<String> itemList;
    private OnItemClickListener listener;
    /**
     * Set only by setItems and passed back with every row click; it stays null if only
     * addSheetItem was used.
     */
    private String actionCode;
    /**
     * Used to size the sheet: the display width becomes the sheet's minimum width, and half the
     * display height caps long lists.
     */
    private Display display;

    public JDSelectDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Each call creates a new view and Dialog, so the title and the Dialog flags set on an earlier
     * one are lost, while itemList, actionCode and the listener are kept.
     */
    public JDSelectDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.chatting_view_dialog_select, null);

        // 设置Dialog最小宽度为屏幕宽度
        view.setMinimumWidth(display.getWidth());

        // 获取自定义Dialog布局中的控件
        sLayout_content = view.findViewById(R.id.sLayout_content);
        lLayout_content = view.findViewById(R.id.lLayout_content);
        txt_title = view.findViewById(R.id.txt_title);
        txt_cancel = view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Left-bottom gravity with zero offsets, together with the display-width minimum width,
        // makes the sheet span the bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public JDSelectDialog setTitle(String title) {
        showTitle = true;
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public JDSelectDialog shouldShowCancel(boolean show) {
        txt_cancel.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public JDSelectDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public JDSelectDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Does nothing when items is null or actionCode is empty, keeping the earlier list and code;
     * otherwise replaces the list's contents with the elements of items.
     */
    public JDSelectDialog setItems(List<String> items, String actionCode) {
        if (items == null) {
            return this;
        }
        if (TextUtils.isEmpty(actionCode)) {
            return this;
        }
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        this.actionCode = actionCode;
        itemList.clear();
        itemList.addAll(items);
        return this;
    }

    /**
     * Appends to whatever list setItems left behind and leaves actionCode unchanged.
     */
    public JDSelectDialog addSheetItem(String strItem) {
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        itemList.add(strItem);
        return this;
    }

    public JDSelectDialog setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Rebuilds the rows from itemList on every show(); an empty list returns early, leaving the
     * rows from an earlier show in place.
     */
    private void setSheetItems() {
        if (itemList == null || itemList.size() <= 0) {
            return;
        }
        int size = itemList.size();
        // At 7 or more items the scroll area is fixed at half the display height, for example 960
        // pixels on a display 1920 pixels high; shorter lists keep the layout's own height.
        if (size >= 7) {
            ViewGroup.LayoutParams params = sLayout_content
                    .getLayoutParams();
            params.height = display.getHeight() / 2;
            sLayout_content.setLayoutParams(params);
        }

        lLayout_content.removeAllViews();
        for (int i = 0; i < size; i++) {
            // Final so that each click handler reports the text of its own row.
            final String item = itemList.get(i);
            View dialogItem = LayoutInflater.from(context).inflate(R.layout.chatting_item_dialog_select, null);
            TextView tvItem = dialogItem.findViewById(R.id.item_tv);
            tvItem.setText(item);
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(item, actionCode);
                    }
                    dialog.dismiss();
                }
            });
            // The last row hides its divider line.
            if (i == (size - 1)) {
                dialogItem.findViewById(R.id.item_line).setVisibility(View.GONE);
            }
            lLayout_content.addView(dialogItem);
        }
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    public interface OnItemClickListener {
        void onClick(String item, String actionCode);
    }
}
