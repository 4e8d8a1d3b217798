/* Stand-in for the host app's IM core (jimcore): a crash report, written to the log. */
package jd.cdyjy.jimcore.http.protocol;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class TCrashLog {
    private final String log;

    public TCrashLog(String log) {
        this.log = log;
    }

    public void execute() {
        LogUtils.e("TCrashLog", log);
    }
}
