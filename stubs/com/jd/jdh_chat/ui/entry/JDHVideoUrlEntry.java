/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): the playable URL and cover of a video stored by key. */
package com.jd.jdh_chat.ui.entry;

public class JDHVideoUrlEntry {
    public String url;
    public String firstImgUrl;

    public JDHVideoUrlEntry(String url, String firstImgUrl) {
        this.url = url;
        this.firstImgUrl = firstImgUrl;
    }
}
