/*
 * Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the chat view. From top to bottom: the message list,
 * the tag bar, the input bar and the function drawer; its controller gives access to each part.
 */
package com.jd.jdh_chat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jd.jdh_chat.ui.controller.JDHChatViewController;

public class JDHChatView extends LinearLayout {
    private final JDHChatViewController viewController;

    public JDHChatView(Context context) {
        this(context, null);
    }

    public JDHChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewController = new JDHChatViewController(this);
    }

    public void setChatViewBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public JDHChatViewController getViewController() {
        return viewController;
    }
}
