/* Stand-in for the host app's IM bean library (com.jd.dh.jdh_im): the common part of every chat message. */
package com.jd.dh.jdh_im.bean;

import java.io.Serializable;
import java.util.HashMap;

public class BaseMessage implements Serializable {
    public MsgParam msgParam = new MsgParam();
    /** Business extras sent with the message; JSON numbers keep their type (integral ones arrive as Long, others as Double). */
    public HashMap<String, Object> chatInfo = new HashMap<>();
}
