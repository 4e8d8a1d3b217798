/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): a button of the tag bar. */
package com.jd.jdh_chat.ui.entry;

import com.jd.jdh_chat.ui.adapter.JDHChatTagAdapter;

public class JDHChatTagEntry {
    public String tag;
    public JDHChatTagButtonEntry defaultStyle;
    public JDHChatTagBadgeEntry badge;
    public JDHChatTagAdapter.OnItemClickListener itemClickListener;
}
