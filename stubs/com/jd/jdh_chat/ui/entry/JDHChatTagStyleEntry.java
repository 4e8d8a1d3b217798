/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): colours and sizes (dp, sp) of a tag or badge. */
package com.jd.jdh_chat.ui.entry;

public class JDHChatTagStyleEntry {
    public String bgColor;
    public String textColor;
    public String borderColor;
    public float fontSize;
    public float cornerRadius;
    public float borderWidth;
    public float height;
}
