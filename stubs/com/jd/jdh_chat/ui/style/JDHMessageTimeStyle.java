/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): look of the time headers. */
package com.jd.jdh_chat.ui.style;

public class JDHMessageTimeStyle {
    /** sp. */
    public float textSize;
    /** Colour resource id (or ARGB). */
    public int textColor;
}
