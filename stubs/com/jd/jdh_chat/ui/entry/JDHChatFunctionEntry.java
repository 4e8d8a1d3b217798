/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): an entry of the function drawer. */
package com.jd.jdh_chat.ui.entry;

import android.view.View;

import com.jd.jdh_chat.ui.style.JDHCutomSubscriptStyle;

public class JDHChatFunctionEntry {
    public String iconUrl;
    public String text;
    /** 3 = draw subscriptStyle as a badge; 0 = none. */
    public int subscriptType;
    public JDHCutomSubscriptStyle subscriptStyle;
    public View.OnClickListener clickListener;
}
