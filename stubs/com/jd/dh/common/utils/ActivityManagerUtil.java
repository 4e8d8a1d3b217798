/* Stand-in for the host app's ActivityManagerUtil: the activity in front, tracked through the Application's lifecycle callbacks. */
package com.jd.dh.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ActivityManagerUtil {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static Activity getCurrentActivity() {
        return current.get();
    }

    /** Called once by the host app when it starts. */
    public static void register(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (current.get() == activity) {
                    current = new WeakReference<>(null);
                }
            }
        });
    }
}
