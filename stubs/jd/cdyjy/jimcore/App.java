/* Stand-in for the host app's IM core (jimcore): the application context the core works in. */
package jd.cdyjy.jimcore;

import android.annotation.SuppressLint;
import android.content.Context;

public class App {
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The running application (the one set by init, or else the process's current one). */
    public static Context getAppContext() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                sContext = app;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return sContext;
    }
}
