/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): look of the centred notice rows. */
package com.jd.jdh_chat.ui.style;

public class JDHMessageGlobalStyle {
    public boolean showLine;
    /** Drawable resource behind the notice. */
    public int globalBg;
    /** sp. */
    public float textSize;
    /** Colour resource id (or ARGB). */
    public int textColor;
}
