/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): an item of a message's long-press menu. */
package com.jd.jdh_chat.ui.entry;

public class JDHPopupMenuItem {
    public int itemCode;
    public String title;

    public JDHPopupMenuItem(int itemCode, String title) {
        this.itemCode = itemCode;
        this.title = title;
    }
}
