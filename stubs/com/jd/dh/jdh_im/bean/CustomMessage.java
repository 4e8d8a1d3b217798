/* Stand-in for the host app's IM bean library (com.jd.dh.jdh_im): a card message, told apart by nativeId. */
package com.jd.dh.jdh_im.bean;

import java.util.HashMap;
import java.util.Map;

public class CustomMessage extends BaseMessage {
    public String nativeId;
    public String content;
    public Map<String, Object> data = new HashMap<>();
}
