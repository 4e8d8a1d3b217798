/* Stand-in for the host app's IM core (jimcore): the server's "ack" of a sent packet. */
package jd.cdyjy.jimcore.tcp.protocol.down;

import java.io.Serializable;

public class message_ack {
    public static class Body implements Serializable {
        /** Type of the acked packet: duo_message, chat_message or revoke_message. */
        public String type;
        public String sid;
        public String gid;
        public String uuid;
        public long mid;
        public String datetime;
    }
}
