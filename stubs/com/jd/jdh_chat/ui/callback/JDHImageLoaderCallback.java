/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the page's image loader. */
package com.jd.jdh_chat.ui.callback;

import android.widget.ImageView;

public interface JDHImageLoaderCallback {
    void loadImageView(ImageView imageView, String imageUrl, int defaultImageResId, int defaultWidth, int defaultHeight);

    /** Video cover: the video at imageUrl, with previewImageUrl as its cover when known. */
    void loadImageView(ImageView imageView, String imageUrl, String previewImageUrl, int defaultWidth, int defaultHeight);
}
