/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): draws the tag bar's buttons (text, icon, badge, style). */
package com.jd.jdh_chat.ui.adapter;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.jdh_chat.ui.controller.JDHChatMessageController;
import com.jd.jdh_chat.ui.entry.JDHChatTagButtonEntry;
import com.jd.jdh_chat.ui.entry.JDHChatTagEntry;
import com.jd.jdh_chat.ui.entry.JDHChatTagStyleEntry;
import com.jd.jdh_chat.ui.helper.JDHMessageItemHelper;

import java.util.ArrayList;
import java.util.List;

public class JDHChatTagAdapter extends RecyclerView.Adapter<JDHChatTagAdapter.TagHolder> {
    public interface OnItemClickListener {
        void onItemClick(JDHChatTagEntry entry);
    }

    private final JDHChatMessageController imageSource;
    private final List<JDHChatTagEntry> tags = new ArrayList<>();
    private int spacingDp = 8;

    public JDHChatTagAdapter(JDHChatMessageController imageSource) {
        this.imageSource = imageSource;
    }

    public void setTags(List<JDHChatTagEntry> list) {
        tags.clear();
        if (list != null) {
            tags.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setSpacingDp(int dp) {
        spacingDp = dp;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder h, int position) {
        JDHChatTagEntry entry = tags.get(position);
        Context c = h.itemView.getContext();
        ((RecyclerView.LayoutParams) h.itemView.getLayoutParams()).rightMargin = JDHMessageItemHelper.dp(c, spacingDp);
        JDHChatTagButtonEntry button = entry.defaultStyle;
        h.text.setText(button == null ? entry.tag : button.text);
        boolean icon = button != null && button.icon != null && button.icon.isShow && !TextUtils.isEmpty(button.icon.iconUrl);
        h.icon.setVisibility(icon ? View.VISIBLE : View.GONE);
        if (icon) {
            int size = JDHMessageItemHelper.dp(c, 14);
            imageSource.loadImage(h.icon, button.icon.iconUrl, 0, size, size);
        }
        style(h.button, h.text, button == null ? null : button.style, "#FFFFFF", "#333333", 12);
        boolean badge = entry.badge != null && entry.badge.isShow && !TextUtils.isEmpty(entry.badge.text);
        h.badge.setVisibility(badge ? View.VISIBLE : View.GONE);
        if (badge) {
            h.badge.setText(entry.badge.text);
            style(h.badge, h.badge, entry.badge.style, "#FB1D47", "#FFFFFF", 9);
        }
        h.itemView.setOnClickListener(v -> {
            if (entry.itemClickListener != null) {
                entry.itemClickListener.onItemClick(entry);
            }
        });
    }

    private static void style(View box, TextView text, JDHChatTagStyleEntry s, String bg, String fg, float size) {
        Context c = box.getContext();
        GradientDrawable d = new GradientDrawable();
        d.setColor(color(s == null ? null : s.bgColor, bg));
        d.setCornerRadius(JDHMessageItemHelper.dp(c, s == null || s.cornerRadius <= 0 ? 12 : s.cornerRadius));
        if (s != null && s.borderWidth > 0) {
            d.setStroke(JDHMessageItemHelper.dp(c, s.borderWidth), color(s.borderColor, fg));
        }
        box.setBackground(d);
        text.setTextColor(color(s == null ? null : s.textColor, fg));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, s == null || s.fontSize <= 0 ? size : s.fontSize);
        if (s != null && s.height > 0) {
            box.setMinimumHeight(JDHMessageItemHelper.dp(c, s.height));
        }
    }

    private static int color(String value, String fallback) {
        try {
            return Color.parseColor(TextUtils.isEmpty(value) ? fallback : value);
        } catch (IllegalArgumentException e) {
            return Color.parseColor(fallback);
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        final LinearLayout button;
        final ImageView icon;
        final TextView text;
        final TextView badge;

        TagHolder(Context c) {
            super(new FrameLayout(c));
            FrameLayout root = (FrameLayout) itemView;
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = JDHMessageItemHelper.dp(c, 10);
            button = new LinearLayout(c);
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setPadding(pad, pad / 2, pad, pad / 2);
            icon = new ImageView(c);
            text = new TextView(c);
            button.addView(icon);
            button.addView(text);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = pad / 2;
            root.addView(button, lp);
            badge = new TextView(c);
            badge.setPadding(pad / 2, 0, pad / 2, 0);
            root.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }
}
