/* Stand-in for the host picture viewer's controller: starts the preview intent (as a new task from a non-activity context). */
package com.jd.dh.picture_viewer.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class JDHPreViewController {
    public static void startPreView(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
