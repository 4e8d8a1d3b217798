/* Stand-in for the host app's IM bean library (com.jd.dh.jdh_im): a video message (url may be a storage key). */
package com.jd.dh.jdh_im.bean;

public class VideoMessage extends BaseMessage {
    public String url;
    public String path;
    public String thumbUrl;
    /** Seconds. */
    public long duration;
}
