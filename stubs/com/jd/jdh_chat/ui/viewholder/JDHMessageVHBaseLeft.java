/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): base of card holders drawn in the frame of a message from the other side. */
package com.jd.jdh_chat.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import com.jd.jdh_chat.ui.controller.JDHChatMessageController;

public abstract class JDHMessageVHBaseLeft extends JDHMessageVHBase {
    public JDHMessageVHBaseLeft(LayoutInflater inflater, View itemView, JDHChatMessageController messageController) {
        super(inflater, itemView, messageController);
    }
}
