/* Stand-in for the host app's IM bean library (com.jd.dh.jdh_im): an image message. */
package com.jd.dh.jdh_im.bean;

public class ImageMessage extends BaseMessage {
    public String url;
    public String path;
    public String thumbUrl;
    public int width;
    public int height;
}
