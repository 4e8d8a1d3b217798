/*
 * Stand-in for Material Components' AppBarLayout (the host app ships Material; it is not served here).
 * SmartRefreshLayout's DesignUtil names it when it looks for an app bar inside a CoordinatorLayout; without
 * the class every SmartRefreshLayout fails as it is attached. No layout here holds an app bar.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {
    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    public final int getTotalScrollRange() {
        return 0;
    }
}
