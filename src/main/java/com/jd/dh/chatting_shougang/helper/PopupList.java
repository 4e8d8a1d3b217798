/*
 * Turns a long press on a bound view into a horizontal bubble of text items drawn just above that
 * view. bind installs the long-click handler, and the listener can veto the menu or supply a
 * replacement item list. show then builds the bar in code and wraps it in a PopupWindow kept in
 * mPopupWindow, which every item's click handler dismisses. In the shown code the context position
 * passed to the listener is always 0.
 */
package com.jd.dh.chatting_shougang.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A long press on the bound view shows a dark horizontal bubble menu above it; a tap on an item
 * reports its index and closes the menu.
 */
public class PopupList {

    public interface PopupListListener {
        /** The items to show now; null keeps the items given to bind. */
        List<String> getNewItemList();

        /**
         * It gets the long-pressed view as both adapterView and contextView, with position 0;
         * returning false cancels the menu and leaves the long press unconsumed.
         */
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        void onPopupListClick(View contextView, int contextPosition, int position);
    }

    private final Context mContext;
    /**
     * Replaced on every show, so item clicks dismiss the most recent popup.
     */
    private PopupWindow mPopupWindow;

    public PopupList(Context context) {
        mContext = context;
    }

    /**
     * Replaces any long-click listener already set on anchor; items may be null when the listener
     * always supplies its own list.
     */
    public void bind(final View anchor, final List<String> items, final PopupListListener listener) {
        anchor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null || !listener.showPopupList(v, v, 0)) {
                    return false;
                }
                List<String> newItems = listener.getNewItemList();
                // For example, if getNewItemList returns a one-item list, only that item appears
                // whatever bind received; null falls back to the bound items.
                List<String> shown = newItems != null ? newItems : items;
                // When no items remain, the press stays unconsumed so the view's other handling
                // still runs.
                if (shown == null || shown.isEmpty()) {
                    return false;
                }
                show(v, shown, listener);
                return true;
            }
        });
    }

    private void show(final View anchor, List<String> items, final PopupListListener listener) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Padding is 12dp in pixels; at density 2 it is 24 px horizontally and 24*2/3 = 16 px
        // vertically.
        int pad = (int) (12 * density);
        LinearLayout bar = new LinearLayout(mContext);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(5 * density);
        bar.setBackground(bg);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView item = new TextView(mContext);
            item.setText(items.get(i));
            item.setTextColor(Color.WHITE);
            item.setTextSize(14);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad * 2 / 3, pad, pad * 2 / 3);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the listener runs; position indexes the list that was
                    // shown, which may be the listener's list rather than bind's.
                    mPopupWindow.dismiss();
                    listener.onPopupListClick(anchor, 0, position);
                }
            });
            bar.addView(item);
            // Dividers go only between items, so n items get n-1 dividers, each 1 px wide and as
            // tall as the bar.
            if (i < items.size() - 1) {
                View divider = new View(mContext);
                divider.setBackgroundColor(Color.parseColor("#66FFFFFF"));
                bar.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // The focusable flag together with outside-touchable lets touches outside the popup and
        // the back key close the menu.
        mPopupWindow = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        // The bar has not been laid out yet, so it is measured here to get the size the offsets
        // below need.
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // This centres the bar on the anchor: a 300 px anchor with a 200 px bar gives an offset of
        // 50, and a bar wider than the anchor gives a negative offset.
        int xOff = (anchor.getWidth() - bar.getMeasuredWidth()) / 2;
        // showAsDropDown starts at the anchor's bottom edge; an anchor 100 px tall with a 60 px
        // bar gives -160, so the bar's bottom meets the anchor's top.
        mPopupWindow.showAsDropDown(anchor, xOff, -anchor.getHeight() - bar.getMeasuredHeight());
    }
}
