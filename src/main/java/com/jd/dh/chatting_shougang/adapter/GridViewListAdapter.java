/*
 * Feeds a mixed list to a VHAdapter: String entries become month label rows and list entries
 * become three-column picture grids. getItemViewType maps a String to type 0 and anything else to
 * type 1. VHGridViewInfo sets up and fills either kind of row, handing a grid's elements to a
 * nested PicturePerViewGridViewAdapter. A tap on a grid cell reads that cell's TbChatMessages and
 * passes its msgid to the ImagePreViewListener.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.view.MyGridView;

import java.util.ArrayList;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

/**
 * Classname GridViewListAdapter
 * <p/>
 * 图片预览列表：月份标题与图片宫格两种条目
 */
public class GridViewListAdapter extends VHAdapter {

    private ImagePreViewListener mListener;

    public GridViewListAdapter(Activity act, ImagePreViewListener listener) {
        super(act);
        mListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns only 0 or 1, which stays inside the range AdapterView allows for
        // a count of 2.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        if (items().get(position) instanceof String) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    protected VH createViewHolder(int viewType) {
        return new VHGridViewInfo();
    }

    @Override
    protected View createItemView(int viewType, ViewGroup parent) {

        if (items().get(viewType) instanceof String) {
            return LayoutInflater.from(mContext).inflate(R.layout.chatting_item_search_imageview_preview_label, parent, false);
        } else {
            MyGridView gridView = new MyGridView(mContext);
            // Spacing is given in pixels: 5 between columns and 5 between rows.
            gridView.setHorizontalSpacing(5);
            gridView.setNumColumns(3);
            gridView.setVerticalSpacing(5);
            return gridView;
        }
    }

    class VHGridViewInfo extends VH implements AdapterView.OnItemClickListener {

        PicturePerViewGridViewAdapter adapter;
        TextView title;
        View line;

        @Override
        public void setupViewItem(View view, int viewType) {
            if (items().get(viewType) instanceof String) {
                line = view.findViewById(R.id.line_grid);
                title = (TextView) view.findViewById(R.id.name);
            } else {
                GridView gridView = (GridView) view;
                // The child adapter is created once per holder and reused, so a rebind refills it
                // instead of allocating a new one.
                if (adapter == null) {
                    adapter = new PicturePerViewGridViewAdapter(mContext);
                }
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(this);
            }
        }

        @Override
        public void fillViewItem(Object data, int viewType) {
            if (data instanceof String) {
                // The label is the string with 月 (month) appended, e.g. "3" becomes "3月".
                title.setText((String) data + "月");
                if (viewType == 0) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
            } else {
                ArrayList<?> grids = (ArrayList<?>) data;
                // Cleared first so a recycled grid does not keep the previous row's pictures.
                adapter.items().clear();
                for (Object o : grids) {
                    adapter.add(o);
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null) {
                if (adapter != null) {
                    // Every grid element is expected to be a TbChatMessages; any other type makes
                    // this cast throw ClassCastException.
                    TbChatMessages messages = (TbChatMessages) adapter.items().get(position);
                    mListener.onGridViewItemClick(messages.msgid);
                }

            }
        }
    }

    public interface ImagePreViewListener {
        void onGridViewItemClick(String msgId);
    }
}
