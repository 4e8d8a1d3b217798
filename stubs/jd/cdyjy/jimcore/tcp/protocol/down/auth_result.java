/* Stand-in for the host app's IM core (jimcore): the answer to the sign-in packet. */
package jd.cdyjy.jimcore.tcp.protocol.down;

import java.io.Serializable;

public class auth_result {
    public static class Body implements Serializable {
        public int code;
        public String jssAccessKey;
        public String jssSecretKey;
        public String jssBucket;
        public String jssHost;
    }
}
