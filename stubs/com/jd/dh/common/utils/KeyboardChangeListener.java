/* Stand-in for the host app's KeyboardChangeListener: reports the soft keyboard showing or hiding (from the window's visible frame). */
package com.jd.dh.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeyboardChangeListener {
    private final View root;
    private KeyBoardListener listener;
    private boolean showing;

    public KeyboardChangeListener(Activity activity) {
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(this::check);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        this.listener = listener;
    }

    private void check() {
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int height = root.getRootView().getHeight() - frame.bottom;
        boolean show = height > root.getRootView().getHeight() / 4;
        if (show != showing) {
            showing = show;
            if (listener != null) {
                listener.onKeyboardChange(show, show ? height : 0);
            }
        }
    }

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
