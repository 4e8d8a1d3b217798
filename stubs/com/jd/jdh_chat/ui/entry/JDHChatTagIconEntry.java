/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): icon of a tag. */
package com.jd.jdh_chat.ui.entry;

public class JDHChatTagIconEntry {
    public String iconUrl;
    public boolean isShow;
}
