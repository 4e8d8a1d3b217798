/* Stand-in for the host app's IM core (jimcore): a packet of the IM protocol, one JSON line on the wire. */
package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseMessage implements Serializable {
    /** Message uuid (for chat packets), or the request id that a response answers. */
    public String id;
    /** Packet type: duo_message, chat_message, ack, failure, revoke_message, read_notify, pull, ... */
    public String type;
    public String from;
    public String fromApp;
    public String to;
    public String sid;
    public String gid;
    public String datetime;
    public long mid;
    public long timestamp;
    @SerializedName("body")
    public Object mBody;
}
