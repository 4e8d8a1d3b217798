/* Stand-in for the host app's IM core (jimcore): a "failure" answer; the packet's id names the failed packet. */
package jd.cdyjy.jimcore.tcp.protocol.down;

import java.io.Serializable;

public class failure {
    public static class Body implements Serializable {
        /** Type of the failed packet. */
        public String type;
        public String msg;
    }
}
