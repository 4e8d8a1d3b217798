/* Stand-in for the host app's IM core (jimcore): the answer to a session status request. */
package jd.cdyjy.jimcore.tcp.protocol.down;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.up.set_session_status;

public class session_status_result {
    public static class Body implements Serializable {
        public ArrayList<set_session_status.Body> sessions;
    }
}
