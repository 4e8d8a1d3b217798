/* Stand-in for the host app's IM core (jimcore): the scheme put before the host app's file-server host. */
package jd.cdyjy.jimcore.core.http;

public class HttpType {
    public static final String HTTP_TYPE = "http://";
}
