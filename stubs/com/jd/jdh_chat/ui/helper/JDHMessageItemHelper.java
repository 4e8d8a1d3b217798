/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): helpers the message holders share. */
package com.jd.jdh_chat.ui.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.dh.jdh_im.bean.BaseMessage;
import com.jd.jdh_chat.ui.style.JDHMessageRiskStyle;

public class JDHMessageItemHelper {
    public static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Playing: pause sign; idle: speaker sign. The side does not change the icon here. */
    public static void setAudioImage(ImageView imageView, boolean isLeft, boolean playing) {
        if (imageView != null) {
            imageView.setImageResource(playing ? android.R.drawable.ic_media_pause
                    : android.R.drawable.ic_lock_silent_mode_off);
        }
    }

    public static void setAudioItemWidth(int duration, View view) {
        if (view != null) {
            setAudioItemWidth(view.getContext(), duration, view);
        }
    }

    /** 70 dp plus 4 dp a second, at most 200 dp. */
    public static void setAudioItemWidth(Context context, int duration, View view) {
        if (view == null || context == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = (int) (Math.min(200, 70 + 4 * Math.max(0, duration)) * density);
        if (lp == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            lp.width = width;
            view.setLayoutParams(lp);
        }
    }

    public static void resetTipText(TextView tipText, CharSequence tip, JDHMessageRiskStyle style) {
        if (tipText == null) {
            return;
        }
        tipText.setText(tip);
        if (style != null) {
            tipText.setTextColor(style.textColor);
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
        }
    }

    /** Hidden from pin when the message's chatInfo "hideFor" lists that pin (comma-separated, any case). */
    public static boolean isHideMessage(BaseMessage message, String pin) {
        if (message == null || message.chatInfo == null || TextUtils.isEmpty(pin)) {
            return false;
        }
        Object hideFor = message.chatInfo.get("hideFor");
        if (hideFor == null) {
            return false;
        }
        for (String p : String.valueOf(hideFor).split(",")) {
            if (p.trim().equalsIgnoreCase(pin)) {
                return true;
            }
        }
        return false;
    }
}
