/* Stand-in for the host app's IM bean library (com.jd.dh.jdh_im): the routing and state part of a message. */
package com.jd.dh.jdh_im.bean;

import java.io.Serializable;

public class MsgParam implements Serializable {
    public static final int STATE_REVOKED = 2;
    public static final int STATE_SENDING = 3;
    public static final int STATE_SENT = 4;
    public static final int STATE_FAILED = 5;
    /** tState while the message's file is being uploaded. */
    public static final int T_STATE_UPLOADING = 4;

    public int state;
    public int tState;
    public String msgId;
    public String sender;
    public String receiver;
    public String gid;
    public String sessionId;
    public long timestamp;
    /** The IM server's message id (0 until the server acked it). */
    public long mid;
}
