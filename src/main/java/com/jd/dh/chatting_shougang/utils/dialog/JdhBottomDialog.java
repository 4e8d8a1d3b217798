/*
 * Sets the dialog style when the fragment is created and reshapes its window each time it starts:
 * transparent background, pinned to the bottom, full width and as tall as its content.
 */
package com.jd.dh.chatting_shougang.utils.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jd.dh.R;

/** Base of the bottom-sheet dialogs: full width, at the bottom of the screen, sliding in. */
public class JdhBottomDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is built, which happens after onCreate.
        setStyle(STYLE_NO_TITLE, R.style.BottomMenuStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window is ready by onStart. getDialog is null when the fragment is not
        // shown as a dialog.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // Replaces the theme's window background so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
