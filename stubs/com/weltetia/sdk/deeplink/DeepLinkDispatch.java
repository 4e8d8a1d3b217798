/* Stand-in for the host SDK's deep-link dispatcher: starts ACTION_VIEW on the URI with the extras; the pages behind it belong to the host. */
package com.weltetia.sdk.deeplink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class DeepLinkDispatch {
    public static void startActivityDirect(Context context, String uri, Bundle extras) {
        startActivityDirect(context, uri, extras, 0);
    }

    public static void startActivityDirect(Context context, String uri, Bundle extras, int flags) {
        if (context == null || uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flags | (context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("DeepLinkDispatch", "no page for " + uri);
        }
    }
}
