/* Stand-in for the host app's AppParam: the running Application, set by the host-app stand-in before any screen opens. */
package com.jd.dh.common;

import android.app.Application;

public class AppParam {
    public static Application application;
}
