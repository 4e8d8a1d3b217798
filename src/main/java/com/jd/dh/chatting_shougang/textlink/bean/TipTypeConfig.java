/*
 * Describes how one type of tip is shown: its text, colour, size in sp, and icon. Fields left
 * unset can be copied from a default config.
 */
package com.jd.dh.chatting_shougang.textlink.bean;

import android.text.TextUtils;

public class TipTypeConfig {
    public int type;
    public String text;
    public String textColor;
    public int textSize; //sp
    public String iconUrl;
    public String des;

    public void fillDefaultParams(TipTypeConfig defaultConfig) {
        if (defaultConfig == null)
            return;

        if (TextUtils.isEmpty(textColor))
            textColor = defaultConfig.textColor;

        // A textSize of 0 counts as unset. Fields that are already set always win over the
        // default.
        if (textSize == 0)
            textSize = defaultConfig.textSize;

        if (TextUtils.isEmpty(text))
            text = defaultConfig.text;

        if (TextUtils.isEmpty(textColor))
            textColor = defaultConfig.textColor;

        if (TextUtils.isEmpty(iconUrl))
            iconUrl = defaultConfig.iconUrl;
    }
}
