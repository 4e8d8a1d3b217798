/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): base of card holders drawn in the frame of an own message (send state, resend, risk tip). */
package com.jd.jdh_chat.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import com.jd.jdh_chat.ui.controller.JDHChatMessageController;

public abstract class JDHMessageVHBaseRight extends JDHMessageVHBase {
    public JDHMessageVHBaseRight(LayoutInflater inflater, View itemView, JDHChatMessageController messageController) {
        super(inflater, itemView, messageController);
    }
}
