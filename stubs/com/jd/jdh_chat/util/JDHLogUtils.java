/* Stand-in for the host app's chat UI SDK (com.jd.jdh_chat): its logger. */
package com.jd.jdh_chat.util;

import android.util.Log;

public class JDHLogUtils {
    private static final JDHLogUtils INSTANCE = new JDHLogUtils();

    public static JDHLogUtils getInstance() {
        return INSTANCE;
    }

    public void e(String msg) {
        Log.e("JDHChat", String.valueOf(msg));
    }
}
