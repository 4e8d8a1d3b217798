/* Stand-in for the host SDK's JDImageUtils: loads the url into the view with Glide 4 (SimpleDraweeView is an ImageView too). */
package com.weltetia.common.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.weltetia.app.util.image.JDDisplayImageOptions;

public class JDImageUtils {
    public static void displayImage(String url, ImageView view) {
        displayImage(url, view, null);
    }

    public static void displayImage(String url, ImageView view, JDDisplayImageOptions options) {
        if (view == null) {
            return;
        }
        if (options != null && options.getImageOnFail() != 0) {
            Glide.with(view).load(url).error(options.getImageOnFail()).into(view);
        } else {
            Glide.with(view).load(url).into(view);
        }
    }
}
