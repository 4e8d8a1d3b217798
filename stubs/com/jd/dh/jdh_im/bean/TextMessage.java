/* Stand-in for the host app's IM bean library (com.jd.dh.jdh_im): a text message. */
package com.jd.dh.jdh_im.bean;

public class TextMessage extends BaseMessage {
    public String content;
    /** "tips" or "sys" for notices, otherwise empty. */
    public String render;
}
