/* Stand-in for the host app's image loader: every call hands on to Glide 4. */
package com.jd.dh.common.tools.image;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Glide for the view, or null when the view's activity is already destroyed. */
    static RequestManager with(ImageView view) {
        Context c = view.getContext();
        if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            return null;
        }
        return Glide.with(view);
    }

    public void displayImage(ImageView view, String url) {
        RequestManager glide = view == null ? null : with(view);
        if (glide != null) {
            glide.load(url).into(view);
        }
    }

    public void displayImageWithSize(int width, int height, ImageView view, String url, int defaultRes) {
        RequestManager glide = view == null ? null : with(view);
        if (glide != null) {
            glide.load(url).override(width > 0 ? width : -1, height > 0 ? height : -1)
                    .placeholder(defaultRes).error(defaultRes).into(view);
        }
    }

    public void displayHeadImage(Context context, ImageView view, String url, int defaultRes) {
        RequestManager glide = view == null ? null : with(view);
        if (glide != null) {
            glide.load(url).circleCrop().placeholder(defaultRes).error(defaultRes).into(view);
        }
    }

    public void displayRoundImageWithCenterCrop(Context context, ImageView view, String url, int radiusPx) {
        RequestManager glide = view == null ? null : with(view);
        if (glide != null) {
            glide.load(url).transform(new CenterCrop(), new RoundedCorners(Math.max(radiusPx, 1))).into(view);
        }
    }

    /** Shows a GIF message from its local file when there is one, else from its url; play false shows the first frame. */
    public void displayGifImg(ImageView view, TbChatMessages msg, boolean play) {
        RequestManager glide = view == null || msg == null ? null : with(view);
        if (glide == null) {
            return;
        }
        Object source = !TextUtils.isEmpty(msg.localPath) && new File(msg.localPath).exists()
                ? new File(msg.localPath) : msg.url;
        if (play) {
            glide.asGif().load(source).into(view);
        } else {
            glide.asBitmap().load(source).into(view);
        }
    }

    /** Downloads the image to Glide's disk cache; the listener gets the file. */
    public void displayThumbImage(Context context, String url, RequestListener<File> listener) {
        Glide.with(context.getApplicationContext()).downloadOnly().load(url).listener(listener).submit();
    }
}
