/*
 * Renders a paged grid as rows of up to four cells, where each row is one List<PagedGridItem>.
 * onBindViewHolder fills the four fixed cell slots of item_paged_grid_line in order. Cell 1 is
 * always filled; cells 2 to 4 are filled only when the row has that many items, and otherwise the
 * slot is hidden and its placeholder shown. Each cell shows a remote icon when iconUrl is
 * non-empty and the local iconRes otherwise, plus a title and an optional badge, and sends taps to
 * the item's own listener.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.bean.PagedGridItem;
import com.jd.dh.chatting_shougang.utils.JfsImgUtil;
import com.jd.dh.common.tools.image.ImageLoader;

import java.util.List;

/**
 * FileName: PagedGridLineAdapter
 * Description: 宫格页的每一行，最多包含4个格子
 */
public class PagedGridLineAdapter extends RecyclerView.Adapter<PagedGridLineAdapter.MyVH> {

    //每一行的数据
    private List<List<PagedGridItem>> data;

    /**
     * The outer list is kept as given, and its size is the row count.
     */
    public PagedGridLineAdapter(List<List<PagedGridItem>> pagedGridItems) {
        this.data = pagedGridItems;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public MyVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_paged_grid_line, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyVH holder, int position) {
        // Each row must hold at least one item, because the first cell reads index 0. Example: a
        // row of two items shows cells 1 and 2 and placeholders 3 and 4.
        List<PagedGridItem> items = data.get(position);

        //item1
        final PagedGridItem item1 = items.get(0);
        // The listener is set on every bind because a recycled row would otherwise call the
        // previous row's item.
        holder.item1.setOnClickListener(new View.OnClickListener() {//监听
            @Override
            public void onClick(View view) {
                item1.listener.onGridItemClick();
            }
        });
        ImageView icon1 = (ImageView) holder.item1.findViewById(R.id.item_icon1);
        // A non-empty iconUrl takes priority and is converted by JfsImgUtil.getHttpUrl before
        // loading; otherwise the drawable resource iconRes is used.
        if (!TextUtils.isEmpty(item1.iconUrl)) {
            ImageLoader.getInstance().displayImage(icon1, JfsImgUtil.getHttpUrl(item1.iconUrl));
        } else {
            icon1.setImageResource(item1.iconRes);
        }
        ((TextView) holder.item1.findViewById(R.id.item_title1)).setText(item1.title);
        // Badge visibility is set both ways so a recycled row does not keep a stale badge.
        holder.item1.findViewById(R.id.item_badge1).setVisibility(item1.shouldShowBadge ? View.VISIBLE : View.GONE);

        //因当前行存在item2，则展示，替换placeHolder
        if (items.size() >= 2) {
            // Cell and placeholder visibility are set in both branches because the holder may have
            // bound a row of a different length before.
            holder.item2.setVisibility(View.VISIBLE);
            holder.placeholder2.setVisibility(View.GONE);
            //item2
            final PagedGridItem item2 = items.get(1);
            holder.item2.setOnClickListener(new View.OnClickListener() {//监听
                @Override
                public void onClick(View view) {
                    item2.listener.onGridItemClick();
                }
            });
            ImageView icon2 = (ImageView) holder.item2.findViewById(R.id.item_icon2);
            if (!TextUtils.isEmpty(item2.iconUrl)) {
                ImageLoader.getInstance().displayImage(icon2, JfsImgUtil.getHttpUrl(item2.iconUrl));
            } else {
                icon2.setImageResource(item2.iconRes);
            }
            ((TextView) holder.item2.findViewById(R.id.item_title2)).setText(item2.title);
            holder.item2.findViewById(R.id.item_badge2).setVisibility(item2.shouldShowBadge ? View.VISIBLE : View.GONE);
        } else {
            //当前item2不存在，仅展示placeHolder
            holder.item2.setVisibility(View.GONE);
            // The placeholder takes the missing cell's place in the row.
            holder.placeholder2.setVisibility(View.VISIBLE);
        }

        if (items.size() >= 3) {
            //因当前行存在item3，则展示，替换placeHolder等
            holder.item3.setVisibility(View.VISIBLE);
            holder.placeholder3.setVisibility(View.GONE);
            //item3
            final PagedGridItem item3 = items.get(2);
            holder.item3.setOnClickListener(new View.OnClickListener() {//监听
                @Override
                public void onClick(View view) {
                    item3.listener.onGridItemClick();
                }
            });
            ImageView icon3 = (ImageView) holder.item3.findViewById(R.id.item_icon3);
            if (!TextUtils.isEmpty(item3.iconUrl)) {
                ImageLoader.getInstance().displayImage(icon3, JfsImgUtil.getHttpUrl(item3.iconUrl));
            } else {
                icon3.setImageResource(item3.iconRes);
            }
            ((TextView) holder.item3.findViewById(R.id.item_title3)).setText(item3.title);
            holder.item3.findViewById(R.id.item_badge3).setVisibility(item3.shouldShowBadge ? View.VISIBLE : View.GONE);
        } else {
            //当前item3不存在，仅展示placeHolder
            holder.item3.setVisibility(View.GONE);
            holder.placeholder3.setVisibility(View.VISIBLE);
        }

        // Cell 4 is the last slot; a fifth or later item in a row is never read.
        if (items.size() >= 4) {
            //因当前行存在item4，则展示，替换placeHolder等
            holder.item4.setVisibility(View.VISIBLE);
            holder.placeholder4.setVisibility(View.GONE);
            //item4
            final PagedGridItem item4 = items.get(3);
            holder.item4.setOnClickListener(new View.OnClickListener() {//监听
                @Override
                public void onClick(View view) {
                    item4.listener.onGridItemClick();
                }
            });
            ImageView icon4 = (ImageView) holder.item4.findViewById(R.id.item_icon4);
            if (!TextUtils.isEmpty(item4.iconUrl)) {
                ImageLoader.getInstance().displayImage(icon4, JfsImgUtil.getHttpUrl(item4.iconUrl));
            } else {
                icon4.setImageResource(item4.iconRes);
            }
            ((TextView) holder.item4.findViewById(R.id.item_title4)).setText(item4.title);
            holder.item4.findViewById(R.id.item_badge4).setVisibility(item4.shouldShowBadge ? View.VISIBLE : View.GONE);
        } else {
            //当前item4不存在，仅展示placeHolder
            holder.item4.setVisibility(View.GONE);
            holder.placeholder4.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Caches the four cell containers and three placeholders; cell 1 has none because it is always
     * shown.
     */
    class MyVH extends RecyclerView.ViewHolder {
        RelativeLayout item1;
        RelativeLayout item2;
        RelativeLayout item3;
        RelativeLayout item4;
        View placeholder2;
        View placeholder3;
        View placeholder4;

        MyVH(@NonNull View itemView) {
            super(itemView);
            item1 = itemView.findViewById(R.id.choiceBtn1);
            item2 = itemView.findViewById(R.id.choiceBtn2);
            item3 = itemView.findViewById(R.id.choiceBtn3);
            item4 = itemView.findViewById(R.id.choiceBtn4);
            placeholder2 = itemView.findViewById(R.id.placeHolder2);
            placeholder3 = itemView.findViewById(R.id.placeHolder3);
            placeholder4 = itemView.findViewById(R.id.placeHolder4);
        }
    }
}
