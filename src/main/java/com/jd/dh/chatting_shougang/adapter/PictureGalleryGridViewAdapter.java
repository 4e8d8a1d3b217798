/*
 * Shows picked pictures as square cells in a three-column grid and tracks which ones the user has
 * chosen. Each tap goes to onItemClick, which flips each Image's selected flag and keeps
 * mSparseArray in step with it. In multi mode it adds or removes entries up to the limit, and in
 * single mode it replaces the one entry. It then refreshes the grid and tells every registered
 * observer whether anything is selected. setImageSelected rebuilds the same state from an outside
 * list, matched by path, and getSelectedPaths hands the live map to callers.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.image.Image;
import com.jd.dh.chatting_shougang.utils.ImageSelectUtils;
import com.jd.dh.common.tools.image.ImageLoader;
import com.jd.dh.common.utils.DensityUtil;
import com.jd.dh.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureGalleryGridViewAdapter extends VHAdapter implements AdapterView.OnItemClickListener {
    /**
     * The constructor replaces this value. In multi mode it caps the size of mSparseArray, and in
     * single mode a value of 0 or less stops any selection.
     */
    private int MAX_SELECTED_PICTURES  = 5; /** 允许选择的最大数量 **/
    /**
     * Selected entries are keyed by their position in mItems at the time they were picked. Each
     * value is a Bundle with "path", "name" and "size" strings.
     */
    private SparseArray<Bundle> mSparseArray = new SparseArray<Bundle>();
    /**
     * Observers can be added but never removed. Each one is called after every tap, even when the
     * tap changed nothing.
     */
    private ArrayList<SelectedStatusObserver> observers = new ArrayList<>();
    /**
     * Only single mode and setImageSelected use this. It holds the position of the last selected
     * item, or -1 when none has been picked since a reset.
     */
    private int mCurrentSelected = -1;
    /**照片选择模式，默认多选*/
    private boolean mSelectMore = true;

    public PictureGalleryGridViewAdapter(Activity context, int maxSelectedPictures) {
        super(context);
        this.MAX_SELECTED_PICTURES = maxSelectedPictures;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int margin = DensityUtil.dip2px(context, 1.0f);

        // The screen width minus four 1dp margins is split into three columns, and integer
        // division drops the remainder. For example, a 1080 px screen with a 3 px margin gives
        // (1080 - 12) / 3 = 356 px.
        mWidth = (screenWidth - margin * 4) / 3;  // item 的宽度
        mHeight = mWidth;
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.chatting_item_image_grid, parent, false);
        // Inflating against the parent gives the view layout params, which are overwritten here so
        // every cell is mWidth square.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mHeight;
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    protected VH createViewHolder(int position) {
        return new VHMore();
    }

    private class VHMore extends VH {
        ImageView mImage;
        ImageView mSelected;
        TextView mName;

        @Override
        public void setupViewItem(View view, int position) {
            mImage = (ImageView) view.findViewById(R.id.item_image_grid_photo);
            mSelected = (ImageView) view.findViewById(R.id.item_image_grid_selected);
            mName = (TextView) view.findViewById(R.id.item_image_grid_text);
        }

        @Override
        public void fillViewItem(Object data, int position) {
            // The item is read from mItems by position, not from the data argument, so every item
            // must be an Image.
            Image image = (Image) mItems.get(position);
            String path = image.getImagePath();

            ImageLoader.getInstance().displayImage(mImage, path);

            // Both branches set the check mark and the label background, because recycled cells
            // would otherwise keep the last item's look.
            if (image.getSelected()) {
                mSelected.setImageResource(R.drawable.chatting_check_on);
                mName.setBackgroundResource(R.color.chatting_alpha_black);
            } else {
                mSelected.setImageDrawable(null);
                mName.setBackgroundColor(0x00000000);
            }
        }
    }

    public void clearSelectedMap(){
        mSparseArray.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Image image = (Image) mItems.get(position);

        String path = image.getImagePath();
        String name = image.getDisplayName();
        String size = image.getSize();
        if (mSelectMore){
            // When the map is full, a tap on an unselected item is refused. With a limit of 5 and
            // 5 picked, a sixth tap shows the toast and changes nothing. A tap on a selected item
            // skips this branch and deselects it.
            if (mSparseArray.size() >= MAX_SELECTED_PICTURES && !image.getSelected()) {
                if (mSparseArray.size() == MAX_SELECTED_PICTURES) {
                    ToastUtils.showShort(mContext, "最多同时发送" + MAX_SELECTED_PICTURES + "张");
                }
            } else {
                // The flag is flipped first, and its new value decides whether the Bundle is
                // stored or the key removed.
                image.setSelected(!image.getSelected());
                if (image.getSelected()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bundle.putString("name", name);
                    bundle.putString("size", size);
                    mSparseArray.put(position, bundle);

                } else {
                    mSparseArray.remove(position);
                }
            }
        }else {
            // Single mode keeps at most one entry, so the map is cleared before the new pick is
            // stored.
            if(mSparseArray.size() < MAX_SELECTED_PICTURES) {
                Image iFront = null;
                if (mCurrentSelected != -1){
                    iFront = (Image)mItems.get(mCurrentSelected);
                }
                mSparseArray.clear();
                // A second tap on the current item deselects it and leaves the map empty, but
                // mCurrentSelected keeps that position. A third tap on it then takes the else
                // branch and selects it again.
                if (iFront != null && iFront.getSelected() && mCurrentSelected == position) {
                    iFront.setSelected(false);

                } else {
                    // The previous item's flag is cleared so that only one cell shows the check
                    // mark.
                    if (mCurrentSelected != -1) {
                        iFront.setSelected(false);
                    }
                    image.setSelected(true);
                    mCurrentSelected = position;
                    Bundle bundle = new Bundle();
                    bundle.putString("path", image.getImagePath());
                    bundle.putString("name", image.getDisplayName());
                    bundle.putString("size", image.getSize());
                    mSparseArray.put(position, bundle);
                }
            }
        }
        // The grid is redrawn before observers run, so they see the refreshed state.
        notifyDataSetChanged();

        for (SelectedStatusObserver observer : observers){
            if (mSparseArray == null || mSparseArray.size() <= 0){
                observer.photoSelected(false);
            }else{
                // The value is true whenever at least one entry remains in the map.
                observer.photoSelected(true);
            }
        }
    }

    /**
     * Only the single-mode position is cleared here; the flags and the map stay as they are.
     */
    public void resetCurrentSel() {
        mCurrentSelected = -1;
    }
    public void setSelectedStatusObserver(SelectedStatusObserver observer){
        observers.add(observer);
    }

    /**获取图片的选择状态*/
    public interface SelectedStatusObserver{
        void photoSelected(boolean isSelected);
    }

    /**获取选择的图片路径*/
    public SparseArray<Bundle> getSelectedPaths(){
        // The adapter's own map is returned, so the caller sees later taps and clearing calls.
        return mSparseArray;
    }

    public void setSelectMore(boolean selectMore) {
        // Changing the mode does not clear any existing selection.
        mSelectMore = selectMore;
    }

    /**将选中的图片设置为true*/
    public void setImageSelected(ArrayList<ImageSelectUtils.ImageInfo> list){
        // Rebuilds the selection by matching each entry's local path to an image path. The first
        // match wins and unmatched entries are skipped. Nothing is refreshed, observers are not
        // told, and mCurrentSelected is set to the last matched position, or -1 when none match.
        mSparseArray.clear();
        mCurrentSelected = -1;
        int position;

        // mItems is cast through a raw List, so a non-Image element throws ClassCastException
        // during this loop.
        for (Image image : (List<Image>)(List)mItems){
            image.setSelected(false);
        }
        for (ImageSelectUtils.ImageInfo ii : list){//在选择的图片
            position = 0;
            for (Image image : (List<Image>)(List)mItems){ //从所有图片找到这张图片，更改其选择状态；

                // Items with a null path never match, and the comparison is an exact string
                // equals.
                if (image.getImagePath() != null && image.getImagePath().equals(ii.getLocalPath())){
                    image.setSelected(true);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", ii.getLocalPath());
                    bundle.putString("name", image.getDisplayName());
                    bundle.putString("size", image.getSize());
                    mSparseArray.put(position, bundle);
                    mCurrentSelected = position;
                    break;
                }
                position++;
            }
        }
    }

    private int mWidth, mHeight;
}
