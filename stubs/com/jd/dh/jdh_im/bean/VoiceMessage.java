/* Stand-in for the host app's IM bean library (com.jd.dh.jdh_im): a voice message. */
package com.jd.dh.jdh_im.bean;

public class VoiceMessage extends BaseMessage {
    public String url;
    public String path;
    /** Seconds. */
    public int duration;
}
