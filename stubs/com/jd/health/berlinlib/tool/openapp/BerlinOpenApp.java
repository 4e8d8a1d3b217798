/* Stand-in for the host library's openApp router: starts ACTION_VIEW on the openApp URI; the pages behind it belong to the host. */
package com.jd.health.berlinlib.tool.openapp;

import com.weltetia.sdk.deeplink.DeepLinkDispatch;

import android.content.Context;

public class BerlinOpenApp {
    private static final BerlinOpenApp INSTANCE = new BerlinOpenApp();

    public static BerlinOpenApp getInstance() {
        return INSTANCE;
    }

    public void openApp(Context context, String uri) {
        DeepLinkDispatch.startActivityDirect(context, uri, null);
    }
}
