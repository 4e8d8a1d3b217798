/* Stand-in for the host picture viewer's video thumbnail view: shows a video's cover (or its frame) through Glide 4, the given drawable meanwhile and on failure. */
package com.jd.dh.picture_viewer.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

public class JDHVideoKeyView extends AppCompatImageView {
    public JDHVideoKeyView(Context context) {
        super(context);
    }

    public JDHVideoKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startVideoForKey(String videoUrl, int placeholderRes, String coverUrl) {
        String source = !TextUtils.isEmpty(coverUrl) ? coverUrl : videoUrl;
        if (TextUtils.isEmpty(source)) {
            setImageResource(placeholderRes);
            return;
        }
        Glide.with(this).load(source).placeholder(placeholderRes).error(placeholderRes).centerCrop().into(this);
    }
}
