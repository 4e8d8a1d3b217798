/* Stand-in for the host app's IM core (jimcore): connection mode; this host is not the TimLine app. */
package jd.cdyjy.jimcore.core.tcp;

public class TcpConstant {
    public static boolean IS_TIMLINE_MODE = false;
}
