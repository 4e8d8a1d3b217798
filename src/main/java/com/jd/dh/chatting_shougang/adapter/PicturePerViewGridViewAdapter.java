/*
 * Shows chat message images as full-width cells whose height is one third of the screen width.
 * Each cell tries the message's local original file first, then its thumbnail at the stored size.
 * If both give no bitmap, it loads the message URL through ImageLoader. Cells are plain ImageViews
 * created in code, with no layout file.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.jd.dh.common.tools.image.ImageLoader;
import com.jd.dh.common.utils.BitmapUtils;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

/**
 * 图片预览adapter
 */

public class PicturePerViewGridViewAdapter extends VHAdapter implements View.OnClickListener {

    public PicturePerViewGridViewAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        ImageView imageView = new ImageView(mContext);
        return imageView;
    }

    @Override
    protected VH createViewHolder(int position) {
        return new VHGroupInfo();
    }

    class VHGroupInfo extends VH implements View.OnClickListener {
        private ImageView imageView;

        @Override
        public void setupViewItem(View convertView, int position) {
            // BitmapUtils.mScreenWidth is used as set elsewhere. A value of 0 there gives
            // zero-height rows.
            int itemWidth = BitmapUtils.mScreenWidth / 3;
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemWidth));
            imageView = (ImageView) convertView;
            // FIT_XY stretches the bitmap to the cell without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        @Override
        public void fillViewItem(Object data, int position) {
            // Every item must be a TbChatMessages, or this cast throws.
            TbChatMessages item = (TbChatMessages) data;
            Bitmap bitmap = null;
            // An empty or null localPath skips the original file and goes straight to the
            // thumbnail.
            if (!TextUtils.isEmpty(item.localPath)) {
                bitmap = BitmapUtils.getOriginalBitmap(item.localPath);
            }

            if (null == bitmap) {
                bitmap = BitmapUtils.getRawBitmap(item.thumbnailPath,
                        item.thumbnailWidth, item.thumbnailHeight);
            }

            if (null != bitmap) {
                imageView.setImageBitmap(bitmap);
            } else {
                // The URL is used only when neither local bitmap could be decoded.
                ImageLoader.getInstance().displayImage(imageView,
                        item.url);
            }
        }

        @Override
        public void onClick(View v) {
            v.getId();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
