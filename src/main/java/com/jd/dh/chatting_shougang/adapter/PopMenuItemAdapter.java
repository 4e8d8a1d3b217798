/*
 * Lists image buckets as rows in a popup menu, each showing the bucket name, its image count and a
 * cover picture. The cover comes from the bucket's first image and prefers its thumbnail path over
 * the full image path. Rows come from the chatting_item_pop_window_menu layout through the shared
 * VHAdapter holder flow.
 */
package com.jd.dh.chatting_shougang.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.image.ImageBucket;
import com.jd.dh.common.tools.image.ImageLoader;

public class PopMenuItemAdapter extends VHAdapter {
    public PopMenuItemAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        return mInflater.inflate(R.layout.chatting_item_pop_window_menu, parent, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new VHMore();
    }

    private class VHMore extends VH {
        ImageView mImage;
        TextView mCount;
        TextView mName;

        @Override
        public void setupViewItem(View view, int position) {
            mImage = (ImageView) view.findViewById(R.id.thumbnailImage);
            mCount = (TextView) view.findViewById(R.id.thumbnailPictureNumber);
            mName = (TextView) view.findViewById(R.id.thumbnailTitle);
        }

        @Override
        public void fillViewItem(Object data, int position) {
            ImageBucket bucket = (ImageBucket) mItems.get(position);
            mName.setText(bucket.getBucketName());
            // The count is joined to an empty string so that setText gets text. A bare int would
            // be read as a string resource id.
            mCount.setText("" + bucket.getCount());

            // A bucket with a null or empty image list clears the cover, so a recycled row does
            // not show another bucket's picture.
            if (bucket.getImageList() != null && bucket.getImageList().size() > 0) {
                String thumbnailPath = bucket.getImageList().get(0).getThumbnailPath();
                String imagePath = bucket.getImageList().get(0).getImagePath();
                // A null or empty thumbnail path falls back to the first image's full path.
                String path = !TextUtils.isEmpty(thumbnailPath) ? thumbnailPath : imagePath;
                ImageLoader.getInstance().displayImage(mImage, path);
            } else mImage.setImageBitmap(null);
        }
    }
}
