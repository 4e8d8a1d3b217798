/* Stand-in for the host app's IM core (jimcore): the "set_session_status" packet. */
package jd.cdyjy.jimcore.tcp.protocol.up;

import java.io.Serializable;

public class set_session_status {
    public static class Body implements Serializable {
        public String sessionId;
        public SessionMap sessionMap;
    }

    public static class SessionMap implements Serializable {
        public int shield;
    }
}
