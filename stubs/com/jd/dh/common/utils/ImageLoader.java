/* Stand-in for the host app's older image loader: downloads an image file with Glide 4 and hands it to the target. */
package com.jd.dh.common.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(ImageView view, String url, Target<File> target) {
        Glide.with(view).downloadOnly().load(url).into(target);
    }
}
