package com.jd.dh.chatting_shougang.utils.toast;

import android.os.Parcelable;
import android.view.View;

/** Kinds, looks and listener shared by the in-window toasts (see KbActivityToast). */
public class KbWinowToast {

    /** STANDARD only shows; a BUTTON toast also closes when tapped. */
    public enum Type {STANDARD, BUTTON}

    public enum Animations {FADE}

    public enum Background {
        GRAY(0xE6565656);

        final int color;

        Background(int color) {
            this.color = color;
        }
    }

    public interface OnClickListener {
        void onClick(View toast, Parcelable token);
    }
}
