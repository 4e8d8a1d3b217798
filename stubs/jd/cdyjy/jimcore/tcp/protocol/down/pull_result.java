/* Stand-in for the host app's IM core (jimcore): the answer to a history pull. */
package jd.cdyjy.jimcore.tcp.protocol.down;

import java.io.Serializable;
import java.util.ArrayList;

public class pull_result {
    public static class Body implements Serializable {
        public String sid;
        /** The page, newest first. */
        public ArrayList<TcpDownMessageChat> msgs;
    }
}
