/* Stand-in for the host app's IM core (jimcore): the server's clock, corrected by the times in its answers. */
package jd.cdyjy.jimcore.core.ipc_global;

import jd.cdyjy.jimcore.core.utils.DateTimeUtils;

public class ServerTime {
    private static volatile long offset;

    public static void sync(long serverMillis) {
        if (serverMillis > 0) {
            offset = serverMillis - System.currentTimeMillis();
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    public static String getServerTime() {
        return DateTimeUtils.timeStampToString(currentTimeMillis(), DateTimeUtils.PATTERN);
    }
}
