/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): badge of a tag. */
package com.jd.jdh_chat.ui.entry;

public class JDHChatTagBadgeEntry {
    public String text;
    public boolean isShow;
    public JDHChatTagStyleEntry style;
}
