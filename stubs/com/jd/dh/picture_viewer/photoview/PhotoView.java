/* Stand-in for the host picture viewer's PhotoView: the zoomable image view of PhotoView 1.x. */
package com.jd.dh.picture_viewer.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
