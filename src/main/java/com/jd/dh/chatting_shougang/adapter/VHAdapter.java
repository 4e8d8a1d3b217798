/*
 * Provides a base list adapter with a view-holder flow. getView builds the view and VH once for
 * each new row and stores the VH in the view's tag. Recycled rows reuse that VH and only refill
 * it. Subclasses supply createItemView, createViewHolder and a VH that finds its child views in
 * setupViewItem and binds one item in fillViewItem. The items live in mItems, and the mutators
 * either call notifyDataSetChanged themselves or, for the NoNotifyUI variants, leave it to the
 * caller.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class VHAdapter extends BaseAdapter {
    /**
     * Sets only the starting capacity of the Vector. The list still grows past it.
     */
    private static int LIST_CAPACITY_SIZE = 100;

    protected Activity mContext;

    protected LayoutInflater mInflater;

    /**
     * Starts as the adapter's own Vector, but setItems swaps in the caller's list.
     */
    protected List<Object> mItems = new Vector<Object>(LIST_CAPACITY_SIZE);

    public VHAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setItems(ArrayList<Object> objs) {
        // Empties the old list first unless it is the given list, and it may be a caller's list from an earlier setItems.
        // Afterwards the adapter shares the given list itself, so outside changes show up here.
        if (mItems != objs) {
            mItems.clear();
        }
        mItems = objs;
        notifyDataSetChanged();
    }

    public void addAllItems(ArrayList<Object> objs) {
        // When given its own list, the adapter keeps the contents. Otherwise it copies the given
        // elements, so later outside changes do not show up here.
        if (mItems != objs) {
            mItems.clear();
            mItems.addAll(objs);
        }
        notifyDataSetChanged();
    }


    /**
     * 仅设置，不刷新ui
     */
    public void addAllItemsNoNotifyUI(ArrayList<Object> objs) {
        // The list is changed without telling the view. The caller must call notifyDataSetChanged
        // before the list is next drawn.
        if (mItems != objs) {
            mItems.clear();
            mItems.addAll(objs);
        }
    }

    /**
     * adapter VH 必须实现的方法
     */
    protected abstract class VH {
        public abstract void setupViewItem(View view, int position);

        public abstract void fillViewItem(Object data, int position);
    }

    protected abstract VH createViewHolder(int position);

    protected abstract View createItemView(int position, ViewGroup parent);

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {

        // An out-of-range position gives null instead of throwing, so fillViewItem can receive
        // null.
        if (mItems.size() > 0 && position >= 0 && position < mItems.size())
            return mItems.get(position);
        else return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted or removed.
        return position;
    }

    /**
     * 必须刷新页面
     */
    public void removeAll() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * 清理数据，不刷新ui
     */
    public void removeAllNoNotifyUI() {
        mItems.clear();
    }

    /**
     * 仅添加，不刷新ui
     */
    public void addNoNotifyUI(Object o) {
        mItems.add(o);
    }

    /**
     * 重新设置position上名位置的数据
     */
    public void replace(int position, Object o) {

        // An out-of-range position is ignored with no error and no refresh.
        if (mItems.size() > 0 && position >= 0 && position < mItems.size())
            mItems.set(position, o);
    }

    /**
     * 尾部添加数据
     */
    public void add(Object o) {
        mItems.add(o);
        notifyDataSetChanged();
    }


    /**
     * 仅添加，不刷新ui，添加新数据到指定位置
     */
    public void insertNoNotifyUI(int position, Object o) {
        // The position must be from 0 to size inclusive, or List.add throws
        // IndexOutOfBoundsException.
        mItems.add(position, o);
    }

    /**
     * 移除o，并添加new_o到移除位置
     */
    public void update(Object o, Object new_o) {
        // indexOf and remove both find the first equal element, so new_o goes into the same slot.
        // For example, update(b, x) on [a, b, c] gives [a, x, c]. If o is missing, nothing
        // changes, but the view is still refreshed.
        int pos = mItems.indexOf(o);
        if (pos >= 0 && pos < mItems.size()) {
            mItems.remove(o);
            mItems.add(pos, new_o);

        }
        notifyDataSetChanged();
    }

    /**
     * A primitive int argument picks remove(int) below, while a boxed Integer lands here and is
     * matched by equals.
     */
    public void remove(Object o) {
        if (o != null) {
            mItems.remove(o);
            notifyDataSetChanged();
        }
    }

    public void remove(int position) {
        if (mItems.size() > 0 && position >= 0 && position < mItems.size()) {
            mItems.remove(position);
            notifyDataSetChanged();
        }
    }

    public List<Object> items() {
        // Returns the live list, so changes through it skip notifyDataSetChanged.
        return mItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH vh;

        View view;
        if (convertView == null) {
            vh = createViewHolder(position);
            view = createItemView(position, parent);
            // A null view makes getView return null, and the new VH is dropped.
            if (view == null) {
                return null;
            }
            vh.setupViewItem(view, position);
            view.setTag(vh);
        } else {
            view = convertView;
            // The tag holds the VH set when the view was created. This depends on convertView
            // having come from this adapter.
            vh = (VH) view.getTag();
        }
        if (vh != null) {
            // getItem gives null for an out-of-range position, and the subclass receives that as
            // data.
            vh.fillViewItem(getItem(position), position);
        }
        return view;
    }
}
