/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): badge drawn on a function-drawer entry. */
package com.jd.jdh_chat.ui.style;

public class JDHCutomSubscriptStyle {
    public int fontSize;
    public int textColor;
    public int subscriptBackgroundColor;
    public int subscriptBackgroundBorderColor;
    public int subscriptBackgroundBorderWidth;
    public int subscriptBackgroundCornerRadius;
    public int subscriptHeight;
    public int subscriptPadding;
    public String subscriptText;

    public JDHCutomSubscriptStyle(int fontSize, int textColor) {
        this.fontSize = fontSize;
        this.textColor = textColor;
    }
}
