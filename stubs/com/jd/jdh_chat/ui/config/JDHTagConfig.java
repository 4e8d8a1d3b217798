/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): settings of the tag bar. */
package com.jd.jdh_chat.ui.config;

public class JDHTagConfig {
    /** dp. */
    public int tagSpacing = 8;
}
