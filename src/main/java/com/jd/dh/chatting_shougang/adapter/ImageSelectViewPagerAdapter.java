package com.jd.dh.chatting_shougang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.activity.ActivityImageSelect;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * FileName: 配图选择界面adapter
 */
public class ImageSelectViewPagerAdapter extends PagerAdapter {
    ArrayList<ActivityImageSelect.ImageState> mPaths;
    private Context mContext;

    public ImageSelectViewPagerAdapter(Context context, ArrayList<ActivityImageSelect.ImageState> paths){
        mPaths = paths;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        if(mPaths == null){
            return 0;
        }
        return mPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(mPaths == null){
            return null;
        }
        // Inflated without a parent, then added by hand, because a PagerAdapter must put the page
        // into the container itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.chatting_layout_image_preview_content, null);
        container.addView(view);

        PhotoView image = (PhotoView) view.findViewById(R.id.layout_image_preview_image);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.layout_image_preview_pb);
        // The progress bar is hidden on every page; nothing in this adapter shows it.
        bar.setVisibility(View.GONE);

        String path = mPaths.get(position).path;
        if(!TextUtils.isEmpty(path)){
            File file = new File(path);
            if(file.exists()){
                Glide.with(mContext).load("file://"+path).into(image);
            } else {
                image.setImageResource(R.drawable.chatting_image_error);
            }
        } else {
            image.setImageResource(R.drawable.chatting_image_error);
        }
        return view;
    }

    /**
     * Returns the live list rather than a copy; after changing it, callers must call
     * notifyDataSetChanged for the pager to update.
     */
    public ArrayList<ActivityImageSelect.ImageState> items(){
        return mPaths;
    }
}
