/* Stand-in for the host SDK's JDBottomDialog: a full-width dialog at the bottom of the screen holding a content view under an optional title. */
package com.weltetia.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JDBottomDialog extends Dialog {
    private final LinearLayout box;

    public JDBottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        setContentView(box);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void addContent(View content, String title) {
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setBackgroundColor(Color.WHITE);
            int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
            titleView.setPadding(pad, pad, pad, pad);
            box.addView(titleView, new LinearLayout.LayoutParams(-1, -2));
        }
        box.addView(content, new LinearLayout.LayoutParams(-1, -2));
    }
}
