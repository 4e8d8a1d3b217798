/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): look of the risk tip under a sent message. */
package com.jd.jdh_chat.ui.style;

public class JDHMessageRiskStyle {
    public int textColor = 0xFFF5A623;
    /** sp. */
    public float textSize = 11;
}
