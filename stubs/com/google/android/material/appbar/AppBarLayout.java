/*
 * Stand-in for Material Components' AppBarLayout (the host app carries Material; it is not served here).
 * SmartRefreshLayout 2's DesignUtil links against its offset listener when the layout attaches; without the
 * type every SmartRefreshLayout fails to attach. Nothing in the project lays one out.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
