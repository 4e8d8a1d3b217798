/*
 * Shows a list of picture paths as rounded, center-cropped thumbnails in an AdapterView and opens
 * a full-screen viewer when one is tapped. getView inflates a row only when no recycled view is
 * given and caches its PictureImageView in a ViewHolder tag. On each bind it turns the stored path
 * into a URL with JfsImgUtil.getHttpUrl and loads it through ImageLoader. It also installs a click
 * listener that starts ActivityInquirePicturesView with the tapped index and the whole list.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.utils.JfsImgUtil;
import com.jd.dh.chatting_shougang.view.PictureImageView;
import com.jd.dh.common.picture.activity.ActivityInquirePicturesView;
import com.jd.dh.common.tools.image.ImageLoader;
import com.weltetia.common.DpiUtil;

import java.util.ArrayList;

/**
 * ClassName：ChattingPictureAdapter
 * Description：图片展示
 */
public class ChattingPictureAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's own list object, so the adapter
     * reads whatever that list holds at bind time.
     */
    private ArrayList<String> pictureUrls = new ArrayList<>();

    public ChattingPictureAdapter(Context context, ArrayList<String> pictureUrls) {
        mContext = context;
        this.pictureUrls = pictureUrls;
    }

    @Override
    public int getCount() {
        return pictureUrls.size();
    }

    @Override
    public String getItem(int position) {
        return pictureUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chatting_item_picture_list, parent, false);
            holder = new ViewHolder();
            holder.itemImg = (PictureImageView) convertView.findViewById(R.id.picture);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String url = JfsImgUtil.getHttpUrl(pictureUrls.get(position));
        // The corner radius is 6 dp, converted to pixels by DpiUtil.dip2px for the current screen.
        ImageLoader.getInstance().displayRoundImageWithCenterCrop(mContext, holder.itemImg, url, DpiUtil.dip2px(mContext, 6.0F));
        // The listener is replaced on every bind because a recycled view would otherwise open the
        // picture of the row it showed before.
        holder.itemImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityInquirePicturesView.class);
                intent.putExtra("position", position);
                // The viewer gets the raw list entries rather than the converted URL, plus the
                // index, so it can start at the tapped picture and page through the rest.
                intent.putExtra("pictures", pictureUrls);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        PictureImageView itemImg;
    }

}
