/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): text, icon and style of a tag. */
package com.jd.jdh_chat.ui.entry;

public class JDHChatTagButtonEntry {
    public String text;
    public JDHChatTagIconEntry icon;
    public JDHChatTagStyleEntry style;
}
