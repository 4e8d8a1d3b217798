/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): colours and bubble of the default text bubbles. */
package com.jd.jdh_chat.ui.style;

public class JDHTextMessageStyle {
    /** ARGB. */
    public int textLinkColor;
    /** ARGB. */
    public int textColor;
    /** Drawable resource of the bubble. */
    public int backgroundRes;
}
