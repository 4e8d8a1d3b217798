/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): settings of the message list. */
package com.jd.jdh_chat.ui.config;

import com.jd.jdh_chat.ui.style.JDHMessageGlobalStyle;
import com.jd.jdh_chat.ui.style.JDHMessageRiskStyle;
import com.jd.jdh_chat.ui.style.JDHMessageTimeStyle;
import com.jd.jdh_chat.ui.style.JDHTextMessageStyle;

public class JDHMessageConfig {
    public final String sessionId;
    public final boolean showMemberName;
    public final boolean showReadState;
    public final boolean canMultiSelect;
    /** A sent message may be revoked for this many minutes; 0 = never. */
    public final int revokeMinutes;
    private JDHTextMessageStyle textMessageLeftStyle = new JDHTextMessageStyle();
    private JDHTextMessageStyle textMessageRightStyle = new JDHTextMessageStyle();
    private JDHMessageGlobalStyle globalMessageStyle = new JDHMessageGlobalStyle();
    private JDHMessageTimeStyle timeMessageStyle = new JDHMessageTimeStyle();
    private final JDHMessageRiskStyle messageRiskStyle = new JDHMessageRiskStyle();

    public JDHMessageConfig(String sessionId, boolean showMemberName, boolean showReadState, boolean canMultiSelect,
            int revokeMinutes) {
        this.sessionId = sessionId;
        this.showMemberName = showMemberName;
        this.showReadState = showReadState;
        this.canMultiSelect = canMultiSelect;
        this.revokeMinutes = revokeMinutes;
    }

    public boolean canRevoke() {
        return revokeMinutes > 0;
    }

    public JDHTextMessageStyle getTextMessageLeftStyle() {
        return textMessageLeftStyle;
    }

    public void setTextMessageLeftStyle(JDHTextMessageStyle style) {
        textMessageLeftStyle = style;
    }

    public JDHTextMessageStyle getTextMessageRightStyle() {
        return textMessageRightStyle;
    }

    public void setTextMessageRightStyle(JDHTextMessageStyle style) {
        textMessageRightStyle = style;
    }

    public JDHMessageGlobalStyle getGlobalMessageStyle() {
        return globalMessageStyle;
    }

    public void setGlobalMessageStyle(JDHMessageGlobalStyle style) {
        globalMessageStyle = style;
    }

    public JDHMessageTimeStyle getTimeMessageStyle() {
        return timeMessageStyle;
    }

    public void setTimeMessageStyle(JDHMessageTimeStyle style) {
        timeMessageStyle = style;
    }

    public JDHMessageRiskStyle getMessageRiskStyle() {
        return messageRiskStyle;
    }
}
