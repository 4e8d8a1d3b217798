/* Stand-in for the host app's IM core (jimcore): HTTP time-outs in milliseconds. */
package jd.cdyjy.jimcore.core.utils;

public class NetworkConstantEvn {
    public static final int HTTP_CONNECTION_TIMEOUT = 15000;
    public static final int HTTP_READ_TIMEOUT = 30000;
}
