/*
 * Holds a text link's display fields and a canClick flag, which resetClickable may clear by
 * comparing ver with "1.9.0".
 */
package com.jd.dh.chatting_shougang.textlink.bean;

import android.text.TextUtils;

import com.jd.dh.chatting_shougang.textlink.StringUtils;

public class TextLinkConfig {

    public String color;
    public String ver;
    public int type;
    public String des;

    /**
     * 是否可以点击
     */
    public boolean canClick;

    /**
     * 是否可以点击
     */
    public void resetClickable() {
        // Missing ver clears canClick.
        if (TextUtils.isEmpty("1.9.0") || TextUtils.isEmpty(ver)) {
            canClick = false;
            return;
        }
        // Only clears canClick; a zero or positive result keeps its current value.
        if (StringUtils.compareAppVersion("1.9.0", ver) < 0) {
            canClick = false;
        }
    }

}
