/* Stand-in for the host app's IM core (jimcore): the device id sent with revokes. */
package jd.cdyjy.jimcore.core.utils;

import android.content.Context;
import android.provider.Settings;

import jd.cdyjy.jimcore.App;

public class TelephoneUtils {
    public static String getDeviceId() {
        Context ctx = App.getAppContext();
        String id = ctx == null ? null : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "unknown" : id;
    }
}
