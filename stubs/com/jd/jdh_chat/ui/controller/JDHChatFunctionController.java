/*
 * Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the function drawer under the input bar. It shows
 * the grid of function entries, or a page fragment in their place.
 */
package com.jd.jdh_chat.ui.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.jdh_chat.ui.entry.JDHChatFunctionEntry;
import com.jd.jdh_chat.ui.helper.JDHMessageItemHelper;
import com.jd.jdh_chat.ui.style.JDHCutomSubscriptStyle;

import java.util.ArrayList;
import java.util.List;

public class JDHChatFunctionController {
    private static final int COLUMNS = 4;
    private final JDHChatViewController viewController;
    private final Context context;
    private final FrameLayout drawer;
    private final RecyclerView grid;
    private final FrameLayout fragmentBox;
    private final List<JDHChatFunctionEntry> entries = new ArrayList<>();

    JDHChatFunctionController(JDHChatViewController viewController, Context context) {
        this.viewController = viewController;
        this.context = context;
        drawer = new FrameLayout(context);
        drawer.setBackgroundColor(Color.WHITE);
        drawer.setVisibility(View.GONE);
        grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        grid.setAdapter(new EntryAdapter());
        fragmentBox = new FrameLayout(context);
        fragmentBox.setId(View.generateViewId());
        fragmentBox.setVisibility(View.GONE);
        drawer.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        drawer.addView(fragmentBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    View getView() {
        return drawer;
    }

    public void setFunctionData(List<? extends JDHChatFunctionEntry> data) {
        entries.clear();
        if (data != null) {
            entries.addAll(data);
        }
        grid.getAdapter().notifyDataSetChanged();
    }

    /** Shows fragment in the drawer, heightDp high, in place of the grid. */
    public void showFunctionFragment(FragmentManager fm, Fragment fragment, int heightDp) {
        viewController.getChatInputController().hideInput();
        fragmentBox.getLayoutParams().height = JDHMessageItemHelper.dp(context, heightDp);
        fragmentBox.setVisibility(View.VISIBLE);
        grid.setVisibility(View.GONE);
        drawer.setVisibility(View.VISIBLE);
        fm.beginTransaction().replace(fragmentBox.getId(), fragment).commitAllowingStateLoss();
    }

    /** Opens the drawer on the grid, or closes it when the grid is showing. */
    void toggleDrawer() {
        if (drawer.getVisibility() == View.VISIBLE && grid.getVisibility() == View.VISIBLE) {
            hideDrawer();
        } else {
            fragmentBox.setVisibility(View.GONE);
            grid.setVisibility(View.VISIBLE);
            drawer.setVisibility(View.VISIBLE);
        }
    }

    void hideDrawer() {
        drawer.setVisibility(View.GONE);
    }

    private class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int pad = JDHMessageItemHelper.dp(context, 8);
            int icon = JDHMessageItemHelper.dp(context, 48);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(pad, pad, pad, pad);
            FrameLayout box = new FrameLayout(context);
            box.addView(new ImageView(context), new FrameLayout.LayoutParams(icon, icon));
            TextView badge = new TextView(context);
            badge.setGravity(Gravity.CENTER);
            box.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            cell.addView(box);
            TextView text = new TextView(context);
            text.setTextSize(12);
            text.setGravity(Gravity.CENTER);
            cell.addView(text);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            JDHChatFunctionEntry entry = entries.get(position);
            LinearLayout cell = (LinearLayout) holder.itemView;
            FrameLayout box = (FrameLayout) cell.getChildAt(0);
            ImageView icon = (ImageView) box.getChildAt(0);
            TextView badge = (TextView) box.getChildAt(1);
            ((TextView) cell.getChildAt(1)).setText(entry.text);
            int size = JDHMessageItemHelper.dp(context, 48);
            viewController.getMessageController().loadImage(icon, entry.iconUrl, android.R.drawable.ic_menu_more, size, size);
            JDHCutomSubscriptStyle s = entry.subscriptStyle;
            boolean showBadge = entry.subscriptType != 0 && s != null && !TextUtils.isEmpty(s.subscriptText);
            badge.setVisibility(showBadge ? View.VISIBLE : View.GONE);
            if (showBadge) {
                badge.setText(s.subscriptText);
                badge.setTextColor(s.textColor);
                badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, s.fontSize > 0 ? s.fontSize : 10);
                int p = JDHMessageItemHelper.dp(context, s.subscriptPadding);
                badge.setPadding(p * 2, p, p * 2, p);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(s.subscriptBackgroundColor);
                bg.setStroke(JDHMessageItemHelper.dp(context, s.subscriptBackgroundBorderWidth), s.subscriptBackgroundBorderColor);
                bg.setCornerRadius(JDHMessageItemHelper.dp(context, s.subscriptBackgroundCornerRadius));
                badge.setBackground(bg);
                if (s.subscriptHeight > 0) {
                    badge.setMinHeight(JDHMessageItemHelper.dp(context, s.subscriptHeight));
                }
            }
            cell.setOnClickListener(v -> {
                if (entry.clickListener != null) {
                    entry.clickListener.onClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }
}
