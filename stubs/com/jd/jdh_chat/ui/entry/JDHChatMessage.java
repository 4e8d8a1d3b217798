/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): a row of the message list. */
package com.jd.jdh_chat.ui.entry;

import com.jd.dh.jdh_im.bean.BaseMessage;

public class JDHChatMessage {
    /** Raw types (odd = other side, even = own side). Card callbacks may rewrite messageType to their own values. */
    public static final int TYPE_NOTICE = 2;
    public static final int TYPE_TEXT_LEFT = 3;
    public static final int TYPE_IMAGE_LEFT = 5;
    public static final int TYPE_VOICE_LEFT = 7;
    public static final int TYPE_VIDEO_LEFT = 9;
    public static final int TYPE_CUSTOM_LEFT = 15;

    public int messageType;
    public BaseMessage baseMessage;
    public String msgId;
    public long timestamp;
    public boolean isShowCenter;
    /** Text with marked words, set through JDHChatPageHelper.updateMessageTextLink; null = plain. */
    public CharSequence linkText;
    public String linkTip;

    public JDHChatMessage(BaseMessage baseMessage, int messageType) {
        this.baseMessage = baseMessage;
        this.messageType = messageType;
        this.msgId = baseMessage.msgParam.msgId;
        this.timestamp = baseMessage.msgParam.timestamp;
    }

}
