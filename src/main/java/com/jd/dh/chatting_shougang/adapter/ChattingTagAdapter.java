/*
 * Binds a RecyclerView of chat action buttons, each with styled text, an optional icon and an
 * optional badge. onBindViewHolder runs showTagTip for the label and showBadgeTip for the badge.
 * Both pass a StyleEntry to setLabeContent, which draws a rounded, bordered background and sets
 * the view height. The badge is not read straight from the button:
 * ChattingButtonManager.formatBadge derives it from the button's tag and badge and the shared
 * InquiryDetailEntity, and a null result hides it. Taps go to the optional OnItemClickListener
 * along with the bound ChattingButtons.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.BadgeEntry;
import com.jd.dh.chatting_shougang.bean.ChattingButtons;
import com.jd.dh.chatting_shougang.bean.InquiryDetailEntity;
import com.jd.dh.chatting_shougang.bean.StyleEntry;
import com.jd.dh.chatting_shougang.manager.ChattingButtonManager;
import com.jd.dh.chatting_shougang.utils.JfsImgUtil;
import com.jd.dh.common.tools.image.ImageLoader;
import com.jd.dh.common.utils.ScreenUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * ClassName：ChattingTagAdapter
 */
public class ChattingTagAdapter extends RecyclerView.Adapter<ChattingTagAdapter.TagViewHolder>{

    private Context context;
    private List<ChattingButtons> data;
    /**
     * Inquiry state passed to formatBadge on every bind, so a badge reflects whatever this object
     * holds when its row is rebound.
     */
    private InquiryDetailEntity inquiryDetail;
    private OnItemClickListener onItemClickListener;

    public ChattingTagAdapter(Context context, InquiryDetailEntity inquiryDetail, @Nullable List<ChattingButtons> data, OnItemClickListener onItemClickListener) {
        this.inquiryDetail = inquiryDetail;
        this.context = context;
        // May be null; getItemCount then reports zero rows.
        this.data = data;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.chatting_item_tags, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull TagViewHolder holder, int position) {
        showTagTip(holder, data.get(position));
        showBadgeTip(holder, data.get(position));
        holder.tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(data.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout tagLayout;
        private TextView tag_text;
        ImageView tag_icon;
        TextView tag_badge;

        private TagViewHolder(View view) {
            super(view);
            tagLayout = (RelativeLayout) view.findViewById(R.id.tag_layout);
            tag_text = (TextView) view.findViewById(R.id.tag_text);
            tag_icon = (ImageView) view.findViewById(R.id.tag_icon);
            tag_badge = view.findViewById(R.id.tag_badge);
        }
    }

    /**
     * Applies the button's text, color and size. Shows the icon only when it is enabled and has a
     * non-empty URL. Then styles the container, using 23 dp as the default height.
     */
    private void showTagTip(TagViewHolder holder, ChattingButtons buttons) {

        holder.tag_text.setText(buttons.text);
        int color;
        // Any exception while parsing the color string falls back to black, so a bad color does
        // not abort the bind.
        try {
            color = Color.parseColor(buttons.style.textColor);
        } catch (Exception e) {
            e.printStackTrace();
            color = Color.BLACK;
        }
        holder.tag_text.setTextColor(color);

        // A fontSize of 0 or less counts as unset and becomes 12; setTextSize(float) reads the
        // value as sp.
        float textSize = buttons.style.fontSize > 0 ? buttons.style.fontSize : 12;
        holder.tag_text.setTextSize(textSize);

        if (buttons.icon.isShow && !TextUtils.isEmpty(buttons.icon.iconUrl)) {
            holder.tag_icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(holder.tag_icon, JfsImgUtil.getHttpUrl(buttons.icon.iconUrl));
        } else {
            // Hidden explicitly because a recycled holder may still show the previous button's
            // icon.
            holder.tag_icon.setVisibility(View.GONE);
        }

        setLabeContent(holder.tagLayout, buttons.style, 23);
    }

    private void showBadgeTip(TagViewHolder holder, ChattingButtons buttons) {
        // formatBadge decides whether a badge exists for this button in the current inquiry; null
        // means none.
        BadgeEntry badge = ChattingButtonManager.getInstance().formatBadge(buttons.tag, buttons.badge, inquiryDetail);
        if (badge == null) {
            holder.tag_badge.setVisibility(View.GONE);
            return;
        }
        holder.tag_badge.setVisibility(View.VISIBLE);

        holder.tag_badge.setText(badge.text);

        int color;
        try {
            color = Color.parseColor(badge.style.textColor);
        } catch (Exception e) {
            e.printStackTrace();
            color = Color.BLACK;
        }
        holder.tag_badge.setTextColor(color);

        // Badge text defaults to 9 sp when fontSize is 0 or negative.
        float textSize = badge.style.fontSize > 0 ? badge.style.fontSize : 9;
        holder.tag_badge.setTextSize(textSize);

        // The badge view itself gets the background, with an 11 dp default height.
        setLabeContent(holder.tag_badge, badge.style, 11);
    }

    /**
     * Paints v with a rectangle whose corner radius and stroke width come from entry in dp. Sets
     * v's height to entry.height dp, or to defaultHeight when entry.height is 0 or less. Returns
     * without changes if either argument is null.
     */
    private void setLabeContent(View v, StyleEntry entry, float defaultHeight) {
        if (v == null || entry == null) {
            return;
        }

        // The background defaults to 0 (fully transparent) and the border to black. Both colors
        // are parsed in one try block. If bgColor fails, the border stays black even when
        // borderColor is valid. If bgColor parses and borderColor fails, only the border falls
        // back.
        int bgC = 0;
        int bdC = Color.BLACK;
        try{
            bgC = Color.parseColor(entry.bgColor);
            bdC = Color.parseColor(entry.borderColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(ScreenUtil.dip2px(context, entry.cornerRadius));
        drawable.setStroke(ScreenUtil.dip2px(context, entry.borderWidth), bdC);
        drawable.setColor(bgC);
        v.setBackground(drawable);

        // The cast requires RelativeLayout.LayoutParams, so v must sit in a RelativeLayout or a
        // ClassCastException is thrown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

        // Example: entry.height 0 with defaultHeight 23 gives 23 dp in pixels, while entry.height
        // 30 gives 30 dp.
        params.height = ScreenUtil.dip2px(context, entry.height > 0 ? entry.height : defaultHeight);

        v.setLayoutParams(params);
    }

    public interface OnItemClickListener {
        void onItemClick(ChattingButtons buttons);
    }
}
